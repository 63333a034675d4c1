package app.model;

import android.view.View;

import com.example.sovran.ui.account.Currency;
import dialog.MessageDialog;

/**
 * Closes the dialog and, when finishOnClose is true, also finishes the currency screen.
 */
public final class CurrencyDialogFinishListener implements View.OnClickListener {

    public final MessageDialog dialog;
    public final Boolean finishOnClose;
    public final Currency currencyScreen;

    public CurrencyDialogFinishListener(final Currency currencyScreen, final MessageDialog dialog, final Boolean finishOnClose) {
        this.currencyScreen = currencyScreen;
        this.dialog = dialog;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        // The Boolean is unboxed here, so a null value throws after the dialog has been dismissed.
        if (finishOnClose) {
            currencyScreen.finish();
        }
    }
}
