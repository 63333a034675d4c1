package app.update;

import android.content.IntentSender;

import com.example.sovran.ui.account.SovnetMain;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts the update flow of the given type (a Play AppUpdateType) when Play reports an update:
 * install states then go to the main screen's listener, and the flow's result comes back to the
 * screen as request 74.
 */
public final class ActionHandler implements OnSuccessListener<AppUpdateInfo> {

    /**
     * The screen's onActivityResult must check this request code to see the update flow's result.
     */
    public static final int UPDATE_REQUEST = 74;

    public final int updateType;
    public final SovnetMain main;

    public ActionHandler(int updateType, SovnetMain main) {
        this.updateType = updateType;
        this.main = main;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // The flow starts only for an available update whose type Play allows; otherwise nothing
        // happens.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(updateType)) {
            // Registered before the flow starts so no install state is missed, and removed again
            // if the flow cannot start.
            main.updateManager.registerListener(main.installListener);
            try {
                main.updateManager.startUpdateFlowForResult(info, updateType, main, UPDATE_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                main.updateManager.unregisterListener(main.installListener);
            }
        }
    }
}
