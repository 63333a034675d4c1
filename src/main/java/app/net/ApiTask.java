/*
 * Runs one GET request against the ledger server off the main thread and hands the reply to a
 * screen or listener picked by the integer type. doInBackground appends the URI-encoded first
 * argument to base(), reads the whole response and keeps only its last line, falling back to
 * "ERROR" when the connection or read fails. Most types also copy each non-"ERROR" line into the
 * shared static RequestBuilder.lastResponse. onPostExecute then casts target to the class that
 * type expects and updates its fields or views from that string on the UI thread, so callers must
 * pair each type with a target of the matching class.
 */
package app.net;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.example.sovran.ui.account.CryptoBuy;
import com.example.sovran.ui.account.ScanActivity;
import com.example.sovran.ui.account.Send;
import com.example.sovran.ui.account.SovnetIcon;
import com.example.sovran.ui.account.TrackGraph;
import com.example.sovran.ui.account.TwoFA;
import com.example.sovran.ui.account.Wallet;
import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

import app.chart.ChartDescription;
import app.chart.ChartXAxis;
import app.chartdata.ChartEntry;
import app.chartdata.ChartLineData;
import app.chartdata.ChartLineDataSet;
import app.chartutil.ChartUtil;
import app.model.ChartDateAxisFormatter2;
import app.model.ChartDateFormatter;
import request.RequestBuilder;

/**
 * Common {@link AsyncTask} that performs an HTTP GET and delivers the last line
 * of the response back to a handler differentiated by {@link #type}.
 */
public final class ApiTask extends AsyncTask<String, Void, String> {

    /**
     * Selects both the reading branch in doInBackground and the handler in onPostExecute; 0
     * through 13 have their own cases, and any other value falls to default, which treats target
     * as a Send screen.
     */
    public final int type;
    /**
     * Receiver of the result; its runtime class must match the cast for the chosen type
     * (ScanActivity for 0 and 3, TwoFA for 1 and 13, SovnetIcon for 2, 5 and 12, LoginActivity for
     * 4, Wallet for 10, TrackGraph for 11, Send otherwise), or onPostExecute throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * Both values are final, so one instance serves exactly one request kind and one receiver;
     * AsyncTask also allows each instance to be executed only once.
     */
    public ApiTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The ledger server's request address; the ledger.api setting points it at another server.
     */
    public static String base() {
        // System.getProperty returns the built-in address when ledger.api is unset; the address
        // ends in an empty query parameter, so the encoded request text becomes that parameter's
        // whole value.
        return System.getProperty("ledger.api", "https://api.example/ledgertest/action_m.php?d=");
    }

    @Override
    public String doInBackground(String... strings) {
        // Only strings[0] is read, so execute must be given at least one argument; every case
        // below follows the same connect, read-to-last-line, default-to-"ERROR" pattern and
        // differs only in whether it writes RequestBuilder.lastResponse.
        HttpURLConnection urlConnection = null;
        URL url = null;
        switch (type) {
            case 0:
                try {
                    // Uri.encode percent-escapes reserved characters so the argument cannot split
                    // the query; for example "a b&c" is sent as "a%20b%26c".
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    // openConnection only prepares the connection; the request is actually sent
                    // when getInputStream is called below.
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stays "ERROR" when the connection is null, when the read throws, or when the
                // body is empty, because readLine then returns null on its first call.
                String result_option = "ERROR";
                if (urlConnection != null) {
                    try {

                        // HttpURLConnection.getInputStream throws an IOException for error
                        // statuses such as 404 or 500, so those replies also end as "ERROR"; the
                        // reader uses the platform default charset.
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        // Each line overwrites the previous one, so only the final line survives;
                        // a body of "a", "b", "0" on three lines yields "0".
                        while ((inputLine = in.readLine()) != null) {
                            result_option = inputLine;
                        }
                        in.close();
                        return result_option;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result_option;
            // Type 1 reads like type 0 but also records successful lines in
            // RequestBuilder.lastResponse; its result drives the TwoFA SMS switch.
            case 1:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String result_3_level = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            // The comparison ignores case, so "error" and "Error" are also kept
                            // out of lastResponse; because the check runs per line, a body "5"
                            // then "ERROR" returns "ERROR" while lastResponse holds "5".
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                // lastResponse is static and shared by every task, so when several
                                // tasks run, the value left there is from whichever wrote last.
                                RequestBuilder.lastResponse = inputLine;
                            }
                            result_3_level = inputLine;
                        }
                        in.close();
                        return result_3_level;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result_3_level;
            // Type 2's last line is parsed as a float limit for SovnetIcon in onPostExecute.
            case 2:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String result_2_level = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            result_2_level = inputLine;
                        }
                        in.close();
                        return result_2_level;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result_2_level;
            // Type 3 returns a conversion result that ScanActivity writes into one of its two
            // amount fields.
            case 3:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String result_conversion = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            result_conversion = inputLine;
                        }
                        in.close();
                        return result_conversion;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result_conversion;
            // Type 4 leaves RequestBuilder.lastResponse untouched; whatever it returns, including
            // "ERROR", is passed to LoginActivity.loginWithPin.
            case 4:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String result = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                result = inputLine;
                            }
                            result = inputLine;
                        }
                        in.close();
                        return result;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            // Type 5 returns either a single rate or several pipe-separated figures for
            // SovnetIcon.
            case 5:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String strCurrentPrice = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            strCurrentPrice = inputLine;
                        }
                        in.close();
                        return strCurrentPrice;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return strCurrentPrice;
            // Types 6, 7 and 8 hand their raw last line, "ERROR" included, to listener interfaces
            // without parsing it here.
            case 6:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String strBalance = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            strBalance = inputLine;
                        }
                        in.close();
                        return strBalance;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return strBalance;
            case 7:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String strline = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            strline = inputLine;
                        }
                        in.close();
                        return strline;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return strline;
            case 8:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String rsltUpdate = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            rsltUpdate = inputLine;
                        }
                        in.close();
                        return rsltUpdate;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return rsltUpdate;
            // Type 9's line is passed to CryptoBuy.showEstimate, which may throw JSONException
            // while reading it.
            case 9:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String estimate = "ERROR";
                if (urlConnection != null) {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            estimate = inputLine;
                        }
                        in.close();
                        return estimate;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return estimate;
            // Type 10 expects at least four pipe-separated prices that Wallet multiplies by its
            // balances.
            case 10:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String balanceTots = "ERROR";
                if (urlConnection != null) {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            balanceTots = inputLine;
                        }
                        in.close();
                        return balanceTots;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return balanceTots;
            // Type 11 expects two "^"-separated chart sections for TrackGraph.
            case 11:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String svndata = "ERROR";
                if (urlConnection != null) {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            svndata = inputLine;
                        }
                        in.close();
                        return svndata;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return svndata;
            // Type 12 expects at least 24 pipe-separated fields that fill SovnetIcon's labels.
            case 12:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String svcrative = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            svcrative = inputLine;
                        }
                        in.close();
                        return svcrative;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return svcrative;
            // Type 13 still records lastResponse, but its handler ignores the returned string.
            case 13:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String svcrative1 = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            if(!inputLine.equalsIgnoreCase("ERROR")) {
                                RequestBuilder.lastResponse = inputLine;
                            }
                            svcrative1 = inputLine;
                        }
                        in.close();
                        return svcrative1;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return svcrative1;

            // The default branch, like type 0, does not touch lastResponse; its handler ignores
            // the result and only reacts to the request having finished.
            default:
                try {
                    url = new URL(base() + Uri.encode(strings[0]));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String result_1_level = "ERROR";
                if (urlConnection != null) {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            result_1_level = inputLine;
                        }
                        in.close();
                        return result_1_level;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result_1_level;
        }
    }

    @Override
    public void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground, so views can be changed directly; s is never
        // null here because every return path in doInBackground yields "ERROR" or a line read from
        // the reply.
        switch (type) {
            case 0:
                // The buttons are disabled first so the user cannot start another send or
                // calculation while the result screen opens.
                ScanActivity activity = (ScanActivity) target;
                activity.sendButton.setEnabled(false);
                activity.calculateButton.setEnabled(false);
                activity.backButton.setEnabled(false);
                // Only the exact text "0", with no surrounding spaces, counts as success; "ERROR"
                // or any other reply goes to the failure branch.
                if (s.equalsIgnoreCase("0")) {
                    activity.openResult(true);
                } else {
                    // On failure the loading view is hidden and the three buttons are re-enabled
                    // and the send button shown, so the user can try again from the same screen.
                    activity.openResult(false);
                    activity.hideLoading();
                    activity.sendButton.setEnabled(true);
                    activity.calculateButton.setEnabled(true);
                    activity.backButton.setEnabled(true);
                    activity.sendButton.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                ((TwoFA) target).smsSwitch.setChecked(s.trim().equals("1"));
                break;
            // If s is not a number, for example "ERROR", the catch keeps the previous maxLimit,
            // yet initialLoad is set to true either way.
            case 2:
                SovnetIcon sovnetIcon = (SovnetIcon) target;
                System.out.println(s);
                try {
                    sovnetIcon.maxLimit = Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sovnetIcon.initialLoad = true;
                break;
            case 3:
                ScanActivity scanActivity = (ScanActivity) target;
                scanActivity.hideLoading();
                // Only this exact message shows the error dialog; any other text, "ERROR"
                // included, is written into an amount field below.
                if (s.equals("error calculate conversion")) {
                    scanActivity.showDialog("Calculate","Unable to convert. Please try again","Ok","",false, false);
                } else {
                    // In fiat mode the reply carries a coin suffix that is stripped before
                    // display; with coin "" the reply "12.5 SVC" becomes "12.5", and with coin
                    // "ZRA" the suffix " ZRA" is removed instead.
                    if (scanActivity.useFiat) {
                        scanActivity.amountInput.setText(s.replace((scanActivity.coin.equals("") ? " SVC" : " " + scanActivity.coin), ""));
                    } else {
                        // indexOf greater than 0 blanks the field when "calculate" appears
                        // anywhere after the first character, so error text is not shown as an
                        // amount.
                        if (s.indexOf("calculate") > 0) s = "";
                        scanActivity.fiatAmountInput.setText(s);
                    }
                }
                // Buttons disabled by the type 0 handler are re-enabled here whatever the outcome.
                scanActivity.hideLoading();
                scanActivity.calculateButton.setEnabled(true);
                scanActivity.sendButton.setEnabled(true);
                break;
            case 4:
                LoginActivity loginActivity = (LoginActivity) target;
                try {
                    // loginWithPin declares InterruptedException, so it must be caught here; the
                    // PIN reply, even "ERROR", goes through unchanged.
                    loginActivity.loginWithPin(s);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                SovnetIcon sovnetIcon2 = (SovnetIcon) target;
                // A pipe anywhere after the first character selects the multi-field form; a reply
                // starting with a pipe or having none takes the single-rate branch.
                if (s.indexOf("|") > 0) {
                    String[] results = s.split("\\|");
                    sovnetIcon2.svnRate = Float.parseFloat(results[0]);
                    // The catch covers missing or non-numeric later fields by setting ratio to
                    // 0.0; the reply needs three fields to keep ratio, since "3.2|1.5" sets ratio
                    // to 1.5 and then resets it to 0.0 when results[2] is missing.
                    try {
                        sovnetIcon2.ratio = Double.parseDouble(results[1]);
                        double interval = Double.parseDouble(results[2]);
                    } catch (Exception ex) {
                        sovnetIcon2.ratio = 0.0;
                    }
                } else {
                    ((TextView) sovnetIcon2.findViewById(R.id.textView4)).setText(s + " SVC = 1 SVN");
                    // The label shows the raw reply before parsing, so a failed parse leaves
                    // svnRate unchanged while the label still shows the received text.
                    try {
                        sovnetIcon2.svnRate = Float.parseFloat(s);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // refreshing is set after either branch, so it marks that a reply arrived, not
                // that it parsed.
                sovnetIcon2.refreshing = true;
                break;
            case 6:
                ((BalanceListener) target).onBalanceUpdated(s);
                break;
            case 7:
                ((LineListener) target).onLine(s);
                break;
            case 8:
                ((UpdateListener) target).onUpdate(s);
                break;
            case 9:
                try {
                    ((CryptoBuy) target).showEstimate(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                // Wallet fills four value labels from the reply's fields 0 to 3; replies without a
                // pipe skip straight to hiding the loading views.
                Wallet w = (Wallet) target;
                if (s.indexOf("|") > -1) {
                    String[] results = s.split("\\|");
                    // The pattern groups digits in threes and always shows two decimals, and
                    // CEILING rounds up, so 1.231 is shown as "1.24".
                    DecimalFormat df = new DecimalFormat("###,###,###,###,###,##0.00");
                    df.setRoundingMode(RoundingMode.CEILING);

                    TextView fiatBal = (TextView) w.findViewById(R.id.fiatBal);
                    String fiatString = w.balanceSummary.fiatBalance;

                    String currency = "";
                    // The last four characters are taken as the currency when the string is longer
                    // than four; "1,234.50 CHF" gives " CHF", extraData "CHF" and the number
                    // 1234.5, displayed as "1,234.50 CHF".
                    if (fiatString.length() > 4) {
                        currency = fiatString.substring(fiatString.length() - 4);
                    }

                    w.extraData = currency.trim();
                    // replace removes every occurrence of that suffix, and the commas are stripped
                    // before parsing because Double.parseDouble does not accept grouping
                    // separators.
                    fiatString = fiatString.replace(currency, "");
                    Double fiatDouble = Double.parseDouble(fiatString.trim().replace(",", ""));
                    fiatBal.setText(df.format(fiatDouble) + " " + w.extraData);

                    TextView svnBal = (TextView) w.findViewById(R.id.txtSVNValue);
                    // The first field is scaled by 2.5 before applying the SVN balance; a rate "2"
                    // and a formatted balance "10" give 2 × 2.5 × 10 = 50, shown as "50.00 CHF".
                    double temp = Float.parseFloat(results[0]);
                    Double temp2 = temp * 2.5;
                    // appStorage.format output is parsed back to a number, so its commas are
                    // removed first, as with the fiat balance above.
                    double result = Double.parseDouble(w.appStorage.format(w.balanceSummary.svnBalance).replace(",",""));
                    w.balanceSvn =  df.format(temp2 * result);
                    svnBal.setText(w.balanceSvn + " " + w.extraData);

                    TextView svcBal = (TextView) w.findViewById(R.id.txtSVCValue);
                    // The SVC label ends showing the value of the SVC balance; the rate text set
                    // first is replaced two lines later.
                    Float svcCurrent = Float.parseFloat(results[1]);
                    svcBal.setText(df.format(svcCurrent));
                    result = Double.parseDouble(w.appStorage.format(w.balanceSummary.svcBalance).replace(",",""));
                    w.balanceSvc = df.format(svcCurrent * result);
                    svcBal.setText(w.balanceSvc + " " + w.extraData);

                    // The SCC and ZRA values use fields 2 and 3 directly as rates, without the 2.5
                    // scaling applied to SVN.
                    TextView sccBal = (TextView) w.findViewById(R.id.txtSCCValue);
                    Float sscCurrent = Float.parseFloat(results[2]);
                    result = Double.parseDouble(w.appStorage.format(w.balanceSummary.sscBalance).replace(",",""));
                    w.balanceScc =  df.format(sscCurrent * result);
                    sccBal.setText(w.balanceScc + " " + w.extraData);

                    TextView zraBal = (TextView) w.findViewById(R.id.txtZRAValue);
                    Double zraCurrent = Double.parseDouble(results[3]);
                    result = Double.parseDouble(w.appStorage.format(w.balanceSummary.zraBalance).replace(",",""));
                    w.balanceZra = df.format(zraCurrent * result);
                    zraBal.setText(w.balanceZra + " " + w.extraData);
                }
                // Clearing balanceRequested and hiding the loading views happen even on "ERROR",
                // so the wallet never stays stuck on its loading overlay.
                w.balanceRequested = false;
                w.loadingBar.setVisibility(View.INVISIBLE);
                w.overlayButton.setVisibility(View.INVISIBLE);
                break;
            case 11:
                TrackGraph trackChart = (TrackGraph) target;
                // The reply holds two sections split by "^"; each section is pipe-separated, with
                // the currency as its first field and "x=y" points after it.
                if (s.indexOf("^") > -1) {
                    String[] global = s.split("\\^");

                    String[] results = global[0].split("\\|");
                    String currency = results[0];
                    ChartDescription highDescription = new ChartDescription();
                    highDescription.text = currency;
                    highDescription.setDefaultTextSize();
                    highDescription.textColor = Color.WHITE;
                    trackChart.fiatChart.setDescription(highDescription);

                    ChartXAxis highXAxis = trackChart.fiatChart.getXAxis();
                    highXAxis.textColor = Color.WHITE;
                    highXAxis.valueFormatter = new ChartDateAxisFormatter2();

                    // fiatEntries and priceEntries are emptied here and not refilled; only
                    // svcEntries receives the new points.
                    trackChart.svcEntries.clear();
                    trackChart.fiatEntries.clear();
                    trackChart.priceEntries.clear();
                    // The loop starts at 1 to skip the currency and stops before the last field;
                    // String.split drops trailing empty strings, so "CHF|1=2|3=4" yields only the
                    // point (1, 2).
                    for (int i = 1; i < results.length - 1; i++) {
                        String line = results[i];
                        // Each point is split on "=": the part before becomes the entry's x value
                        // and the part after its y value, both parsed as floats.
                        String dte = line.split("\\=")[1];
                        trackChart.svcEntries.add(new ChartEntry(Float.parseFloat(line.split("\\=")[0]), Float.parseFloat(dte)));
                    }

                    ArrayList highDataSets = new ArrayList<>();
                    ChartLineDataSet highDataSet = new ChartLineDataSet(trackChart.svcEntries, " Price (" + "High" + ")");
                    highDataSet.drawCircles = false;
                    highDataSet.applyLineStyle();
                    highDataSet.drawValues = false;
                    highDataSet.applyCircleStyle();
                    highDataSet.applyColor();
                    highDataSet.applyCircleHoleStyle();
                    highDataSets.add(highDataSet);

                    ChartLineData highLineData = new ChartLineData(highDataSets);
                    trackChart.fiatChart.setData(highLineData);
                    trackChart.fiatChart.invalidate();

                    // The second section requires a "^" in the reply; crncy reuses the currency
                    // from the first section, not the second section's own first field.
                    String[] svcresults = global[1].split("\\|");
                    String crncy = results[0];

                    ChartDescription svcDescription = new ChartDescription();
                    svcDescription.text = "SVC/" + crncy;
                    svcDescription.setDefaultTextSize();
                    svcDescription.textColor = Color.WHITE;
                    trackChart.priceChart.setDescription(svcDescription);
                    // The description's vertical offset is lowered by 12 units converted through
                    // ChartUtil.dpToPx after the description has been set on the chart.
                    svcDescription.yOffset = ChartUtil.dpToPx(svcDescription.yOffset - 12.0f);

                    trackChart.priceChart.getLegend().textColor = Color.WHITE;
                    ChartXAxis svcXAxis = trackChart.priceChart.getXAxis();
                    svcXAxis.textColor = Color.WHITE;
                    svcXAxis.valueFormatter = new ChartDateFormatter();
                    trackChart.balanceEntries.clear();
                    trackChart.rateEntries.clear();
                    trackChart.historyEntries.clear();
                    // The same loop bounds apply as for the first chart, so the second section's
                    // first and last fields are skipped too.
                    for (int i = 1; i < svcresults.length - 1; i++) {
                        String line = svcresults[i];
                        String dte = line.split("\\=")[1];
                        trackChart.balanceEntries.add(new ChartEntry(Float.parseFloat(line.split("\\=")[0]), Float.parseFloat(dte)));
                    }

                    ArrayList balanceDataSets = new ArrayList<>();
                    ChartLineDataSet balanceDataSet = new ChartLineDataSet(trackChart.balanceEntries, " SVC/" + crncy);
                    balanceDataSet.drawCircles = false;
                    balanceDataSet.applyLineStyle();
                    balanceDataSet.drawValues = false;
                    balanceDataSet.applyCircleStyle();
                    balanceDataSet.applyColor();
                    balanceDataSet.applyCircleHoleStyle();
                    balanceDataSets.add(balanceDataSet);

                    ChartLineData balanceLineData = new ChartLineData(balanceDataSets);
                    trackChart.priceChart.setData(balanceLineData);
                    trackChart.priceChart.invalidate();
                }
                // The overlay and loading bar are hidden even when the reply has no "^", so a
                // failed fetch still returns the screen to normal.
                trackChart.overlayButton.setVisibility(View.INVISIBLE);
                trackChart.loadingBar.setVisibility(View.INVISIBLE);
                System.out.print(s);
                break;
            case 12:
                SovnetIcon v = (SovnetIcon) target;
                // More than 23 fields are needed so results[23] exists; shorter replies, "ERROR"
                // included, leave the labels unchanged but still switch to the default layout.
                if (s.split("\\|").length > 23) {
                    String[] results = s.split("\\|");
                    // Fields are read by fixed position: 23 is the fee, 0 and 21 the two phase
                    // numbers, 2 and 12 prices, and 1, 3, 5, 8, 11, 14, 17, 19, 20 and 22 the
                    // supply and reserve figures.
                    v.fee = Float.parseFloat(results[23]);
                    v.supplyLabel.setText("SVN Current Phase: " + results[0] + " of 6");
                    v.subHeaderLabel.setText("SSC PRICE : " + results[12] + " SVC/CHF");
                    v.phaseLabel.setText("SVN Price " + results[2] + " SVC/CHF");
                    v.svnPhaseText.setText("SVN Reserve: ");
                    // These labels are fixed text and do not depend on the reply.
                    v.svnSupplyText.setText("EMCS Reserve: 95,000,000");
                    v.svnSupplyText2.setText("PUBLIC MARKET: " + results[3]);
                    v.svnSupplyText3.setText("PHASE BONUS: 4%");
                    v.svnSupplyText4.setText("SVN tokens remaining until next phase: " + results[1]);
                    v.svnSupplyText5.setText("Next SVN Price: 5 SVC/CHF");
                    v.detailLabel.setText("SSC TOTAL SUPPLY: " + results[20]);
                    v.headerLabel.setText("SSC Current Phase: Phase " + results[21] + " of 6");
                    // sscRateText keeps field 12, the same figure shown in the subheader.
                    v.sscRateText = results[12];
                    v.feeLabel.setText("EMCS RESERVE: " + results[5]);
                    v.termsLabelOne.setText("TREASURY RESERVE: " + results[8]);
                    v.termsLabelTwo.setText("FOUNDERS: " + results[14]);
                    v.termsLabelThree.setText("CAD LEADERS: " + results[17]);
                    v.termsLabelFour.setText("CAD MARKET: " + results[11]);
                    v.termsLabelFive.setText("SSC Tokens remaining until next phase: " + results[19]);
                    v.termsLabelSix.setText("Next SSC Price : " + results[22] + " SVC/CHF");
                }
                v.showDefaultLayout();
                break;
            case 13:
                ((TwoFA) target).fetchStatus();
                break;
            default:
                // resultReturned is set before ScanActivity starts, and request code 1 is what
                // Send receives back in its activity result.
                Send send = (Send) target;
                send.resultReturned = true;
                Intent intent = new Intent(send, ScanActivity.class);
                // The account and coin travel as extras under the keys "AcctMngr" and "COIN",
                // which ScanActivity reads when it starts.
                intent.putExtra("AcctMngr", send.account);
                intent.putExtra("COIN", send.coin);
                send.startActivityForResult(intent, 1);
                break;
        }
    }
}
