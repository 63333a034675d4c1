package app.net;

import android.os.AsyncTask;

/**
 * Sends one request and hands the last line of the reply to the target's onResult.
 */
public final class ActionTask extends AsyncTask<String, Void, String> {

    public final ResultCallback target;
    public final int mode;

    public ActionTask(ResultCallback target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public String doInBackground(String... strings) {
        // Runs on the worker thread and reuses RequestTask's request with the same mode.
        return new RequestTask(mode, target).request(strings);
    }

    @Override
    public void onPostExecute(String s) {
        // Runs on the UI thread, so onResult may touch views directly.
        target.onResult(s);
    }
}
