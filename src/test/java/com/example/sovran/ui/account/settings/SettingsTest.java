package com.example.sovran.ui.account.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.sovran.LedgerTest;
import com.example.sovran.ui.account.AntiPhish;
import com.example.sovran.ui.account.ChangePass;
import com.example.sovran.ui.account.Currency;
import com.example.sovran.ui.account.Fees;
import com.example.sovran.ui.account.Language;
import com.example.sovran.ui.account.Notifications;
import com.example.sovran.ui.account.Privacy;
import com.example.sovran.ui.account.Referral;
import com.example.sovran.ui.account.SetupPin;
import com.example.sovran.ui.account.SovnetMain;
import com.example.sovran.ui.account.Status;
import com.example.sovran.ui.account.Terms;
import com.example.sovran.ui.account.TwoFA;
import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends LedgerTest {

    Settings settings(String user, String password) {
        SovnetMain main = signIn(user, password);
        click(main, R.id.btnSettings);
        return launch(Settings.class, started(main));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T child(Settings settings, int entry) {
        click(settings, entry);
        Intent intent = started(settings);
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for a dialog newer than previous, enters the PIN and confirms it. The dialog is
     * returned so the next call can pass it as previous.
     */
    static Dialog pinEntry(Dialog previous, String pin) {
        Dialog dialog = dialogAfter(previous);
        ((EditText) dialog.findViewById(R.id.Pincode)).setText(pin);
        dialog.findViewById(R.id.cPin).performClick();
        return dialog;
    }

    @Test
    public void menuOpensEachScreenAndSignsOut() {
        SovnetMain main = signIn("alice", "alicepass1");
        click(main, R.id.btnSettings);
        Intent settingsIntent = started(main);
        Settings settings = launch(Settings.class, settingsIntent);
        // entries and screens are parallel arrays and must keep the same length and order. Every
        // screen receives the signed-in user in AcctMngr.
        int[] entries = {R.id.paymentCurrency, R.id.sLanguage, R.id.sPrivacy, R.id.sTerms, R.id.sReferral, R.id.sStatus,
                R.id.sFees, R.id.sNotif, R.id.sAntiPhish, R.id.sPin, R.id.s2FA, R.id.sChangePasscode};
        Class<?>[] screens = {Currency.class, Language.class, Privacy.class, Terms.class, Referral.class, Status.class,
                Fees.class, Notifications.class, AntiPhish.class, SetupPin.class, TwoFA.class, ChangePass.class};
        for (int i = 0; i < entries.length; i++) {
            click(settings, entries[i]);
            Intent next = started(settings);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("alice", ((app.model.AccountInfo) next.getParcelableExtra("AcctMngr")).userId);
        }
        click(settings, R.id.sWebsite);
        assertEquals("https://wallet.example/", started(settings).getDataString());
        click(settings, R.id.sContact);
        assertEquals("https://support.wallet.example", started(settings).getDataString());

        click(settings, R.id.btnLogoff);
        Dialog ask = dialogAfter(null);
        assertEquals("Are you sure you want to log off?", message(ask));
        ask.findViewById(R.id.btn_yes).performClick();
        assertTrue(settings.isFinishing());
        // The log-off result is fed back to the main screen, which must then open login.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksAndChangesIt() {
        ChangePass change = child(settings("alice", "alicepass1"), R.id.sChangePasscode);
        // Each row is current, new, confirm and the expected message. "short" has 5 characters,
        // below the minimum of 8. The successful change must stay last, because every row before
        // it runs against the unchanged password.
        String[][] cases = {{"alicepass1", "", "x", "All fields are required."},
                {"alicepass1", "short", "short", "New password must be a minimum of 8 characters."},
                {"alicepass1", "newpass123", "newpass124", "New password does not match confirm."},
                {"wrongpass1", "newpass123", "newpass123", "Could not change password."},
                {"alicepass1", "newpass123", "newpass123", "Successfully changed password. Please login again."}};
        Dialog previous = null;
        for (String[] c : cases) {
            type(change, R.id.cPass, c[0]);
            type(change, R.id.nPass, c[1]);
            type(change, R.id.CNPass, c[2]);
            click(change, R.id.submitPass);
            previous = dialogAfter(previous);
            assertEquals(c[3], message(previous));
        }
        previous.findViewById(R.id.btn_yes).performClick();
        // Confirming success sets the result "1".
        assertEquals("1", shadowOf(change).getResultIntent().getStringExtra("result"));
        assertEquals("Welcome back Alice Smith", text(signIn("alice", "newpass123"), R.id.nameMessage));
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Credentials are typed only after the version check, for both login screens.
        await(() -> login.versionChecked);
        type(login, R.id.username, "alice");
        type(login, R.id.password, "alicepass1");
        click(login, R.id.login);
        assertEquals("Incorrect user name or password.", message(dialogAfter(previous)));
    }

    @Test
    public void twoFactorSwitchesSetTheLedger() {
        TwoFA twoFA = child(settings("alice", "alicepass1"), R.id.s2FA);
        // This label shows whether 2FA is on; 2FA starts off.
        await(() -> text(twoFA, R.id.textView203).equals("2FA is disabled"));
        assertFalse(twoFA.smsSwitch.isChecked());
        twoFA.enable2FASwitch.performClick();
        Dialog ask = dialogAfter(null);
        assertEquals("You are about to activate 2FA. Please confirm.", message(ask));
        ask.findViewById(R.id.btn_yes).performClick();
        await(() -> text(twoFA, R.id.textView203).equals("2FA is enabled"));
        // The ledger stores each switch as "1" under "2fa" and "sms".
        assertEquals("1", ledger.accounts.get("alice").settings.get("2fa"));
        twoFA.smsSwitch.performClick();
        await(() -> "1".equals(ledger.accounts.get("alice").settings.get("sms")));

        LoginActivity login = launch(LoginActivity.class, new Intent());
        await(() -> login.versionChecked);
        type(login, R.id.username, "alice");
        type(login, R.id.password, "alicepass1");
        click(login, R.id.login);
        // With 2FA on, login shows the dialog holding cNew instead of opening the main screen.
        assertNotNull(dialogAfter(ask).findViewById(R.id.cNew));
    }

    @Test
    public void pinIsSetAskedTwiceAndThenLogsIn() {
        Settings settings = settings("alice", "alicepass1");
        SetupPin setup = child(settings, R.id.sPin);
        await(() -> setup.pin != null);
        assertEquals("Setup PIN", text(setup, R.id.btnSetupPin));
        click(setup, R.id.btnSetupPin);
        // "123" is rejected with an animation on the confirm button. The second entry "482914"
        // does not match the first, so it is rejected too.
        Dialog first = pinEntry(null, "123");
        assertNotNull(first.findViewById(R.id.cPin).getAnimation());
        ((EditText) first.findViewById(R.id.Pincode)).setText("482913");
        first.findViewById(R.id.cPin).performClick();
        Dialog second = pinEntry(first, "482914");
        assertNotNull(second.findViewById(R.id.cPin).getAnimation());
        ((EditText) second.findViewById(R.id.Pincode)).setText("482913");
        second.findViewById(R.id.cPin).performClick();
        await(() -> text(setup, R.id.btnSetupPin).equals("PIN Enabled (tap to change)"));

        // Changing the PIN asks for the current one first. A wrong entry is rejected before "Enter
        // new PIN" appears.
        click(setup, R.id.btnSetupPin);
        Dialog current = pinEntry(second, "000000");
        assertNotNull(current.findViewById(R.id.cPin).getAnimation());
        ((EditText) current.findViewById(R.id.Pincode)).setText("482913");
        current.findViewById(R.id.cPin).performClick();
        Dialog next = dialogAfter(current);
        assertEquals("Enter new PIN", ((android.widget.TextView) next.findViewById(R.id.txtPIN2)).getText().toString());

        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.username, "alice");
        // PIN login uses only the user name, with no password.
        click(login, R.id.loginPIN);
        Dialog pinLogin = pinEntry(next, "482913");
        assertEquals(SovnetMain.class.getName(), started(login).getComponent().getClassName());

        synchronized (ledger) { // tapped before the PIN has loaded, the current PIN is asked for
            SetupPin early = child(settings, R.id.sPin);
            click(early, R.id.btnSetupPin);
            // Before the stored PIN has loaded, the setup screen asks for the current PIN, not a
            // new one.
            assertEquals("Enter PIN", ((android.widget.TextView) dialogAfter(pinLogin).findViewById(R.id.txtPIN2)).getText().toString());
        }
    }

    @Test
    public void currencyIsChosenFromTheLedgersList() {
        Settings settings = settings("alice", "alicepass1");
        Currency currency = child(settings, R.id.paymentCurrency);
        Spinner list = currency.findViewById(R.id.currency);
        await(() -> list.getAdapter() != null);
        // Items read "code : name". The list has 3 entries, and index 2, the third, stores EUR.
        assertEquals("USD : US Dollar", list.getSelectedItem());
        assertEquals(3, list.getAdapter().getCount());
        list.setSelection(2);
        click(currency, R.id.confirm_currency);
        assertTrue(currency.isFinishing());
        await(() -> ledger.accounts.get("alice").currency.equals("EUR"));

        synchronized (ledger) { // confirmed before the list has arrived, the screen just closes
            Currency early = child(settings, R.id.paymentCurrency);
            click(early, R.id.confirm_currency);
            assertTrue(early.isFinishing());
        }
    }

    @Test
    public void notificationSwitchesShowAndStoreTheFlags() throws Exception {
        Settings settings = settings("alice", "alicepass1");
        Notifications notifications = child(settings, R.id.sNotif);
        await(() -> notifications.allowNotifSwitch.isChecked() && notifications.marketAlertsSwitch.isChecked());
        assertFalse(notifications.sovnetNotifSwitch.isChecked());
        notifications.sovnetNotifSwitch.performClick();
        // The setting is three '|'-separated flags, all "1" once the third switch is on.
        await(() -> ledger.accounts.get("alice").settings.get("notifications").equals("1|1|1"));
        Notifications again = child(settings, R.id.sNotif);
        await(() -> again.sovnetNotifSwitch.isChecked());

        // With the ledger stopped, the reopened screen must leave its switches off.
        ledger.stop();
        Notifications offline = child(settings, R.id.sNotif);
        settle();
        assertFalse(offline.allowNotifSwitch.isChecked());
    }

    @Test
    public void antiPhishingCodeIsSavedOrCleared() {
        AntiPhish antiPhish = child(settings("alice", "alicepass1"), R.id.sAntiPhish);
        type(antiPhish, R.id.antiPhish, "abc");
        click(antiPhish, R.id.btnConfirmAntiPhish);
        // Fewer than 6 characters puts an error on the field and shows no dialog.
        assertEquals("Minimum 6 characters", ((EditText) antiPhish.findViewById(R.id.antiPhish)).getError().toString());
        type(antiPhish, R.id.antiPhish, "Blue Heron 7");
        click(antiPhish, R.id.btnConfirmAntiPhish);
        Dialog saved = dialogAfter(null);
        assertEquals("Your anti-phish code has been saved as Blue Heron 7", message(saved));
        await(() -> text(antiPhish, R.id.btnConfirmAntiPhish).equals("Change Anti-Phishing Code"));
        type(antiPhish, R.id.antiPhish, "");
        click(antiPhish, R.id.btnConfirmAntiPhish);
        assertEquals("Your anti-phish code has been cleared.", message(dialogAfter(saved)));
        // An empty code clears the setting to "".
        assertEquals("", ledger.accounts.get("alice").settings.get("antiphish"));
    }

    @Test
    public void referralCodeIsShownAndCopied() {
        Referral referral = child(settings("alice", "alicepass1"), R.id.sReferral);
        await(() -> text(referral, R.id.Referral).equals("ALICE2024"));
        click(referral, R.id.copyClip);
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ALICE2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void informationScreensShowTheirContent() {
        Settings settings = settings("alice", "alicepass1");
        Fees fees = child(settings, R.id.sFees);
        assertEquals("https://account.wallet.example/fees_app.php", shadowOf((WebView) fees.findViewById(R.id.wbFees)).getLastLoadedUrl());
        Terms terms = child(settings, R.id.sTerms);
        assertEquals("https://account.example/terms_app.php", shadowOf((WebView) terms.findViewById(R.id.wbTerms)).getLastLoadedUrl());
        Language language = child(settings, R.id.sLanguage);
        // These screens show the balance without a grouping separator, unlike the wallet's
        // "1,500.0000".
        await(() -> text(language, R.id.txtBalanceActual).equals("1500.0000 SVC"));
        Privacy privacy = child(settings, R.id.sPrivacy);
        await(() -> text(privacy, R.id.txtBalanceActual).equals("1500.0000 SVC"));
        Status status = child(settings, R.id.sStatus);
        await(() -> text(status, R.id.txtBalanceActual).equals("1500.0000 SVC"));
    }

    @Test
    public void settingsScreenLeftFourMinutesClosesWithOne() {
        Settings settings = settings("alice", "alicepass1");
        click(settings, R.id.sReferral);
        ActivityController<Referral> controller = Robolectric.buildActivity(Referral.class, started(settings)).setup();
        controller.pause();
        click(settings, R.id.sStatus);
        // Two paused children are left at once. After 241 s both must set the result "1", and the
        // first must also be finishing.
        ActivityController<Status> status = Robolectric.buildActivity(Status.class, started(settings)).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        assertTrue(controller.get().isFinishing());
        assertEquals("1", shadowOf(controller.get()).getResultIntent().getStringExtra("result"));
        assertEquals("1", shadowOf(status.get()).getResultIntent().getStringExtra("result"));
    }
}
