/*
 * Click handler that shows the main screen's overlay and sets its suppressTimeout flag. It then
 * starts the Card activity for a result with request code 1, passing accountInfo under the
 * "AcctMngr" extra key.
 */
package app.model;

import android.content.Intent;
import android.view.View;

import com.example.sovran.ui.account.Card;
import com.example.sovran.ui.account.SovnetMain;

public final class CardButtonListener implements View.OnClickListener {
   public final SovnetMain main;

   public CardButtonListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      SovnetMain main = this.main;
      main.showOverlay();
      // The flag is raised before the Card activity starts, so it is already set when that screen
      // opens.
      main.suppressTimeout = true;
      Intent intent = new Intent(main, Card.class);
      intent.putExtra("AcctMngr", main.accountInfo);
      main.startActivityForResult(intent, 1);
   }
}
