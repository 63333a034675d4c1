package app.model;

import android.content.Intent;
import android.view.View;

import com.example.sovran.ui.account.SovnetIcon;
import com.example.sovran.ui.account.SovnetMain;

/**
 * Opens the SovnetIcon screen from the main screen, passing along the account info.
 */
public final class OpenSovnetIconListener implements View.OnClickListener {

    public final SovnetMain mainActivity;

    public OpenSovnetIconListener(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(final View view) {
        final SovnetMain myAcctMang = mainActivity;
        myAcctMang.showOverlay();
        // Set before the new screen starts, so the main screen's timeout is suppressed while it is
        // away.
        myAcctMang.suppressTimeout = true;

        final Intent sovnetIntent = new Intent(myAcctMang, SovnetIcon.class);
        // The key "AcctMngr" must match the key the target screen reads.
        sovnetIntent.putExtra("AcctMngr", myAcctMang.accountInfo);
        // Uses request code 1, the same code the wallet listeners use.
        myAcctMang.startActivityForResult(sovnetIntent, 1);
    }
}
