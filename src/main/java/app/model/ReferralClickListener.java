package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;
import request.RequestBuilder;
import app.net.RequestTask;

/**
 * Sends the referral request for the current user and ledger, then hides the buy layout.
 */
public final class ReferralClickListener implements View.OnClickListener {

    public final SovnetMain mainActivity;

    public ReferralClickListener(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(final View view) {
        final SovnetMain myAcctMang = mainActivity;

        // Builds "ref|<userId>|<ledgerId>"; ids containing "|" would split into extra fields.
        final String route = "ref|" + myAcctMang.accountInfo.userId + "|" + myAcctMang.accountInfo.ledgerId;

        RequestBuilder.command = route;
        String urlTest = RequestBuilder.build();
        new RequestTask(4, myAcctMang).execute(urlTest);

        SovnetMain.hideBuyLayout(myAcctMang);
    }
}
