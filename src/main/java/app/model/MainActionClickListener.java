package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

/**
 * Hides the buy layout of the main screen it was built with.
 */
public final class MainActionClickListener implements View.OnClickListener {

    public final SovnetMain mainActivity;

    public MainActionClickListener(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(final View view) {
        final SovnetMain activity = mainActivity;
        SovnetMain.hideBuyLayout(activity);
    }
}
