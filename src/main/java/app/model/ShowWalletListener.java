/*
 * Click handler that shows buyLayout and the overlay button and hides mainLayout on the main
 * activity.
 */
package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

public final class ShowWalletListener implements View.OnClickListener {
   public final SovnetMain main;

   public ShowWalletListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      SovnetMain main = this.main;
      main.buyLayout.setVisibility(View.VISIBLE);
      // INVISIBLE hides mainLayout but keeps its space in the layout, unlike GONE.
      main.mainLayout.setVisibility(View.INVISIBLE);
      main.bOverlayButton.setVisibility(View.VISIBLE);
   }
}
