package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;
import com.google.android.play.core.appupdate.AppUpdateManager;

/**
 * Install action of the update snackbar; it does nothing while the update manager is null.
 */
public final class ActionClickListener implements View.OnClickListener {
   public final SovnetMain main;

   public ActionClickListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      AppUpdateManager updateManager = this.main.updateManager;
      if (updateManager != null) {
         updateManager.completeUpdate();
      }

   }
}
