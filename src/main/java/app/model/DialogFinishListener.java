package app.model;

import android.app.Activity;
import android.view.View;

import com.example.sovran.ui.account.Construction;
import dialog.MessageDialog;

/**
 * Dismisses the dialog and can then finish any Activity given to it.
 */
public final class DialogFinishListener implements View.OnClickListener {

    public final MessageDialog dialog;
    public final Boolean finishOnClose;
    public final Activity activity;

    /**
     * finishOnClose must not be null, because onClick unboxes it.
     */
    public DialogFinishListener(final Activity activity, final MessageDialog dialog, final Boolean finishOnClose) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        // Dismissal happens first, so the dialog is closed before the activity finishes.
        if (finishOnClose) {
            final Activity act = activity;
            act.finish();
        }
    }
}
