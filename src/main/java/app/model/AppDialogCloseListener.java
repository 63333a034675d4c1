package app.model;

import android.view.View;

/**
 * Closes the PIN dialog when the attached view is clicked.
 */
public final class AppDialogCloseListener implements View.OnClickListener {

    public final PinDialog dialog;

    /**
     * Keeps the dialog so the click can dismiss it later.
     */
    public AppDialogCloseListener(final PinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
