package com.example.sovran.ui.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.sovran.LedgerTest;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.update.ActionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateTest extends LedgerTest {

    /**
     * Depth-first search that returns the first TextView whose text matches, or null if none does.
     * contentEquals also matches spanned text; a null text argument would throw.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void updateFlowInstallsThroughTheSnackbar() {
        SovnetMain main = signIn("alice", "alicepass1");
        FakeAppUpdateManager play = new FakeAppUpdateManager(main);
        // The fake must replace the manager before the handler is attached.
        main.updateManager = play;
        play.setUpdateAvailable(400, AppUpdateType.FLEXIBLE);
        play.getAppUpdateInfo().addOnSuccessListener(new ActionHandler(AppUpdateType.FLEXIBLE, main));
        await(play::isConfirmationDialogVisible);

        play.userAcceptsUpdate();
        play.downloadStarts();
        idle();
        // This toast comes from the state change reported when the download starts.
        assertEquals("InstallStateUpdatedListener: state: 2", ShadowToast.getTextOfLatestToast());

        play.downloadCompletes();
        View root = main.getWindow().getDecorView();
        // The snackbar appears only after the download completes, and its Install button must
        // trigger the install.
        await(() -> find(root, "New app is ready!") != null);
        Button install = (Button) find(root, "Install");
        install.performClick();
        idle();
        assertTrue(play.isInstallSplashScreenVisible());

        play.installCompletes();
        idle();
        // After the first install completes, a second download started outside ActionHandler must
        // add no toast.
        int toasts = ShadowToast.shownToastCount();
        play.setUpdateAvailable(401, AppUpdateType.FLEXIBLE);
        play.getAppUpdateInfo().addOnSuccessListener(info -> play.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, main, 74));
        await(play::isConfirmationDialogVisible);
        play.userAcceptsUpdate();
        play.downloadStarts();
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A cancelled UPDATE_REQUEST result with null data must still be handled and toast the
        // cancel message.
        main.onActivityResult(ActionHandler.UPDATE_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("Update canceled by user!", ShadowToast.getTextOfLatestToast());
    }
}
