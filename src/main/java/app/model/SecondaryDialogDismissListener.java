package app.model;

import android.view.View;

import dialog.MessageDialog;

/**
 * Dismisses a MessageDialog on click; it holds no other state.
 */
public final class SecondaryDialogDismissListener implements View.OnClickListener {

    public final MessageDialog dialog;

    /**
     * Keeps the dialog so the click can dismiss it.
     */
    public SecondaryDialogDismissListener(final MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
