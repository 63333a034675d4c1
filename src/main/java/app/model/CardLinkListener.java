/*
 * Click handler that calls showOverlay and sets suppressTimeout on the main activity. It then
 * opens Card for a result with request code 1, with accountInfo attached as the "AcctMngr" extra.
 */
package app.model;

import android.content.Intent;
import android.view.View;

import com.example.sovran.ui.account.Card;
import com.example.sovran.ui.account.SovnetMain;

public final class CardLinkListener implements View.OnClickListener {
   public final SovnetMain main;

   public CardLinkListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      SovnetMain main = this.main;
      main.showOverlay();
      main.suppressTimeout = true;
      Intent intent = new Intent(main, Card.class);
      intent.putExtra("AcctMngr", main.accountInfo);
      main.startActivityForResult(intent, 1);
   }
}
