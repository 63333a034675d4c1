/*
 * Click handler that ignores the clicked view and calls the static SovnetMain.openTrackGraph with
 * the activity given at construction.
 */
package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

public final class MainMenuClickListener implements View.OnClickListener {
   public final SovnetMain main;

   public MainMenuClickListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      SovnetMain.openTrackGraph(this.main);
   }
}
