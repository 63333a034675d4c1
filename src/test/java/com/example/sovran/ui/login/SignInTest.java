package com.example.sovran.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.example.sovran.LedgerTest;
import com.example.sovran.ui.ResetPassword;
import com.example.sovran.ui.account.Signup;
import com.example.sovran.ui.account.SovnetMain;
import com.sovran.sov.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the sign-in, password reset and signup screens against the local ledger server, then
 * checks the ledger's accounts and log.
 */
public class SignInTest extends LedgerTest {

    /**
     * The ledger logs a command only after answering it, so a get_app_ver entry means the version
     * reply exists; idle() then lets the screen act on it before the test types.
     */
    LoginActivity openLogin() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        await(() -> ledger.log.stream().anyMatch(l -> l.startsWith("get_app_ver")));
        idle();
        return login;
    }

    void submit(LoginActivity login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.login);
    }

    @Test
    public void versionCheckLetsTheRightVersionLogIn() {
        LoginActivity login = openLogin();
        assertTrue(login.versionChecked);
        assertNull(ShadowDialog.getLatestDialog());

        // a device with wifi and no mobile radio is online too
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A second screen, so the version check runs again under the wifi-only network.
        LoginActivity wifiOnly = launch(LoginActivity.class, new Intent());
        await(() -> wifiOnly.versionChecked);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anotherVersionAsksForTheNewOne() {
        // The ledger answers get_app_ver with this string; the test relies on 3.70 not being the
        // app's own version.
        ledger.version = "3.70";
        LoginActivity login = openLogin();
        Dialog dialog = dialogAfter(null);
        assertEquals("Please download the new version before logging in.", message(dialog));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(started(login).getData().toString().endsWith("id=com.sovran.sov"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginOpensTheMainScreenAndIsRemembered() {
        LoginActivity login = openLogin();
        submit(login, "alice", "alicepass1");
        Intent main = started(login);
        assertEquals(SovnetMain.class.getName(), main.getComponent().getClassName());
        SovnetMain screen = launch(SovnetMain.class, main);
        assertEquals("Welcome back Alice Smith", text(screen, R.id.nameMessage));
        // The ledger formats coin amounts with four decimals in Locale.US, so a balance of 1500
        // reads 1500.0000.
        assertEquals("1500.0000 SVC", text(screen, R.id.txtBalanceActual));
        // A new login screen showing the name proves it was stored, not just left in the field.
        assertEquals("alice", text(openLogin(), R.id.username));
    }

    @Test
    public void formRulesEnableLoginOnlyForValidInput() {
        LoginActivity login = openLogin();
        type(login, R.id.username, "alice@mail");
        type(login, R.id.password, "secret99");
        assertFalse(login.loginButton.isEnabled());
        assertEquals("Not a valid user name", ((EditText) login.findViewById(R.id.username)).getError().toString());
        type(login, R.id.username, "alice");
        // Five characters fail the more-than-five rule, so 123456 is the shortest password that
        // enables the button.
        type(login, R.id.password, "12345");
        assertFalse(login.loginButton.isEnabled());
        assertEquals("Password must be more than 5 characters", ((EditText) login.findViewById(R.id.password)).getError().toString());
        type(login, R.id.password, "123456");
        assertTrue(login.loginButton.isEnabled());
    }

    @Test
    public void refusedLoginsShowTheirMessages() {
        // The three cases hit the ledger's three login refusals: an empty reply for a wrong
        // password, 3 for no account, and the account's status when it is not A.
        String[][] cases = {{"alice", "wrongpass", "Incorrect user name or password."},
                {"nobody", "whatever1", "No account found."}, {"dave", "davepass1", "Account locked."}};
        LoginActivity login = openLogin();
        Dialog previous = null;
        for (String[] c : cases) {
            submit(login, c[0], c[1]);
            // The last dialog is passed on so each case reads the dialog its own submit raised.
            previous = dialogAfter(previous);
            assertEquals(c[2], message(previous));
            previous.findViewById(R.id.btn_yes).performClick();
            // Each refusal must clear the password field.
            assertEquals("", text(login, R.id.password));
        }
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void ledgerDownShowsTheError() {
        LoginActivity login = openLogin();
        // Stopped before submitting, so the login request finds no server.
        ledger.stop();
        submit(login, "alice", "alicepass1");
        assertEquals("0xERROR", message(dialogAfter(null)));
    }

    @Test
    public void twoFactorCodeOpensTheMainScreen() {
        LoginActivity login = openLogin();
        submit(login, "bob", "bobpass12");
        Dialog popup = dialogAfter(null);
        // The test reads the issued code from the ledger, so it waits until 2fa_request has stored
        // one.
        await(() -> !ledger.accounts.get("bob").twoFactorCode.isEmpty());
        String first = ledger.accounts.get("bob").twoFactorCode;

        ((EditText) popup.findViewById(R.id.Pincode)).setText("ABC");
        popup.findViewById(R.id.cPin).performClick();
        assertNotNull(popup.findViewById(R.id.cPin).getAnimation());
        assertTrue(popup.isShowing());

        // cNew must make the ledger issue a different code before the test goes on.
        popup.findViewById(R.id.cNew).performClick();
        await(() -> !ledger.accounts.get("bob").twoFactorCode.equals(first));

        ((EditText) popup.findViewById(R.id.Pincode)).setText("ZZZZZZ");
        popup.findViewById(R.id.cPin).performClick();
        Dialog again = dialogAfter(popup);

        ((EditText) again.findViewById(R.id.Pincode)).setText(ledger.accounts.get("bob").twoFactorCode.toLowerCase());
        again.findViewById(R.id.cPin).performClick();
        assertEquals(SovnetMain.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void pinLoginOpensTheMainScreen() {
        LoginActivity login = openLogin();
        type(login, R.id.username, "carol");
        click(login, R.id.loginPIN);
        Dialog pin = dialogAfter(null);
        ((EditText) pin.findViewById(R.id.Pincode)).setText("135790");
        pin.findViewById(R.id.cPin).performClick();
        Intent main = started(login);
        assertTrue(main.getStringExtra("result").endsWith("|carol|carolpass"));
        assertEquals("Welcome back Carol White", text(launch(SovnetMain.class, main), R.id.nameMessage));
    }

    @Test
    public void wrongPinIsRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.username, "alice");
        click(login, R.id.loginPIN);
        Dialog pin = dialogAfter(null);
        ((EditText) pin.findViewById(R.id.Pincode)).setText("000000");
        pin.findViewById(R.id.cPin).performClick();
        assertEquals("Invalid PIN", message(dialogAfter(pin)));
    }

    @Test
    public void resetPasswordSendsTheLink() {
        ResetPassword reset = launch(ResetPassword.class, new Intent());
        type(reset, R.id.email, "alice.smith@mail.example");
        click(reset, R.id.btnPassReset);
        Dialog dialog = dialogAfter(null);
        assertEquals("A password reset link was sent to the provided email", message(dialog));
        // reset_pass replies 0 whether or not the address has an account, so only the log entry
        // shows the request went out with this address.
        assertTrue(ledger.log.contains("reset_pass|alice.smith@mail.example -> 0"));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(reset.isFinishing());
    }

    Signup fillSignup(String email, String mobile) {
        Signup signup = launch(Signup.class, new Intent());
        type(signup, R.id.firstName, "Erin");
        type(signup, R.id.lastname, "Green");
        type(signup, R.id.email, email);
        type(signup, R.id.mobile, mobile);
        type(signup, R.id.password, "erinpass1");
        type(signup, R.id.confirm_password, "erinpass1");
        type(signup, R.id.referral, "alice2024");
        return signup;
    }

    @Test
    public void signupCreatesAnAccountThatCanLogIn() {
        Signup signup = fillSignup("erin.green@mail.example", "+41 (79) 000-0009");
        click(signup, R.id.signup);
        Dialog welcome = dialogAfter(null);
        assertEquals("Your account has been created. Please log in.", message(welcome));
        assertTrue(started(signup).getData().toString().contains("&e=erin.green@mail.example"));
        // accounts keeps insertion order, so the last value is the new account; the ledger stores
        // the phone as sent, so 41790000009 shows the app stripped the plus, spaces, brackets and
        // dashes.
        assertEquals("41790000009", ledger.accounts.values().stream().reduce((a, b) -> b).get().phone);

        SovnetMain main = signIn("erin.green@mail.example", "erinpass1");
        assertEquals("Welcome back Erin Green", text(main, R.id.nameMessage));
    }

    @Test
    public void signupRefusesDuplicatesAndBadInput() {
        // bob's e-mail is taken, so this first submit gets the ledger's DUPLICATE reply.
        Signup signup = fillSignup("bob.jones@mail.example", "41790000099");
        click(signup, R.id.signup);
        Dialog dialog = dialogAfter(null);
        assertEquals("An account with this phone or e-mail already exists.", message(dialog));

        // From here each submit fixes the last fault and breaks one more rule, so only that rule's
        // message can show.
        type(signup, R.id.email, "erin.green@mail");
        click(signup, R.id.signup);
        dialog = dialogAfter(dialog);
        assertEquals("Please enter a valid e-mail.", message(dialog));

        type(signup, R.id.email, "erin.green@mail.example");
        type(signup, R.id.mobile, "12345");
        click(signup, R.id.signup);
        dialog = dialogAfter(dialog);
        assertEquals("Please enter a valid phone number.", message(dialog));

        type(signup, R.id.mobile, "41790000099");
        type(signup, R.id.confirm_password, "erinpass2");
        click(signup, R.id.signup);
        dialog = dialogAfter(dialog);
        assertEquals("Passwords do not match.", message(dialog));

        // The ledger splits commands on |, so a | in the password would shift every field after
        // it.
        type(signup, R.id.password, "erin|pass1");
        type(signup, R.id.confirm_password, "erin|pass1");
        click(signup, R.id.signup);
        assertEquals("Password and referral code cannot contain \"|\".", message(dialogAfter(dialog)));
        // Only the duplicate submit reached the ledger; every later refusal came from the screen.
        assertEquals(1, ledger.log.stream().filter(l -> l.startsWith("su|")).count());
    }
}
