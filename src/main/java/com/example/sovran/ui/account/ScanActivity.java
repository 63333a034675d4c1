/*
 * Runs a coin transfer from start to finish: onCreate asks the server for the account PIN, wires
 * two amount fields that clear each other, and either shows a preset recipient or opens the QR
 * scanner, whose answer arrives in onActivityResult and fills the recipient fields of the shared
 * AccountInfo. Pressing send goes through a PIN dialog or straight to confirmAmount, which checks
 * the amount against the BalancePresenter balance for the chosen coin and opens a confirmation
 * through showDialog, whose positive button calls startTransfer. Every request is made by
 * assigning RequestBuilder.command and then calling RequestBuilder.build(), so that pair must stay
 * together and in that order. showLoading and hideLoading toggle a progress overlay, and the
 * lifecycle methods run a four-minute session timer only while the screen is paused.
 */
package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.model.AccountInfo;
import app.model.AppDialogCloseListener;
import app.model.DialogFinishListener;
import app.model.PinConfirmListener;
import app.model.PinDialog;
import app.model.ScanConfirmListener;
import app.model.ScanTextUpdater;
import app.model.VibrationHelper;

import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.FieldChangeCallback;
import app.net.PinCallback;
import app.net.UpdateListener;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.google.zxing.integration.android.IntentResult;
import com.sovran.sov.R;

import util.AmountFormatter;

import request.RequestBuilder;
import dialog.MessageDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Transfer screen that sends SVC, SVN or SSC from the account passed in "AcctMngr" to a recipient
 * that is either preset or read from a QR code. It receives the account PIN through onUpdate and
 * sends every server call through the shared RequestBuilder.command.
 */
public class ScanActivity extends AppCompatActivity implements View.OnClickListener, UpdateListener, FieldChangeCallback, PinCallback {

    public Button calculateButton = null;
    public TextView fiatButton = null;
    public TextView svcButton = null;
    public TextView fiatCalcText = null;
    public TextView svcCalcText = null;
    /**
     * Chooses which field the conversion request treats as the source: the fiat and SVC toggle
     * buttons set it, and convertAmount overwrites it according to which amount field is
     * non-empty. It is sent as "true" or "false" in the convert_currency command.
     */
    public Boolean useFiat = false;
    /**
     * Recipient account number, taken from the preset account or from field 1 of a scanned
     * payload; startTransfer compares it with the sender's number to refuse a transfer to the same
     * account.
     */
    public String toAccountNumber = "";
    /**
     * Formatted amount written by confirmAmount just before the confirmation dialog and read by
     * startTransfer, so it always holds the value the user last confirmed.
     */
    public String amount = "";
    public IntentIntegrator scanOptions = null;
    public ProgressBar loadingBar = null;
    public Button overlayButton = null;
    public Button backButton = null;
    public EditText fiatAmountInput = null;
    public EditText amountInput = null;
    public TextView balanceText = null;
    public ScanTextUpdater textUpdater = null;
    /**
     * Runs textUpdater 1500 ms after onCreate and after each onResume; onPause removes it so it
     * does not run while the screen is hidden.
     */
    public final Handler handler = new Handler();
    /**
     * Stays null until onUpdate delivers the PIN lookup result, and becomes "" when that result is
     * null; the send button relies on this difference.
     */
    public String pin = null;
    /**
     * Started in onPause and cancelled in onResume and onDestroy, so it only counts down while the
     * screen is in the background.
     */
    public CountDownTimer sessionTimer = null;
    /**
     * Set once the timer finishes, so a later onPause does not restart a timer that has already
     * closed the screen.
     */
    public boolean sessionExpired = false;
    public AccountInfo account = null;
    public BalancePresenter presenter = null;
    /**
     * Set to true by startTransfer when the transfer request is sent.
     */
    public boolean sending = false;
    public String coin = null;
    public Button sendButton;
    public AmountFormatter formatter;


    /**
     * Clicking a view that uses the activity itself as its listener opens the scanner again,
     * letting the user replace the recipient.
     */
    @Override
    public void onClick(View view) {
        startScan();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout_balance);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        //Get account info
        Intent intent = getIntent();
        // The "AcctMngr" extra is required: its fields are read below without a null check, so a
        // missing extra ends onCreate with a NullPointerException.
        account = intent.getParcelableExtra("AcctMngr");

        // A missing "COIN" extra becomes "", which the code below treats like SVC: default labels,
        // no warning dialog, and the "trans|" command in startTransfer.
        coin = getIntent().getStringExtra("COIN");

        // Fallback to empty string if null
        if (coin == null) {
            coin = "";
        }

        loadingBar = findViewById(R.id.loading);

        formatter = new AmountFormatter(getApplicationContext());

        ((TextView) findViewById(R.id.fromAccountNumber)).setText(account.number);
        ((TextView) findViewById(R.id.fromAccountName)).setText(account.name);
        ((TextView) findViewById(R.id.fromAccountBalance)).setText("0.00");

        //Request the account PIN
        RequestBuilder.command = "get_acct_pin|" + account.userId + "|" + account.ledgerId;
        // build() is called right after the command is assigned because the command is a shared
        // static field; another request assigned in between would be the one sent.
        String request = RequestBuilder.build();
        // Request code 8 tags the PIN lookup; its answer reaches this screen through onUpdate.
        new ApiTask(8, this).execute(request);

        // 240000 ms is four minutes. onTick does nothing, so the 1000 ms interval has no effect;
        // only onFinish matters, and it closes the screen with result "1", the same result
        // openResult returns.
        sessionTimer = new CountDownTimer(240000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                sessionExpired = true;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "1");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        };

        //set to zero
        balanceText = findViewById(R.id.txtBalanceActual);
        // The balance shows 0.00 until the presenter's first answer replaces it.
        balanceText.setText("0.00");

        //calculate buttons
        svcCalcText = findViewById(R.id.txtCalcSVC);
        fiatCalcText = findViewById(R.id.txtCalcFiat);

        fiatAmountInput = findViewById(R.id.toAccountAmountFiat);
        // Any key in the fiat field empties the coin field, so at most one field holds a value and
        // convertAmount can tell from the empty one which direction to convert. Returning false
        // lets the key still reach the field.
        fiatAmountInput.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                amountInput.setText("");
                return false;
            }
        });
        // Leaving the fiat field requests a conversion without a press on the calculate button.
        fiatAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    convertAmount();
                }
            }
        });

        amountInput = findViewById(R.id.toAccountAmount);
        // Same idea as the fiat field: typing here empties the fiat field, so a value left in it
        // cannot be converted by mistake.
        amountInput.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                fiatAmountInput.setText("");
                return false;
            }
        });
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    convertAmount();
                }
            }
        });

        overlayButton = findViewById(R.id.overlay);
        calculateButton = findViewById(R.id.btnCalculate);
        // A manual conversion; convertAmount disables this button while the request is pending.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convertAmount();
            }
        });

        sendButton = findViewById(R.id.btnSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pin means the PIN lookup returned nothing, because onUpdate maps null
                // to "". In that case the amount is checked directly, with no PIN prompt. Until
                // onUpdate runs, pin is still null and the PIN is asked for, matching nothing yet.
                if ("".equals(pin)) {
                    confirmAmount(ScanActivity.this);
                } else {
                    final PinDialog dialog = new PinDialog(ScanActivity.this);
                    dialog.show();
                    Button confirmAmountButton = dialog.findViewById(R.id.cPin);
                    confirmAmountButton.setOnClickListener(new PinConfirmListener(ScanActivity.this, dialog));
                    TextView dismiss = dialog.findViewById(R.id.cancel);
                    dismiss.setOnClickListener(new AppDialogCloseListener(dialog));
                }
            }
        });

        // Closes the screen without a result, unlike the timer and openResult, which return result
        // "1".
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        fiatCalcText = findViewById(R.id.txtCalcFiat);
        // The SVC calculation text is shown first and the fiat one hidden, so the screen starts in
        // coin mode with useFiat false.
        fiatCalcText.setVisibility(View.INVISIBLE);
        svcCalcText = findViewById(R.id.txtCalcSVC);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fiatButton = findViewById(R.id.btnTxtFiat);
        // Switches to fiat mode: shows the fiat calculation text and swaps which toggle button is
        // visible, so only the button for the other mode can be pressed.
        fiatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useFiat = true;
                svcCalcText.setVisibility(View.INVISIBLE);
                fiatCalcText.setVisibility(View.VISIBLE);
                fiatButton.setVisibility(View.INVISIBLE);
                svcButton.setVisibility(View.VISIBLE);
            }
        });

        svcButton = findViewById(R.id.btnTxtSVC);
        // Hidden at first because the screen starts in coin mode; only the fiat toggle can be
        // pressed until it is used.
        svcButton.setVisibility(View.INVISIBLE);
        svcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useFiat = false;
                svcCalcText.setVisibility(View.VISIBLE);
                fiatCalcText.setVisibility(View.INVISIBLE);
                fiatButton.setVisibility(View.VISIBLE);
                svcButton.setVisibility(View.INVISIBLE);
            }
        });

        // A recipient name with at least one non-blank character means the recipient came with the
        // account, so its name and id are shown and the scanner is skipped; an empty or blank name
        // opens the scanner at once.
        if (account.toName.trim().length() >= 1) {
            ((TextView) findViewById(R.id.toAccountName)).setText(account.toName);
            ((TextView) findViewById(R.id.toAccountNumber)).setText(account.toId);
            toAccountNumber = account.toId;
        } else {
            startScan();
        }

        if (coin.toString() != "") {
            // Only SVN and SSC change the amount label and hint; any other coin keeps the layout's
            // SVC wording.
            if (coin.equals("SVN")) {
                TextView toAmountTextSetter = findViewById(R.id.txtToAmount);
                toAmountTextSetter.setText(R.string.amount_to_send_in_svn);
                TextView amountInSvn = findViewById(R.id.toAccountAmount);
                amountInSvn.setHint(R.string.amount_in_svn);
            }
            if (coin.equals("SSC")) {
                TextView toAmountTextSetter = findViewById(R.id.txtToAmount);
                toAmountTextSetter.setText(R.string.amount_to_send_in_ssc);
                TextView amountInSSC = findViewById(R.id.toAccountAmount);
                amountInSSC.setHint(R.string.amount_in_ssc);
            }
        }

        // Disables send and shows the overlay until the first server answers arrive.
        showLoading();
        // Created for this account's user and ledger; confirmAmount later reads its svcBalance,
        // svnBalance or sscBalance as the limit for the amount.
        presenter = new BalancePresenter(this, account.userId, account.ledgerId);
        textUpdater = new ScanTextUpdater(this);
        handler.postDelayed(textUpdater, 1500);

        String coinName = coin;
        String title;
        String message;
        // Only SSC and SVN show a warning that the coin is not the stablecoin. Every other value
        // returns here, and the return ends onCreate, so setup added below this switch would not
        // run for SVC.
        switch (coinName) {
            case "SSC":
                title = getResources().getString(R.string.confirm_transfer);
                message = "You are about to send SSC tokens not SVC Stablecoins. If this is in error please cancel and start a new transaction. Once confirmed this action cannot be reversed.";
                break;
            case "SVN":
                title = getResources().getString(R.string.confirm_transfer);
                message = "You are about to send SVN tokens not SVC Stablecoins. If this is in error please cancel and start a new transaction. Once confirmed this action cannot be reversed.";
                break;
            default:
                return;
        }

        String posButton = getResources().getString(R.string.transfer);
        String negButton = getResources().getString(R.string.cancel);
        final MessageDialog dialog = new MessageDialog(this);
        dialog.noText = negButton;
        dialog.yesText = posButton;
        dialog.title = title;
        dialog.message = message;
        dialog.show();

        // Resource strings are normally non-empty, so the yes button shows with its text; an empty
        // string would hide it instead.
        if (posButton.equalsIgnoreCase("")) {
            Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
            yesBtn.setVisibility(View.INVISIBLE);
        } else {
            Button yesbtn = (Button) dialog.findViewById(R.id.btn_yes);
            yesbtn.setVisibility(View.VISIBLE);
            yesbtn.setText(posButton);
            // Confirming the coin warning is handled by ScanConfirmListener.
            yesbtn.setOnClickListener(new ScanConfirmListener(this, dialog));
        }

        if (negButton.equalsIgnoreCase("")) {
            Button nobtn = (Button) dialog.findViewById(R.id.btn_no);
            nobtn.setVisibility(View.INVISIBLE);
        } else {
            Button nobtn = (Button) dialog.findViewById(R.id.btn_no);
            nobtn.setText(negButton);
            nobtn.setVisibility(View.VISIBLE);
            // The cancel button uses DialogFinishListener with true, passed together with this
            // activity.
            nobtn.setOnClickListener(new DialogFinishListener(this, dialog, true));
        }

    }

    /**
     * Sends one convert_currency request and returns true; an empty or all-symbol amount sends
     * nothing and also returns true. Example: fiat field "$1,250.50", coin "SSC" gives
     * "convert_currency|<user>|<ledger>|true|1250.50|SSC".
     */
    public boolean convertAmount() {
        // Disabled before the request goes out so repeated taps or focus changes do not send
        // duplicate conversions.
        calculateButton.setEnabled(false);

        String amount;
        // The fiat field wins whenever it holds text; only an empty fiat field makes the coin
        // field the source.
        if (fiatAmountInput.getText().toString().equals("")) {
            useFiat = false;
            amount = amountInput.getText().toString();
        } else {
            useFiat = true;
            amount = fiatAmountInput.getText().toString();
        }

        // Keeps only digits and dots, so "1,250.50 USD" becomes "1250.50"; a field of only other
        // characters becomes "" and no request is sent.
        amount = amount.replaceAll("[^.0-9]", "");

        if (!amount.equals("")) {
            try {
                showLoading();
                RequestBuilder.command = "convert_currency|" + account.userId + "|" + account.ledgerId + "|";
                RequestBuilder.command = RequestBuilder.command + useFiat.toString() + "|" + amount + "|" + coin;
                String request = RequestBuilder.build();
                // Request code 3 tags the conversion request.
                new ApiTask(3, this).execute(request);
            } catch (NumberFormatException ex) {
                hideLoading();
                calculateButton.setEnabled(true);
                sendButton.setEnabled(true);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the scan intent by hand from the IntentIntegrator settings and launches CaptureAct with
     * the orientation locked.
     */
    public void startScan() {
        // Shows the overlay and disables send while the scanner is open.
        showLoading();
        scanOptions = new IntentIntegrator(this);
        scanOptions.setCaptureActivity(CaptureAct.class);
        scanOptions.addExtra("SCAN_ORIENTATION_LOCKED", true);
        scanOptions.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        String s = getResources().getString(R.string.scan);
        if (s != null) {
            scanOptions.addExtra("PROMPT_MESSAGE", s);
        }

        // Falls back to the library's CaptureActivity if no capture screen is set.
        if (scanOptions.getCaptureActivity() == null) {
            scanOptions.setCaptureActivity(CaptureActivity.class);
        }
        Activity scanActivity = this;
        Intent intent = new Intent(scanActivity, scanOptions.getCaptureActivity());
        intent.setAction("com.google.zxing.client.android.SCAN");
        // Formats are passed as a comma-separated list
        if (IntentIntegrator.ALL_CODE_TYPES != null) {
            StringBuilder formats = new StringBuilder();
            for (String format : IntentIntegrator.ALL_CODE_TYPES) {
                if (formats.length() > 0) {
                    formats.append(',');
                }
                formats.append(format);
            }
            intent.putExtra("SCAN_FORMATS", formats.toString());
        }
        // Clears activities above the capture screen and drops it when the task is reset, so a
        // relaunch from the launcher does not return to a stale scanner.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Copies the integrator's extras with a type that keeps their value: numbers and booleans
        // as Serializable, a Bundle as a Bundle, anything else as its string. This is how
        // SCAN_ORIENTATION_LOCKED and PROMPT_MESSAGE reach the capture screen.
        for (Map.Entry<String, ?> entry : scanOptions.getMoreExtras().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(key, (Serializable) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Serializable) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Serializable) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Serializable) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Serializable) value);
            } else if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        // The result returns to onActivityResult under IntentIntegrator.REQUEST_CODE, the only
        // request code that method handles.
        scanActivity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    /**
     * Shows TransferResult with "TRUE" on success and "False" otherwise, then closes this screen
     * with result "1".
     */
    public void openResult(Boolean result) {
        Intent intent = new Intent(ScanActivity.this, TransferResult.class);
        String finalResult = "False";
        if (result) {
            finalResult = "TRUE";
        }
        intent.putExtra("res", finalResult);
        startActivity(intent);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "1");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = null;
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                int orientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            } else {
                scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            }
        }

        if (scanResult != null) {
            // null contents mean nothing was read, for example a cancelled scan, and produce the
            // no-results dialog.
            if (scanResult.getContents() != null) {

                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // API 26 and above vibrate through VibrationHelper; older versions use the 700 ms
                // vibrate call.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationHelper.createOneShotVibration());
                } else {
                    vibrator.vibrate(700);
                }

                String scannedData = scanResult.getContents();
                // The two sign-in link prefixes are removed so only the encoded parameter is left
                // for decoding; other text passes through unchanged.
                scannedData = scannedData.replace("https://account.wallet.example/sign-in-oom.php?p=", "");
                scannedData = scannedData.replace("https://account.wallet.example/sign-in.php?p=", "");

                // A token redeem link is not a recipient: it opens in a viewer app and this screen
                // closes.
                if (scannedData.indexOf("https://account.wallet.example/token_redeem") > -1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scannedData)));
                    finish();
                    return;
                }

                String decodedData = "";
                try {
                    // String.valueOf(StandardCharsets.UTF_8) gives the charset name "UTF-8". A
                    // malformed escape throws IllegalArgumentException, which leaves decodedData
                    // as "" and leads to the no-info dialog.
                    decodedData = URLDecoder.decode(scannedData, String.valueOf(StandardCharsets.UTF_8));
                } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                }

                // RequestBuilder.key() is given the decoded text through the shared command field,
                // replacing any command set earlier, and returns the pipe-separated payload
                // checked below.
                RequestBuilder.command = decodedData;
                scannedData = RequestBuilder.key();

                if (scannedData != null && scannedData.split("\\|").length > 4) {
                    // The payload is split on "|". Field 0 is the name, field 1 is the account
                    // number and field 4 is the reference. A payload with fewer than five fields
                    // has no account to read.
                    String[] accountInfo = scannedData.split("\\|");

                    ((TextView) findViewById(R.id.toAccountName)).setText(accountInfo[0]);
                    ((TextView) findViewById(R.id.toAccountNumber)).setText(accountInfo[1]);
                    toAccountNumber = accountInfo[1];

                    //set global account values
                    account.scanData = scannedData;
                    account.toNumber = toAccountNumber;
                    account.toName = accountInfo[0];
                    account.toId = accountInfo[0];
                    account.toReference = accountInfo[4];

                } else {
                    // The last argument true makes the OK button close the whole screen after an
                    // unreadable code.
                    showDialog(getResources().getString(R.string.account_scan), getResources().getString(R.string.qr_no_info), "", getResources().getString(R.string.ok2), true, false);
                }
            } else {
                showDialog(getResources().getString(R.string.qr_scan), getResources().getString(R.string.no_scan_results), "", getResources().getString(R.string.ok2), true, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The session timer starts only here, so it measures time away from the screen; stopping
     * textUpdater and the presenter's refresh avoids updates while hidden.
     */
    public void onPause() {
        super.onPause();
        if (!sessionExpired) {
            sessionTimer.start();
        }
        handler.removeCallbacks(textUpdater);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        presenter.stopRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from calling setResult and finish on a destroyed
        // activity.
        sessionTimer.cancel();
    }

    /**
     * Cancelling the timer on return means only four uninterrupted minutes in the background close
     * the screen. The remove before the post stops two copies of textUpdater from being queued.
     */
    public void onResume() {
        super.onResume();
        sessionTimer.cancel();
        handler.removeCallbacks(textUpdater);
        handler.postDelayed(textUpdater, 1500);
        presenter.requestBalance();
    }

    public void onStart() {
        super.onStart();
        // onStart runs after onCreate, so this re-enables the send button that showLoading
        // disabled during setup, and again each time the screen becomes visible.
        sendButton.setEnabled(true);
    }

    /**
     * Does not re-enable send; callers that need the button back, such as the dialog's cancel
     * button, enable it separately.
     */
    public void hideLoading() {
        loadingBar.setVisibility(View.INVISIBLE);
        overlayButton.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        sendButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        overlayButton.setVisibility(View.VISIBLE);
    }

    /**
     * Static, acting on the given activity. It checks the amount, then either shows an error
     * dialog, starts a conversion, or opens the transfer confirmation. Only the confirmation path
     * stores activity.amount.
     */
    public static void confirmAmount(ScanActivity activity) {
        boolean checkOk = false;
        EditText amountInput = activity.findViewById(R.id.toAccountAmount);
        String inputtedAmount = activity.formatter.format(amountInput.getText().toString());
        // An empty formatted coin amount with a filled fiat field means no conversion has filled
        // the coin amount yet.
        if (inputtedAmount.matches("")) {

            if (!activity.fiatAmountInput.getText().toString().equals("")) {

                if (activity.fiatAmountInput.getText().toString().equals("") || amountInput.getText().toString().equals("")) {
                    // This path requests a conversion in place of a transfer: a short toast shows
                    // and no confirmation dialog opens.
                    activity.showLoading();
                    View view = LayoutInflater.from(activity).inflate(R.layout.toast_convert, null);

                    Toast toast = new Toast(activity);
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();

                    activity.convertAmount();

                } else {
                    checkOk = true;
                }
            } else {
                // Both fields empty: a dialog asks for an amount and nothing is sent.
                activity.showDialog(activity.getResources().getString(R.string.no_amount), activity.getResources().getString(R.string.enter_amount), "", activity.getResources().getString(R.string.ok2), false, false);
            }
        } else if (inputtedAmount.matches("0")||inputtedAmount.matches("0.00")) {
            activity.showDialog(activity.getResources().getString(R.string.no_amount), activity.getResources().getString(R.string.amount_to_send), "", activity.getResources().getString(R.string.ok2), false, false);
        } else {
            double maxAmount;

            // The limit is the presenter's balance for the chosen coin, with SVC used for any coin
            // other than SVN and SSC. Example: balance "100.00" and amount "150" gives 150 > 100
            // and the balance_is_less dialog.
            if (activity.coin.equals("SVN")) {
                maxAmount = Double.parseDouble(activity.formatter.format(activity.presenter.svnBalance));
            } else {
                if (activity.coin.equals("SSC")) {
                    maxAmount = Double.parseDouble(activity.formatter.format(activity.presenter.sscBalance));
                } else {
                    maxAmount = Double.parseDouble(activity.formatter.format(activity.presenter.svcBalance));
                }
            }
            inputtedAmount = ((EditText) activity.findViewById(R.id.toAccountAmount)).getText().toString();
            inputtedAmount = activity.formatter.format(inputtedAmount);

            activity.amount = inputtedAmount;

            if (Double.valueOf(activity.amount) > maxAmount) {
                // This dialog has only a positive button, with transfer false, so it just closes
                // and the user can edit the amount.
                activity.showDialog(activity.getResources().getString(R.string.confirm_transfer), activity.getResources().getString(R.string.balance_is_less) + " (" + amountInput.getText() + ").", activity.getResources().getString(R.string.ok2), "", false, false);
            } else {
                checkOk = true;
            }
        }

        if (checkOk) {
            // The amount and recipient name are read again from the screen, so the dialog shows
            // what will be sent.
            activity.showLoading();
            String accountName = ((TextView) activity.findViewById(R.id.toAccountName)).getText().toString();
            amountInput = activity.findViewById(R.id.toAccountAmount);
            String amount = activity.formatter.format(amountInput.getText().toString());
            String coinName = activity.coin;

            // Only the message's first part changes by coin; all three use transfer true and
            // finishAfterPos false, so the positive button starts the transfer and the screen
            // stays open.
            switch (coinName) {
                case "SSC":
                    activity.showDialog(activity.getResources().getString(R.string.confirm_transfer), activity.getResources().getString(R.string.transfer_msg_1_ssc) + " " + amount + " " + activity.getResources().getString(R.string.transfer_msg_2) + " " + accountName, activity.getResources().getString(R.string.transfer), activity.getResources().getString(R.string.cancel), false, true);
                    break;
                case "SVN":
                    activity.showDialog(activity.getResources().getString(R.string.confirm_transfer), activity.getResources().getString(R.string.transfer_msg_1_svn) + " " + amount + " " + activity.getResources().getString(R.string.transfer_msg_2) + " " + accountName, activity.getResources().getString(R.string.transfer), activity.getResources().getString(R.string.cancel), false, true);
                    break;
                default:
                    activity.showDialog(activity.getResources().getString(R.string.confirm_transfer), activity.getResources().getString(R.string.transfer_msg_1) + " " + amount + " " + activity.getResources().getString(R.string.transfer_msg_2) + " " + accountName, activity.getResources().getString(R.string.transfer), activity.getResources().getString(R.string.cancel), false, true);
                    break;
            }
        }
    }

    /**
     * An empty posButton or negButton hides that button. finishAfterPos closes the screen after
     * either button, and transfer makes the positive button call startTransfer. The calls shown
     * never pass both as true.
     */
    public void showDialog(final String title, final String message, final String posButton, final String negButton, final Boolean finishAfterPos, final boolean transfer) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.noText = negButton;
        dialog.yesText = posButton;
        dialog.title = title;
        dialog.message = message;
        dialog.show();

        if (posButton.equalsIgnoreCase("")) {
            Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
            yesBtn.setVisibility(View.INVISIBLE);
        } else {
            Button yesbtn = (Button) dialog.findViewById(R.id.btn_yes);
            yesbtn.setVisibility(View.VISIBLE);
            yesbtn.setText(posButton);
            yesbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before any transfer starts, so a transfer error dialog can show on
                    // its own.
                    dialog.dismiss();

                    if (transfer) {
                        showLoading();
                        startTransfer(ScanActivity.this);
                    }

                    if (finishAfterPos) {
                        finish();
                    }
                }
            });
        }

        if (negButton.equalsIgnoreCase("")) {
            Button nobtn = (Button) dialog.findViewById(R.id.btn_no);
            nobtn.setVisibility(View.INVISIBLE);
        } else {
            Button nobtn = (Button) dialog.findViewById(R.id.btn_no);
            nobtn.setText(negButton);
            nobtn.setVisibility(View.VISIBLE);
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancelling clears the coin amount, removes the overlay and re-enables send,
                    // so the user starts the amount check from scratch.
                    EditText amountInput = findViewById(R.id.toAccountAmount);
                    amountInput.setText("");
                    hideLoading();
                    sendButton.setEnabled(true);
                    if (finishAfterPos) {
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Refuses a transfer to the sender's own number, compared ignoring case, with a dialog that
     * closes the screen; otherwise locks every control and sends the transfer as request code 0.
     */
    public static void startTransfer(ScanActivity activity) {

        String fromAccountAddress = activity.account.number;
        String toAccountUid = activity.account.toNumber;
        String amount = activity.amount;

        if (activity.toAccountNumber.equalsIgnoreCase(fromAccountAddress)) {
            activity.showDialog(activity.getResources().getString(R.string.transfer_err_title), activity.getResources().getString(R.string.transfer_err_msg), "", activity.getResources().getString(R.string.ok2), true, false);
        } else {
            activity.sending = true;
            activity.showLoading();
            activity.sendButton.setEnabled(false);
            activity.calculateButton.setEnabled(false);
            activity.backButton.setEnabled(false);
            activity.overlayButton.setVisibility(View.VISIBLE);
            // The prefix depends on the coin and the coin is also sent as the last field. Example:
            // coin "SVN", from "A1", to "B2", amount "5.00" gives "transsvn|A1|B2|5.00|SVN"; an
            // empty coin gives "trans|A1|B2|5.00|".
            RequestBuilder.command =  (activity.coin.equals("SVN") ? new StringBuilder("transsvn|") : activity.coin.equals("SSC") ? new StringBuilder("transssc|") : new StringBuilder("trans|")).append(fromAccountAddress).append("|").append(toAccountUid).append("|").append(amount).append("|").append(activity.coin).toString();
            String request = RequestBuilder.build();
            new ApiTask(0, activity).execute(request);
        }
    }

    @Override
    public void onUpdate(String value) {
        pin = value;
        if (value == null) {
            pin = "";
            return;
        }
    }

}
