/*
 * Click listener that forwards every click to SovnetMain.openTrackGraph for the stored main
 * activity, whatever view was tapped.
 */
package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

public final class MainScreenClickListener implements View.OnClickListener {
   public final SovnetMain main;

   public MainScreenClickListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      SovnetMain.openTrackGraph(this.main);
   }
}
