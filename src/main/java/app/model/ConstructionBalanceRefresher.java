package app.model;

import com.example.sovran.ui.account.Construction;
import util.AmountFormatter;
import request.RequestBuilder;
import app.net.ApiTask;

/**
 * Repeating balance comparison request for the construction screen, sent every 1.5 s.
 */
public final class ConstructionBalanceRefresher implements Runnable {

    public final Construction activity;

    public ConstructionBalanceRefresher(final Construction activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Construction parent = activity;
        final String user_id = parent.userId;
        final String password = parent.password;

        final String labelStr = parent.label;
        final String encodedLabel = AmountFormatter.format(labelStr);

        // Fields are joined with "|", so a value that contains "|" shifts every later field.
        final String route =
                "compare_balance" + "|" + user_id + "|" + password  + "|" + encodedLabel;

        // The command travels through a static field, so it is assigned right before build().
        RequestBuilder.command = route;
        final String url = RequestBuilder.build();
        new ApiTask(6, activity).execute(url);

        final Construction target = activity;
        // Each pass schedules the next, so a new request goes out every 1500 ms until callbacks
        // are removed.
        target.handler.postDelayed(this, 1500L);
    }
}
