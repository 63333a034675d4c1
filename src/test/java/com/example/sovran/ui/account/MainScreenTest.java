package com.example.sovran.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.sovran.LedgerTest;
import com.example.sovran.ui.account.settings.Settings;
import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends LedgerTest {

    /**
     * Sends a lone ACTION_UP at time 0 and point (0,0), with no ACTION_DOWN before it. Only a
     * touch listener that acts on the up event alone will respond; performClick would bypass touch
     * listeners entirely.
     */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Works only for buttons that start an explicit intent. An implicit one has no component, and
     * this line would throw a NullPointerException.
     */
    String opens(SovnetMain main, int button) {
        click(main, button);
        return started(main).getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsTheAccountAndOpensItsScreens() {
        SovnetMain main = signIn("alice", "alicepass1");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtBalanceActual).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.qrcode)).getDrawable());
        await(() -> main.overlayButton.getVisibility() == View.INVISIBLE);
        // The balance is only compared once the overlay button has hidden.
        assertEquals("1,903.00 USD", text(main, R.id.fiatBal));
        // The balance starts hidden. Tapping the label reveals it, and tapping the revealed
        // balance switches back to the fake one.
        tap(main.findViewById(R.id.txtHideShow));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtBalanceActual).getVisibility());
        assertEquals("tap to hide", text(main, R.id.txtHideShow));
        tap(main.findViewById(R.id.txtBalanceActual));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtBalanceFake).getVisibility());

        assertEquals(Wallet.class.getName(), opens(main, R.id.btnAccounts));
        assertEquals(TrackGraph.class.getName(), opens(main, R.id.txtTrack));
        assertEquals(Card.class.getName(), opens(main, R.id.btnCard));
        assertEquals(SovnetIcon.class.getName(), opens(main, R.id.sovMain));
        assertEquals(Pay.class.getName(), opens(main, R.id.Transfer));
        assertEquals(Settings.class.getName(), opens(main, R.id.btnSettings));
        assertEquals(CryptoBuy.class.getName(), opens(main, R.id.buyCrypto));

        // Trade swaps in the buy layout, and the overlay returns to the main layout.
        click(main, R.id.Trade);
        assertEquals(View.VISIBLE, main.buyLayout.getVisibility());
        click(main, R.id.bOverlay);
        assertEquals(View.VISIBLE, main.mainLayout.getVisibility());
        assertEquals(View.INVISIBLE, main.buyLayout.getVisibility());

        click(main, R.id.buyFiat);
        assertEquals("https://shop.example/phppay/fiatSVC.php?r=ALICE2024", started(main).getDataString());
        click(main, R.id.btnChat);
        assertEquals("https://support.wallet.example", started(main).getDataString());
    }

    @Test
    public void payLooksUpTheAccountTyped() {
        SovnetMain main = signIn("alice", "alicepass1");
        type(main, R.id.prompt_contact, "carol.white@mail.example");
        click(main, R.id.btnPay);
        Intent scan = started(main);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        app.model.AccountInfo account = scan.getParcelableExtra("AcctMngr");
        assertEquals("Carol White", account.toName);
        assertEquals("SV1003", account.toNumber);

        type(main, R.id.prompt_contact, "nobody@mail.example");
        click(main, R.id.btnPay);
        Dialog dialog = dialogAfter(null);
        assertEquals("Account: 'nobody@mail.example' not found.", message(dialog));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(!main.isFinishing());
    }

    @Test
    public void loginResultWithoutBalanceIsNotRead() {
        // This result string has six '|' fields and no balance. It must be left unread, so userId
        // keeps its empty default.
        SovnetMain main = launch(SovnetMain.class, new Intent().putExtra("result", "SV1001|Alice Smith|USD|alice|x|1"));
        assertEquals("", main.accountInfo.userId);
    }

    @Test
    public void backAsksBeforeClosing() {
        SovnetMain main = signIn("alice", "alicepass1");
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing is checked only after idle(), once the click's follow-up work has run.
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenReturnsToLoginAfterBeingLeftFourMinutes() {
        SovnetMain signedIn = signIn("alice", "alicepass1");
        // A second controller is built from the signed-in intent so that its pause and the looper
        // clock can be driven directly.
        ActivityController<SovnetMain> controller = Robolectric.buildActivity(SovnetMain.class, signedIn.getIntent()).setup();
        controller.pause();
        // 241 s is one second past four minutes, so the timeout must fire at or before 240 s of
        // being paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void childClosingWithOneUnwindsToLogin() {
        SovnetMain main = signIn("alice", "alicepass1");
        click(main, R.id.btnAccounts);
        Intent walletIntent = started(main);
        Wallet wallet = launch(Wallet.class, walletIntent);
        click(wallet, R.id.btnCard);
        Intent card = started(wallet);
        // The result "1" travels up the chain. The child's "1" makes the wallet finish with "1",
        // and the main screen, on receiving it, opens login.
        shadowOf(wallet).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("result", "1"));
        assertTrue(wallet.isFinishing());
        assertEquals("1", shadowOf(wallet).getResultIntent().getStringExtra("result"));
        shadowOf(main).receiveResult(walletIntent, Activity.RESULT_OK, shadowOf(wallet).getResultIntent());
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
