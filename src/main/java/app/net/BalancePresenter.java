package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import request.RequestBuilder;

/**
 * Polls the account's balances for a screen. Each balance is "amount CODE" (SVC, SVN, SSC, ZRA
 * and the fiat value in the account's currency); loaded turns true with the first reply and
 * refreshPending with every reply.
 */
public final class BalancePresenter {

    public static final long INTERVAL = 5000L;

    public String svcBalance = "0.00";
    public String svnBalance = "0.00";
    public String sscBalance = "0.00";
    public String zraBalance = "0.00";
    public String fiatBalance = "0.00";
    public Boolean loaded = false;
    public Boolean refreshPending = false;

    public final String userId;
    public final String ledgerId;
    public final Handler handler = new Handler();
    public boolean polling = false;

    public final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetch();
            if (polling) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BalancePresenter(Context owner, String userId, String ledgerId) {
        this.userId = userId;
        this.ledgerId = ledgerId;
        fetch();
    }

    public void requestBalance() {
        polling = true;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stopRefresh() {
        polling = false;
        handler.removeCallbacks(poll);
    }

    public void fetch() {
        RequestBuilder.command = "bal|" + userId + "|" + ledgerId;
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return new RequestTask(6, null).request(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                String[] parts = s.split("\\|");
                if (parts.length >= 5) {
                    svcBalance = parts[0];
                    svnBalance = parts[1];
                    sscBalance = parts[2];
                    zraBalance = parts[3];
                    fiatBalance = parts[4];
                    loaded = true;
                    refreshPending = true;
                }
            }
        }.execute(RequestBuilder.build());
    }
}
