/*
 * Drives the login screen: it validates the username and password as they are typed, checks the
 * network, and shows a saved username read from private storage. It sends requests to a server
 * through background tasks that call back into this activity. Each request is formed by assigning
 * RequestBuilder.command and then calling build(). The assignment must come right before the build
 * it feeds, because the same static field is also used to hash the password. A successful login
 * reply leads to a two-factor status check. That check either opens the main screen directly or
 * first asks for a six-character code. State between these steps is kept in the username, password
 * and lastResponse fields.
 */
package com.example.sovran.ui.login;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.example.sovran.Keys;
import com.example.sovran.ui.ResetPassword;
import com.example.sovran.ui.account.Signup;
import com.example.sovran.ui.account.SovnetMain;
import com.sovran.sov.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import app.model.PinDialog;
import app.model.TwoFAPopupDialog;
import app.model.VibrationHelper;

import app.net.ApiTask;
import app.net.DialogCallback;
import app.net.LineListener;
import app.net.PinResultListener;
import app.net.ActionTask;
import app.net.RequestTask;
import app.net.ResponseListener;
import app.net.ResultCallback;
import app.net.StatusListener2;

import data.Result;
import model.LoginPayload;
import request.RequestBuilder;
import dialog.MessageDialog;
import viewmodel.LoginFormState;
import viewmodel.LoginResult;
import viewmodel.LoginViewModel;
import viewmodel.LoginViewModelFactory;
import viewmodel.PinSubmitListener;

/**
 * The activity passes itself as the listener to every background task, so the callbacks below run
 * the later steps of the login flow.
 */
public class LoginActivity extends AppCompatActivity implements
        ResponseListener,
        StatusListener2,
        ResultCallback,
        LineListener,
        DialogCallback,
        PinResultListener
{
    public LoginViewModel viewModel;
    /**
     * Filled when the login button sends a request. Read again by later steps that build the
     * two-factor requests and the extras for the main screen.
     */
    public String username = "";
    public String password = "";
    /**
     * The most recent reply given to onResult. openMainScreen extends it before handing it on.
     */
    public String lastResponse = "";
    public ProgressBar progressBar = null;
    public Button loginButton = null;
    public Button overlayButton = null;
    public TextView showPasswordToggle = null;
    public EditText usernameInput = null;


    /**
     * Gates the login button: while false, pressing it shows a download prompt instead of sending
     * credentials.
     */
    public boolean versionChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        RequestBuilder.build().replace("\n", "");
        // The version request goes out as soon as the screen is created, before any view is wired
        // up.
        RequestBuilder.command = "get_app_ver";

        String request = RequestBuilder.build();
        new RequestTask(10, this).execute(request);

        LoginViewModelFactory loginViewModelFactory = new LoginViewModelFactory();
        viewModel = new ViewModelProvider(getViewModelStore(), loginViewModelFactory).get(LoginViewModel.class);

        overlayButton = findViewById(R.id.overlay);
        usernameInput = findViewById(R.id.username);
        final EditText passwordInput = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        Button pinButton = findViewById(R.id.loginPIN);

        pinButton.setOnClickListener(view -> {
            String username = usernameInput.getText().toString();
            if(username.equals("")) return;

            PinDialog pinDialog = new PinDialog(LoginActivity.this);
            pinDialog.show();

            Button cPinButton = pinDialog.findViewById(R.id.cPin);
            cPinButton.setOnClickListener(new PinSubmitListener(LoginActivity.this, pinDialog));
        });


        progressBar = findViewById(R.id.loading);

        // Mirrors the validation state onto the views. The login button is enabled only while the
        // form is valid, and an error text is set only for a field that has one.
        viewModel.formState.observe(this, new Observer<LoginFormState>() {
            @Override
            public void onChanged(LoginFormState loginFormState) {
                if (loginFormState == null) {
                    return;
                }
                loginButton.setEnabled(loginFormState.isDataValid);
                if (loginFormState.usernameError != null) {
                    usernameInput.setError(getString(loginFormState.usernameError));
                }
                if (loginFormState.passwordError != null) {
                    passwordInput.setError(getString(loginFormState.passwordError));
                }
            }
        });

        viewModel.loginResult.observe(this, new LoginResultObserver());

        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            // Runs after each edit of either field and recomputes the whole form state from both
            // current texts, not only the field that changed.
            @Override
            public void afterTextChanged(Editable s) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                boolean usernameValid;
                if (username == null) {
                    usernameValid = false;
                } else {
                    // A username containing "@" must match the full email pattern, and any other
                    // username only needs a non-blank value. For example, "bob" passes, while
                    // "bob@" fails the email pattern.
                    usernameValid = username.contains("@")
                            ? Patterns.EMAIL_ADDRESS.matcher(username).matches()
                            : !username.trim().isEmpty();
                }
                LoginFormState formState;
                // Only one error is reported at a time, and a username error wins over a password
                // error.
                if (!usernameValid) {
                    formState = new LoginFormState(R.string.invalid_username, null);
                } else if (password == null || password.trim().length() <= 5) {
                    formState = new LoginFormState(null, R.string.invalid_password);
                } else {
                    formState = new LoginFormState();
                }
                viewModel.formState.setValue(formState);
            }
        };
        usernameInput.addTextChangedListener(afterTextChangedListener);
        passwordInput.addTextChangedListener(afterTextChangedListener);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Pressing the keyboard action on the password field posts a LoginResult to the view
            // model. It returns false so the keyboard's default action still runs.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                usernameInput.getText().toString();
                passwordInput.getText().toString();
                Result result;
                try {
                    UUID.randomUUID().toString();
                    LoginPayload payload = new LoginPayload();
                    result = new Result.Success<>(payload);
                } catch (Exception e) {
                    result = new Result.Error(new IOException("Error logging in", e));
                }
                if (result instanceof Result.Success) {
                    viewModel.loginResult.setValue(new LoginResult(0));
                } else {
                    viewModel.loginResult.setValue(new LoginResult());
                }
                return false;
            }
        });

        showPasswordToggle = findViewById(R.id.showPassword);
        showPasswordToggle.setOnClickListener(view -> {
            // The current mode is read from the label text itself, so the label must match the
            // show_password string exactly for the toggle to reveal the password.
            if(showPasswordToggle.getText().toString().equals(getString(R.string.show_password))) {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPasswordToggle.setText(R.string.hide_password);
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPasswordToggle.setText(R.string.show_password);
            }
        });

        TextView signup = findViewById(R.id.signup);
        signup.setOnClickListener(view -> {
            Intent signupScreen = new Intent(LoginActivity.this, Signup.class);
            startActivity(signupScreen);
        });

        TextView forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(view -> {
            Intent resetScreen = new Intent(LoginActivity.this, ResetPassword.class);
            startActivity(resetScreen);
        });

        loginButton.setOnClickListener(view -> {
            showLoading();

            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();

            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // hideSoftInputFromWindow needs a window token. When nothing has focus, a new
            // unattached View stands in.
            View view1 = getCurrentFocus();
            if (view1 == null) {
                view1 = new View(this);
            }
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);

            if (versionChecked) {
                this.username = username;
                this.password = password;
                showLoading();
                // Credentials travel as one pipe-separated command, so a "|" inside the username
                // or password would add extra fields.
                RequestBuilder.command = "login|" + username + "|" + password;
                String loginRequest = RequestBuilder.build();
                // The reply is handled by the callbacks below, starting with onResult.
                new ActionTask(this, 0).execute(loginRequest);

            } else {
                showMessageDialog("Login", "Please download the new version before logging in.", "OK", "", true);
            }

        });

        System.loadLibrary("keys");
        Keys.buildKey();
        getSupportActionBar().hide();

        String message = getString(R.string.requres_network);
        String title = getString(R.string.no_network);
        String okText = getString(R.string.ok2);
        String cancelText = getString(R.string.exit);

        // Mobile data is checked first, and Wi-Fi only if mobile is not connected. Either one
        // being connected counts as online.
        boolean isConnected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_MOBILE);
            isConnected = activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
            if (!isConnected) {
                activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);
                isConnected = activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
            }
            if(!isConnected) {
                showMessageDialog(title, message, okText, cancelText, false);
                usernameInput.setText(readSavedFile(this));
            }
        } catch(Exception e) {
            showMessageDialog(title, message, okText, cancelText, false);
            usernameInput.setText(readSavedFile(this));
        }
        usernameInput.setText(readSavedFile(this));
    }

    /**
     * Shows the progress bar and overlay and disables login, so a second request cannot be started
     * while one is pending.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        overlayButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showLoading. It runs on each reply path that ends the wait, and on the invalid-PIN
     * path.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        loginButton.setEnabled(true);
        overlayButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refreshes the username from the saved file whenever the user comes back to this screen.
        usernameInput.setText(readSavedFile(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the transition animation with the platform's slide-in-left and slide-out-right
        // pair.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Handles a PIN login reply. A reply with more than four pipe-separated fields carries a
     * password at index 4. For example, "a|b|c|bob|x" splits into 5 parts, so "x" is taken. That
     * value goes through RequestBuilder.key(), and the result becomes the stored password. The
     * same reply then goes on to onResult, which reads the username from index 3.
     */
    public void loginWithPin(String response) throws InterruptedException {
        String[] parts = response.split("\\|");

        if(parts.length > 4) {
            this.password = parts[4];
            RequestBuilder.command = password;
            String u = RequestBuilder.key();
            password = u;
            onResult(response);
        } else {
            hideLoading();
            showMessageDialog("PIN Login", "Invalid PIN", "OK", "", false);
        }
    }

    /**
     * Shows the two-factor dialog. The confirm button sends the typed code, the new-code button
     * asks the server to send another code, and the cancel button only closes the dialog.
     */
    public void showPinDialog(){
        TwoFAPopupDialog dialog = new TwoFAPopupDialog(this);
        dialog.show();

        Button cPinButton = dialog.findViewById(R.id.cPin);
        cPinButton.setOnClickListener(view -> {
            Dialog pinDialog = dialog;
            EditText twoFAPinInput = pinDialog.findViewById(R.id.Pincode);
            // Only exactly six characters are accepted; the empty check is already covered by the
            // length test. A wrong length clears the input, shakes the button and vibrates instead
            // of sending anything.
            if (twoFAPinInput.getText().toString().equals("") || twoFAPinInput.getText().toString().length() != 6) {
                twoFAPinInput.setText("");
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
                Button button = pinDialog.findViewById(R.id.cPin);
                button.startAnimation(anim);

                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    v.vibrate(((VibrationHelper) null).createOneShotVibration());
                } else {
                    // Deprecated in API 26
                    v.vibrate(100);
                }
            } else {
                showLoading();
                String pin = twoFAPinInput.getText().toString();
                // The password is hashed by first building with it as the command, and newlines
                // are removed so the hash fits inside a single pipe-separated field.
                RequestBuilder.command = password;
                String passwordHashed = RequestBuilder.build().replace("\n", "");
                RequestBuilder.command = "2fa_compare|" + username + "|" +
                        passwordHashed.replace("\n","") + "|" +
                        pin.toUpperCase();
                String request = RequestBuilder.build();
                new RequestTask(1, this).execute(request);

                twoFAPinInput.setText("");
                pinDialog.dismiss();
            }

        });
        Button cNewButton = dialog.findViewById(R.id.cNew);
        cNewButton.setOnClickListener(view -> requestTwoFactor());
        TextView cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelDialogListener(dialog));

    }

    /**
     * Asks the server to issue a new two-factor code. It uses the same password hashing as the
     * compare request, and sends it with task id 11.
     */
    public void requestTwoFactor() {
        RequestBuilder.command = password;
        String hash = RequestBuilder.build().replace("\n", "");
        RequestBuilder.command =  "2fa_request|" + username + "|" + hash;
        String requestData = RequestBuilder.build();
        new RequestTask(11, this).execute(requestData);
    }

    /**
     * Hands over to the main screen by adding the username and password as two more pipe fields
     * after the last reply. finish() removes the login screen from the back stack.
     */
    public void openMainScreen() {
        Intent mainScreen = new Intent(this, SovnetMain.class);
        lastResponse = lastResponse + "|" + username + "|" + password;
        mainScreen.putExtra("result", lastResponse);
        startActivity(mainScreen);
        finish();
    }

    /**
     * Returns the saved username from the app-private file sov.txt. Lines are joined, and then
     * every newline, tab and space is stripped, so a file holding "  bob\n" yields "bob". A
     * missing or unreadable file is logged and gives an empty string.
     */
    public static String readSavedFile(Context ctx) {
        String ret = "";

        try {
            InputStream inputStream = ctx.openFileInput("sov.txt");

            if ( inputStream != null ) {
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String receiveString = "";
                StringBuilder sb = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // Prefixing each line with "\n" adds a leading newline, which the final
                    // replaceAll removes anyway.
                    sb.append ( "\n" ).append ( receiveString );
                }

                inputStream.close();
                ret = sb.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }


        return ret.replaceAll("[\\n\\t ]", "");
    }


    @Override
    public void onResult(String response) {
        String msg = this.getString(R.string.incorrect_u_p);
        String okText = this.getString(R.string.retry);
        String cancelText = this.getString(R.string.exit2);
        String loginTitle = getString(R.string.login_title);
        lastResponse = response;
        hideLoading();

        if (response.indexOf("|") > -1) {
            String[] parts = response.split("\\|");
            // A success reply must split into at least four fields, because the username is taken
            // from index 3 and overrides what was typed.
            username = parts[3];
            RequestBuilder.command = password;
            String hashed = RequestBuilder.build().replace("\n", "");
            RequestBuilder.command = "2fa_get_status|" + username + "|" + hashed;
            String request = RequestBuilder.build();
            // The status reply comes back through onLine, which picks between the main screen and
            // the code dialog.
            ApiTask apiTask = new ApiTask(7, this);
            apiTask.execute(request);
        } else {
            String errorMessage = "";
            // full_lockdown is the starting id, so the "4" and "LOCKDOWN" cases fall back to it
            // without setting their own.
            int id = R.string.full_lockdown;
            switch (response) {
                case "":
                    id = R.string.incorrect_u_p;
                    errorMessage = getString(id);
                    break;
                case "0":
                    id = R.string.disabled;
                    errorMessage = getString(id);
                    break;
                case "1":
                    id = R.string.pending;
                    errorMessage = getString(id);
                    break;
                case "2":
                    id = R.string.locked;
                    errorMessage = getString(id);
                    break;
                case "3":
                    id = R.string.noaccount;
                    errorMessage = getString(id);
                    break;
                case "4":
                case "LOCKDOWN":
                    errorMessage = getString(id);
                    break;
                default:
                    // Unknown codes are shown raw with a "0x" prefix; for example, a reply of "7"
                    // displays "0x7".
                    errorMessage = "0x" + response;
                    break;
            }

            showMessageDialog(loginTitle, errorMessage, okText, cancelText, false);
            // After an error, the typed username is replaced by the saved one.
            usernameInput.setText(readSavedFile(this));
        }

        loginButton.setEnabled(true);

    }

    /**
     * Builds and shows a message dialog. The yes button always clears the password field. With
     * isVersionCheck it also opens the store listing for this package, and finish() runs in the
     * finally block whether the store opens or not.
     */
    public void showMessageDialog(String title, String message, String okText, String cancelText, boolean isVersionCheck) {

        MessageDialog dialog = new MessageDialog(LoginActivity.this);
        dialog.noText = cancelText;
        dialog.yesText = okText;
        dialog.title = title;
        dialog.message = message;
        dialog.show();

        Button yesButton = dialog.findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(view -> {
            EditText passwordText = findViewById(R.id.password);
            passwordText.setText("");

            dialog.dismiss();
            if (isVersionCheck) {

                    final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                } finally {
                    finish();
                }
            }

        });

        // An empty cancelText means no handler is attached to the no button. A non-empty one makes
        // that button end the whole process.
        if (!cancelText.isEmpty()) {
            Button noButton = dialog.findViewById(R.id.btn_no);
            noButton.setOnClickListener(view -> {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                finishAffinity();
            });
        }
    }

    @Override
    public void onLine(String line) {
        String value = line.trim();
        if (value.equals("0")) {
            openMainScreen();
        } else if (value.equals("1")) {
            // The code request is sent before the dialog opens, so a code is already on its way
            // when the user sees the input.
            requestTwoFactor();
            showPinDialog();
        } else if (value.equals("9")) {
            String msg = getString(R.string.incorrect_u_p);
            String okText = getString(R.string.retry);

            String cancelText = getString(R.string.exit2);
            String title = getString(R.string.login_title);

            showMessageDialog(title, msg, okText, cancelText, false);
            usernameInput.setText(readSavedFile(this));
        }
    }
}
