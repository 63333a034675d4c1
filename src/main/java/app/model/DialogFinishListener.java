package app.model;

import android.app.Activity;
import android.view.View;

import com.example.sovran.ui.account.Construction;
import app.dialog.MessageDialog;

public final class DialogFinishListener implements View.OnClickListener {

    public final MessageDialog dialog;
    public final Boolean finishOnClose;
    public final Construction activity;

    public DialogFinishListener(final Construction activity, final MessageDialog dialog, final Boolean finishOnClose) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        if (finishOnClose) {
            final Activity act = activity;
            act.finish();
        }
    }
}
