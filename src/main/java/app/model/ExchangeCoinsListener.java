package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetIcon;
import request.RequestBuilder;
import dialog.MessageDialog;
import app.net.RequestTask;

/**
 * Confirms a coin exchange: shows the loading state, then sends the exchange command.
 */
public final class ExchangeCoinsListener implements View.OnClickListener {

    public final MessageDialog dialog;
    public final SovnetIcon iconScreen;

    public ExchangeCoinsListener(final SovnetIcon iconScreen, final MessageDialog dialog) {
        this.iconScreen = iconScreen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        final SovnetIcon screen = iconScreen;
        // Loading bar and overlay become visible before the request starts.
        screen.loadingBar.setVisibility(View.VISIBLE);
        screen.overlayButton.setVisibility(View.VISIBLE);

        dialog.dismiss();

        // Runs before the inputs are read, so the command uses the field values after
        // calculateExchange() has run.
        screen.calculateExchange();
        // Both spinners need a selected item, because a null selection throws here.
        final String fromCoin = screen.fromSpinner.getSelectedItem().toString();
        final String toCoin = screen.toSpinner.getSelectedItem().toString();
        // Pipe-delimited fields in a fixed order; a "|" inside any value shifts the later fields.
        final String route =
                "exchange_coins" + "|" +
                        screen.accountInfo.userId + "|" +
                        screen.accountInfo.ledgerId + "|" +
                        screen.fromInput.getText() + "|" +
                        screen.toInput.getText() + "|" +
                        fromCoin + "|" +
                        toCoin;

        RequestBuilder.command = route;
        final String url = RequestBuilder.build();
        new RequestTask(7, screen).execute(url);
    }
}
