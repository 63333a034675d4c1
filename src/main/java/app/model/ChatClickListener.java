package app.model;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

public final class ChatClickListener implements View.OnClickListener {

    public final SovnetMain mainActivity;

    public ChatClickListener(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(final View view) {
        // Any app that handles web links opens the support page, and the main screen stays
        // underneath.
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.wallet.example")));
    }
}
