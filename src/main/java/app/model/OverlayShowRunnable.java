package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

public final class OverlayShowRunnable implements Runnable {

    public final SovnetMain mainActivity;

    public OverlayShowRunnable(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // Despite the class name, this hides the overlay button rather than showing it.
        mainActivity.overlayButton.setVisibility(View.INVISIBLE);
    }
}
