package app.model;

import android.view.View;

/**
 * Dismisses the PIN dialog on click and does nothing else.
 */
public final class AppDialogDismissListener implements View.OnClickListener {

    public final PinDialog dialog;

    /**
     * Keeps the dialog so the click can dismiss it later.
     */
    public AppDialogDismissListener(final PinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
