package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

/**
 * Install action of the update snackbar; it does nothing while the session is null.
 */
public final class ActionClickListener implements View.OnClickListener {
   public final SovnetMain main;

   public ActionClickListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      i4.b_2 updateManager = this.main.session;
      if (updateManager != null) {
         updateManager.c();
      }

   }
}
