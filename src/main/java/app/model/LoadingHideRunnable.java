package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

/**
 * Hides the main screen's loading bar; it touches a view, so it must run on the UI thread.
 */
public final class LoadingHideRunnable implements Runnable {

    public final SovnetMain mainActivity;

    public LoadingHideRunnable(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.loadingBar.setVisibility(View.INVISIBLE);
    }
}
