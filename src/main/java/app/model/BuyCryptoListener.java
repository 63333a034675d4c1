package app.model;

import android.content.Intent;
import android.view.View;

import com.example.sovran.ui.account.CryptoBuy;
import com.example.sovran.ui.account.SovnetMain;

/**
 * Opens the purchase screen with the signed-in account passed as the "AcctMngr" extra.
 */
public final class BuyCryptoListener implements View.OnClickListener {

    public final SovnetMain mainActivity;

    public BuyCryptoListener(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(final View view) {
        final SovnetMain main = mainActivity;
        main.showOverlay();
        main.suppressTimeout = true;
        final Intent intent = new Intent(main, CryptoBuy.class);
        intent.putExtra("AcctMngr", main.accountInfo);
        // Request code 1; the purchase screen's result comes back to the main screen's
        // onActivityResult.
        main.startActivityForResult(intent, 1);
    }
}
