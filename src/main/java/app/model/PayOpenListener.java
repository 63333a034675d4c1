/*
 * Click handler that shows the main overlay and sets suppressTimeout on the main activity. It then
 * starts the Pay activity for a result with request code 1, passing accountInfo as the "AcctMngr"
 * extra.
 */
package app.model;

import android.content.Intent;
import android.view.View;

import com.example.sovran.ui.account.Pay;
import com.example.sovran.ui.account.SovnetMain;

public final class PayOpenListener implements View.OnClickListener {
   public final SovnetMain main;

   public PayOpenListener(SovnetMain main) {
      this.main = main;
   }

   @Override
   public final void onClick(View view) {
      SovnetMain main = this.main;
      main.showOverlay();
      main.suppressTimeout = true;
      Intent intent = new Intent(main, Pay.class);
      intent.putExtra("AcctMngr", main.accountInfo);
      main.startActivityForResult(intent, 1);
   }
}
