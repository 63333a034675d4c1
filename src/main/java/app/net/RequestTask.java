/*
 * Sends one request string to the ledger server and passes the reply text to a screen, with an
 * integer mode choosing which one. doInBackground calls request on a worker thread, and
 * onPostExecute hands its String to handleResult on the UI thread. handleResult casts target to
 * the type that mode expects and updates that object. The mode and target are fixed in the
 * constructor and read by both steps, so a target of the wrong class for its mode fails with a
 * ClassCastException when the reply arrives.
 */
package app.net;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import app.model.ContactsListAdapter;
import app.model.ItemClickListener;
import com.example.sovran.ui.account.BTC;
import com.example.sovran.ui.account.Currency;
import com.example.sovran.ui.account.Notifications;
import com.example.sovran.ui.account.Send;
import com.example.sovran.ui.account.SetupPin;
import com.example.sovran.ui.account.SovnetIcon;
import com.example.sovran.ui.account.SovnetMain;
import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;
import request.RequestBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class RequestTask extends AsyncTask<String, Void, Object>
{
  /**
   * Only the first argument is sent, so an empty array fails at once. The result is the last line
   * of the reply, or "ERROR" when no connection could be opened or no line was read.
   */
  public final String request(String... aList)
  {
    String result = "ERROR";
    URLConnection connection = null;
    URL url;
    try
    {
      // Encoding keeps reserved characters inside the appended value, so "a b" is sent as "a%20b".
      url = new URL(base() + Uri.encode(aList[0]));
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      url = null;
    }
    try
    {
      connection = url.openConnection();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // A failed openConnection leaves connection null, and the method falls through to return
    // "ERROR".
    if (connection != null) {
      try
      {
        BufferedReader inObj = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        result = "ERROR";
        String line;
        // Each line overwrites result, so a reply of "a" then "b" yields "b". The shared
        // RequestBuilder.lastResponse is also overwritten line by line.
        while ((line = inObj.readLine()) != null)
        {
          // modes 6 and 8 do not store the response
          if (mode != 6 && mode != 8 && !line.equalsIgnoreCase("ERROR")) {
            RequestBuilder.lastResponse = line;
          }
          result = line;
        }
        inObj.close();
        return result;
      }
      catch (IOException e)
      {
        // If reading fails partway, the method returns the last line read before the failure, or
        // "ERROR" if there was none.
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * arg is never null here, because request only returns "ERROR" or a line that readLine produced.
   */
  public final void handleResult(String arg) {
    switch (mode) {
    // Any mode outside 0 to 13 treats target as a Notifications screen.
    default:
      ((Notifications) target).onRequestComplete();
      break;
    case 13:
      Currency currency = (Currency) target;
      // The reply is ignored and only the loading indicators are hidden.
      currency.loadingBar.setVisibility(View.INVISIBLE);
      currency.overlayView.setVisibility(View.INVISIBLE);
      break;
    case 12:
      ((SetupPin) target).loadPin();
      break;
    case 11:
      arg.trim().equals("0");
      break;
    case 10:
      LoginActivity activity = (LoginActivity) target;
      // The comparison is exact, so a reply of "3.60" or "ERROR" shows the dialog and leaves
      // versionChecked false.
      activity.versionChecked = arg.equals("3.61");
      if (!activity.versionChecked) {
        activity.showMessageDialog("Login - New Version",
            "Please download the new version before logging in.",
            "OK", "", true);
      }
      break;
    case 9:
      Notifications notifications = (Notifications) target;
      // Expects at least three '|' fields, each "1" for on; a reply with fewer, such as "ERROR",
      // leaves the switches as they are.
      String[] parts = arg.trim().split("\\|");
      if (parts.length < 3) {
        break;
      }
      // Each switch is cleared before it is tested, so any value other than "1" leaves it off. A
      // reply of "1|0|1" turns on the first and third switches.
      notifications.allowNotifSwitch.setChecked(false);
      if (parts[0].equals("1")) {
        notifications.allowNotifSwitch.setChecked(true);
      }
      notifications.sovnetNotifSwitch.setChecked(false);
      if (parts[1].equals("1")) {
        notifications.sovnetNotifSwitch.setChecked(true);
      }
      notifications.marketAlertsSwitch.setChecked(false);
      if (parts[2].equals("1")) {
        notifications.marketAlertsSwitch.setChecked(true);
      }
      // The raw field strings are kept alongside the switch states.
      notifications.allowNotifValue = parts[0];
      notifications.sovnetNotifValue = parts[1];
      notifications.marketAlertsValue = parts[2];
      break;
    case 8:
      final Send send = (Send) target;
      final ContactsListAdapter adapter = new ContactsListAdapter(send);
      ArrayList list = new ArrayList();
      int separatorIndex = arg.indexOf("|");
      String emailKey = adapter.emailKey;
      String phoneKey = adapter.phoneKey;
      String name = adapter.nameKey;
      String id = adapter.idKey;
      // A '|' at index 0, or no '|' at all as in "ERROR", counts as no contacts.
      if (separatorIndex > 0) {
        // Rows end with '^' and the loop skips the final piece, so "7|Ann|Lee|555|a@b^" gives one
        // contact with id 7 and the name "Ann Lee". Each row needs at least five '|' fields.
        String[] rows = arg.split("\\^", -1);
        for (int i = 0; i < rows.length - 1; i++) {
          String row = rows[i];
          String[] fields = row.split("\\|", -1);
          list.add(new HashMap());
          ((HashMap) (list.get(list.size() - 1)))
              .put(id, fields[0]);
          ((HashMap) (list.get(list.size() - 1)))
              .put(name, fields[1] + " " + fields[2]);
          ((HashMap) (list.get(list.size() - 1)))
              .put(phoneKey, fields[3]);
          ((HashMap) (list.get(list.size() - 1)))
              .put(emailKey, fields[4]);
        }
        adapter.contacts = list;
        send.contactList = ((ListView) send
            .findViewById(R.id.transList));
        send.contactList.setAdapter(adapter);
        // Only a real contact list gets the click listener; the placeholder row below does not.
        send.contactList.setOnItemClickListener(
            new ItemClickListener());
        adapter.notifyDataSetChanged();
        list = new ArrayList();
      } else {
        // A single placeholder row with id "0" and the name "No Contacts" is shown instead.
        list.add(new HashMap());
        ((HashMap) (list.get(list.size() - 1))).put(id, "0");
        ((HashMap) (list.get(list.size() - 1)))
            .put(name, "No Contacts");
        ((HashMap) (list.get(list.size() - 1))).put(phoneKey, "");
        ((HashMap) (list.get(list.size() - 1))).put(emailKey, "");
        adapter.contacts = list;
        send.contactList = ((ListView) send
            .findViewById(R.id.transList));
        send.contactList.setAdapter(adapter);
      }
      send.overlayButton.setVisibility(View.INVISIBLE);
      send.loadingBar.setVisibility(View.INVISIBLE);
      break;
    case 7:
      final SovnetIcon icon = (SovnetIcon) target;
      System.out.println(arg);
      // The exchange form is cleared before the reply is judged, whatever the result.
      icon.amountInput.setText("");
      icon.toInput.setText("");
      icon.fromInput.setText("");
      String title = icon.getResources().getString(
          R.string.exchange);
      String okLabel = icon.getResources()
          .getString(R.string.ok2);
      icon.loadingBar.setVisibility(View.INVISIBLE);
      icon.overlayButton.setVisibility(View.INVISIBLE);
      arg = arg.trim();
      String message;
      // The reply is a numeric status code. Messages for codes 0, 3, 4 and 5 read the spinner
      // selections at the moment the reply arrives.
      switch (arg) {
      case "6":
        message = "Not enough SVN available for exchange.";
        break;
      case "5":
        message = "Conversion ration of "
            + icon.fromSpinner
            .getSelectedItem()
            .toString()
            + " for "
            + icon.toSpinner
            .getSelectedItem()
            .toString()
            + " not found.";
        break;
      case "4":
        message = "Error: account has no "
            + icon.fromSpinner
            .getSelectedItem()
            .toString()
            + "  balance.";
        break;
      case "3":
        message = "Insufficient "
            + icon.fromSpinner
            .getSelectedItem()
            .toString()
            + " for "
            + icon.toSpinner
            .getSelectedItem()
            .toString()
            + " Exchange.";
        break;
      case "2":
        message = "Error: account has no SVN balance.";
        break;
      case "1":
        message = "Error: No user account found.";
        break;
      case "0":
        message = "Exchange of "
            + icon.fromSpinner
            .getSelectedItem()
            .toString()
            + " for "
            + icon.toSpinner
            .getSelectedItem()
            .toString()
            + " Complete.";
        break;
      default:
        // An unknown code is appended to the message so it can be reported.
        message = "Error #0x30ff00" + arg.trim() + ".";
        break;
      }
      icon.showDialog(title, message, okLabel);
      // The indicators are shown again because requestAvailableSvn starts a new load of the
      // balance right after the dialog.
      icon.loadingBar.setVisibility(View.VISIBLE);
      icon.overlayButton.setVisibility(View.VISIBLE);
      icon.requestAvailableSvn();
      break;

    case 6:
      Send sendScreen = (Send) target;
      // Both flags are cleared before loadContacts so the Send screen accepts input again.
      sendScreen.busy = false;
      sendScreen.scanLocked = false;
      sendScreen.loadContacts();
      break;
    case 5:
      ((LineListener) target).onLine(arg);
      break;
    case 4:
      ((MessageListener) target).onMessage(arg);
      break;
    case 3:
      ((ResponseParser) target).parseResponse(arg);
      break;
    case 2:
      // The account's plan; "0" means its subscription has expired.
      ((SovnetMain) target).accountInfo.subscriptionStatus = arg.trim();
      break;
    case 1:
      LoginActivity login = (LoginActivity) target;
      login.hideLoading();
      // Only a trimmed "0" opens the main screen; any other reply, including "ERROR", shows the
      // PIN dialog.
      if (arg.trim().equals("0")) {
        login.openMainScreen();
      } else {
        login.showPinDialog();
      }
      break;
    case 0:
      try {
        ((BTC) target).showPaymentDetails(arg);
      } catch (JSONException err) {
        // A reply that is not valid JSON is only printed, and nothing else happens for it.
        err.printStackTrace();
      }
      break;
    }
  }

  @Override
  public final Object doInBackground(String[] array) {
    switch (mode) {
    default:
      return request(array);
    case 13:
      return request(array);
    case 12:
      return request(array);
    case 11:
      return request(array);
    case 10:
      return request(array);
    case 9:
      return request(array);
    case 8:
      return request(array);
    case 7:
      return request(array);
    case 6:
      return request(array);
    case 5:
      return request(array);
    case 4:
      return request(array);
    case 3:
      return request(array);
    case 2:
      return request(array);
    case 1:
      return request(array);
    case 0:
      return request(array);
    }
  }

  @Override
  public final void onPostExecute(Object param) {
    switch (mode) {
    default:
      handleResult((String) param);
      break;
    case 13:
      handleResult((String) param);
      break;
    case 12:
      handleResult((String) param);
      break;
    case 11:
      handleResult((String) param);
      break;
    case 10:
      handleResult((String) param);
      break;
    case 9:
      handleResult((String) param);
      break;
    case 8:
      handleResult((String) param);
      break;
    case 7:
      handleResult((String) param);
      break;
    case 6:
      handleResult((String) param);
      break;
    case 5:
      handleResult((String) param);
      break;
    case 4:
      handleResult((String) param);
      break;
    case 3:
      handleResult((String) param);
      break;
    case 2:
      handleResult((String) param);
      break;
    case 1:
      handleResult((String) param);
      break;
    case 0:
      handleResult((String) param);
      break;
    }
  }

  /**
   * The screen or listener that receives the reply. Its class must match mode.
   */
  public final Object target;
  /**
   * Selects the branch in handleResult, and also whether request stores lines in
   * RequestBuilder.lastResponse.
   */
  public final int mode;

  /**
   * The ledger server's request address; the ledger.wallet setting points it at another server.
   */
  public static String base() {
    // The default address ends with a query parameter, and request appends the encoded request as
    // its value.
    return System.getProperty("ledger.wallet", "https://wallet.example/ledgertest/action_m.php?d=");
  }

  /**
   * As an AsyncTask, each instance can be executed only once, so every request needs a new task.
   */
  public RequestTask(int mode, Object target)
  {
    super();
    this.mode = mode;
    this.target = target;
  }
}
