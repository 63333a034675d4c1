package app.model;

import android.content.Context;
import android.widget.Toast;

import com.example.sovran.ui.account.SovnetMain;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.sovran.sov.R;

/**
 * Reacts to install-state updates from the Play Core update flow.
 */
public final class InstallStateListener implements InstallStateUpdatedListener {
   public final SovnetMain mainActivity;

   public InstallStateListener(SovnetMain mainActivity) {
      this.mainActivity = mainActivity;
   }

   @Override
   public final void onStateUpdate(InstallState state) {
      SovnetMain main = this.mainActivity;
      int status = state.installStatus();
      // Status 11 gets an indefinite snackbar with an Install action, status 4 unregisters this
      // listener from the update manager, and any other status only shows a long toast with the number.
      if (status == InstallStatus.DOWNLOADED) {
         Snackbar.make(main.findViewById(android.R.id.content), "New app is ready!", Snackbar.LENGTH_INDEFINITE)
               .setAction("Install", new ActionClickListener(main))
               .setActionTextColor(main.getResources().getColor(R.color.sovDark))
               .show();
      } else if (state.installStatus() == InstallStatus.INSTALLED) {
         // The update manager may be null, in which case status 4 does nothing.
         AppUpdateManager updateManager = main.updateManager;
         if (updateManager != null) {
            updateManager.unregisterListener(main.installListener);
         }
      } else {
         Context context = main.getApplicationContext();
         Toast.makeText(context, "InstallStateUpdatedListener: state: " + state.installStatus(), Toast.LENGTH_LONG).show();
      }
   }
}
