/*
 * Runs the account sign-up screen: it checks seven text fields in a fixed order when the sign-up
 * button is clicked, then sends their values as one bar-joined command through RequestBuilder and
 * ActionTask. The activity passes itself to ActionTask as a ResultCallback, and onResult reads the
 * bar-separated reply to open the payment page and a welcome dialog, report a duplicate, or clear
 * the form. showMessageDialog builds every pop-up, and its OK button can lead to LoginActivity
 * with the entered e-mail. A test button feeds a fixed success reply straight to openPaymentPage,
 * and SymbolFilter keeps digits and many symbols out of the name fields.
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.net.ActionTask;
import app.net.ResultCallback;

import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import request.RequestBuilder;
import dialog.MessageDialog;
import mail.EmailValidator;
import mail.InvalidEmailException;

public class Signup extends AppCompatActivity implements ResultCallback {

    /**
     * One filter instance serves both name fields; it keeps no per-field state, so sharing it is
     * enough.
     */
    public static final SymbolFilter symbolFilter = new SymbolFilter();
    /**
     * The view fields stay null until onCreate binds them, so the click handlers and onResult rely
     * on onCreate having run first.
     */
    public EditText firstName = null;
    public EditText lastName = null;
    public EditText email = null;
    public EditText mobile = null;
    public EditText password = null;
    public EditText confirmPassword = null;
    public EditText referral = null;
    public ProgressBar progressBar = null;

    /**
     * Handles the server reply. A reply containing a bar is split on it. If the first field is
     * SUCCESS in any letter case, the payment page opens and a welcome dialog is prepared whose OK
     * leads to login. Otherwise only a second field of "0" gets the duplicate dialog, and other
     * codes show nothing. A reply without a bar shows the general problem dialog and empties every
     * field except referral.
     */
    @Override
    public final void onResult(String result){
        // The request is over whatever the reply says, so the spinner is hidden first.
        progressBar.setVisibility(View.INVISIBLE);
        String title = "";
        String body = "";
        String ok = "";
        Boolean toLogin = false;
        boolean inError = false;
        if (result.contains("|")){
            String[] result_array = result.split("\\|");
            if (result_array[0].equalsIgnoreCase("SUCCESS")) {
                // Navigate to payment page
                openPaymentPage(result);
                title = getString(R.string.signup_welcome_title);
                body = getString(R.string.signup_welcome_text);
                ok = getString(R.string.ok2);
                toLogin = true;
                // Set for the success case as well as the duplicate case; here it only means a
                // dialog was prepared and must be shown below.
                inError = true;
            } else {
                // The second field carries the failure code; only code 0 is handled.
                if (result_array[1].equals("0")) {
                    // Create account error - duplicate phone/email
                    title = getString(R.string.signup_title);
                    body = getString(R.string.signup_dup_phone_email);
                    ok = getString(R.string.ok2);
                    inError = true;
                }
            }
        } else {
            // Create account Error - something wrong
            showMessageDialog(getString(R.string.signup_title), getString(R.string.signup_problem),
                    getString(R.string.ok2), "", false);
            // Clear the fields
            firstName.setText("");
            // Focus goes back to the first field so the user can start the form again from the
            // top.
            firstName.requestFocus();
            lastName.setText("");
            email.setText("");
            mobile.setText("");
            password.setText("");
            confirmPassword.setText("");
        }
        // Showing the dialog after the branch lets the success and duplicate cases share one call;
        // the no-bar case has already shown its own dialog.
        if (inError) {
            showMessageDialog(title, body, ok, "", toLogin);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.signup);

        ActionBar actionBar = getSupportActionBar();
        // Some themes give no action bar, hence the null check.
        if (null != actionBar) actionBar.hide();

        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);
        referral = findViewById(R.id.referral);
        progressBar = findViewById(R.id.loading);

        getApplicationContext();

        Button btn_setup = findViewById(R.id.signup);
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                // When nothing has focus, a new, unattached view is made so
                // hideSoftInputFromWindow still gets a view to take a token from.
                View focusedView = getCurrentFocus();
                if (null == focusedView)
                    focusedView = new View(Signup.this);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                // The spinner shows from here on, so every failed check below hides it again
                // before returning.
                progressBar.setVisibility(View.VISIBLE);
                // Checks run in screen order and stop at the first failure, so the user sees one
                // message at a time.
                if (firstName.getText().toString().isEmpty()) {
                    showError(getString(R.string.signup_fname_required));
                    firstName.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                if (lastName.getText().toString().isEmpty()){
                    showError(getString(R.string.signup_lname_required));
                    lastName.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                if (email.getText().toString().isEmpty()){
                    showError(getString(R.string.signup_email_required));
                    email.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                if (mobile.getText().toString().isEmpty()){
                    showError(getString(R.string.signup_phone_required));
                    mobile.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                if (password.getText().toString().isEmpty()){
                    showError(getString(R.string.signup_pw_required));
                    password.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // A non-empty password shorter than eight characters, for example seven, is
                // refused here; unlike the other checks, focus is not moved.
                if (password.getText().toString().length()<8){
                    showError(getString(R.string.signup_pw_length));
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                if (confirmPassword.getText().toString().isEmpty()){
                    showError(getString(R.string.signup_confirm_pw));
                    confirmPassword.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Validate email
                boolean valid = true;
                String emailStr = email.getText().toString();
                try {
                    // Any InvalidEmailException from the validator marks the address invalid, and
                    // the field is then cleared.
                    EmailValidator ev = new EmailValidator(emailStr);
                    ev.validate();
                } catch(InvalidEmailException ex) {
                    valid = false;
                }
                if (!valid) {
                    showError(getString(R.string.signup_valid_email));
                    email.setText("");
                    email.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Validate phone numbers
                String phone = mobile.getText().toString();
                // Stripping separators turns "+1 (555) 123-4567" into "15551234567", which is
                // eleven digits, and the 10-to-20-digit alternative below accepts that.
                phone = phone.replace("+", "");
                phone = phone.replace(" ", "");
                phone = phone.replace("-", "");
                phone = phone.replace(".", "");
                phone = phone.replace("#", "");
                phone = phone.replace("(", "");
                phone = phone.replace(")", "");
                phone = phone.replace("/", "");
                phone = phone.replace("*", "");
                phone = phone.replace(",", "");
                phone = phone.replace("±", "");
                // The stripped number is written back into the field, so the value sent is the one
                // the user now sees.
                mobile.setText(phone);
                phone = mobile.getText().toString();

                // Characters other than the stripped ones, such as a letter, stay in place and
                // make the match fail.
                if (!phone.matches(
                        "\\d{10,20}" +
                                "|\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}"+
                                "|\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}"+
                                "|\\(\\d{3}\\)-\\d{3}-\\d{4}"+
                                "|\\d{4}[-\\.\\s]\\d{3}[-\\.\\s]\\d{3}"+
                                "|\\(\\d{5}\\)-\\d{3}-\\d{3}" +
                                "|\\(\\d{4}\\)-\\d{3}-\\d{3}"))
                {
                    showError(getString(R.string.signup_valid_phone));
                    mobile.setText("");
                    mobile.requestFocus();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Validate password and confirm_password match
                if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                    showError(getString(R.string.siginup_pw_mismatch));
                    password.setText("");
                    password.requestFocus();
                    confirmPassword.setText("");
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Create request to create account
                String action = "su";
                // Fields are joined with "|", so a "|" inside any value would shift the fields
                // that follow. The name fields block a typed "|" through SymbolFilter, the e-mail
                // and phone checks above refuse it, and password and referral are refused here.
                if (password.getText().toString().contains("|") || referral.getText().toString().contains("|")) {
                    showError(getString(R.string.signup_no_bar));
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // The field order is fixed: first name, last name, e-mail, mobile, password,
                // referral. Referral is upper-cased, so "ab12" is sent as "AB12".
                String payload = firstName.getText().toString() + "|";
                payload += lastName.getText().toString() + "|";
                payload += email.getText().toString() + "|";
                payload += mobile.getText().toString() + "|";
                payload += password.getText().toString() + "|";
                payload += referral.getText().toString().toUpperCase();
                // RequestBuilder holds the command in a static field, so it must be set
                // immediately before build() reads it.
                RequestBuilder.command = action + "|" + payload;
                final String POSTURL = RequestBuilder.build();
                // This activity goes into ActionTask as the ResultCallback, with the argument 3,
                // and execute starts the request with the built URL.
                new ActionTask(Signup.this, 3).execute(POSTURL);
            }
        });
        Button btn_test = findViewById(R.id.test);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed reply in the success shape opens the payment page without a server round
                // trip; its second and third fields become id and e.
                openPaymentPage("SUCCESS|0|test.member@mail.example");
            }
        });

        // Only the name fields get the filter; the other fields accept any character.
        firstName.setFilters(new InputFilter[]{symbolFilter});
        lastName.setFilters(new InputFilter[]{symbolFilter});
    }

    /**
     * InputFilter.filter returns an empty string to drop an edit and null to keep it as typed.
     */
    private static class SymbolFilter implements InputFilter {
        private static final String symbols = "~#^|$%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪";
        private static final String smileys = ":-);-):-D:-(:'(:O ";
        private static final String numbers = "1234567890";
        /**
         * Characters repeated across the lists do no harm, since the check only asks whether the
         * text occurs.
         */
        private static final String denied = symbols + smileys + numbers;

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text is tested as one run. A single typed character is dropped if
            // it appears anywhere in the denied list, while pasted text is dropped only if it
            // appears in that exact sequence, so "12" is blocked but "a1" is not. An empty source,
            // as on deletion, also matches, and the empty replacement leaves the deletion as it
            // is.
            if (source != null && denied.contains("" + source))
                return "";
            return null;
        }
    }

    /**
     * Dialog fields are set before show(), and buttons are looked up after it. An empty ok hides
     * the no button. Otherwise OK dismisses the dialog and, when toLogin is true, opens
     * LoginActivity with the e-mail under "un". The no button is hidden in both cases, so cancel
     * never shows.
     */
    public final void showMessageDialog(String title, String body, String ok, String cancel, Boolean toLogin){
        // A final copy lets the anonymous listener read the flag.
        final Boolean login = toLogin;
        final MessageDialog md = new MessageDialog(Signup.this);
        md.noText = cancel;
        md.yesText = ok;
        md.title = title;
        md.message = body;
        md.show();
        if (ok.equalsIgnoreCase("")) {
            Button btn_no = (Button) md.findViewById(R.id.btn_no);
            btn_no.setVisibility(View.INVISIBLE);
        } else {
            // OK Button handler
            Button btn_ok = md.findViewById(R.id.btn_yes);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    if (login) {
                        Intent m;
                        m = new Intent(Signup.this, LoginActivity.class);
                        // The e-mail is read when OK is pressed, not when the dialog opens.
                        m.putExtra("un", email.getText().toString());
                        startActivity(m);
                    }
                }
            });
        }
        // Cancel button handler
        Button btn_cancel = md.findViewById(R.id.btn_no);
        btn_cancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Every validation message goes through here with the same title and OK text and no login
     * step.
     */
    public final void showError(String error){
        String body = error;
        String title = getString(R.string.signup_incomplete);
        String ok = getString(R.string.ok2);
        String cancel = "";
        showMessageDialog(title, body, ok, cancel, false);
    }

    /**
     * Expects a reply with at least three bar-separated fields: the second becomes id and the
     * third becomes e.
     */
    public final void openPaymentPage(String result){
        String r[] = result.split("\\|");
        // r[1] and r[2] come straight from the server reply, so they are URL-encoded for the query.
        String url = "https://payments.example/phppay/sp.php?id="+Uri.encode(r[1])+"&e="+Uri.encode(r[2], "@");
        // ACTION_VIEW with an https address hands the page to whichever app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
