package com.example.sovran.ui.account;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.sovran.LedgerTest;
import com.sovran.sov.R;

import org.junit.Test;

import java.time.Duration;

import app.net.RequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeTest extends LedgerTest {

    SovnetIcon exchange(String user, String password) {
        SovnetMain main = signIn(user, password);
        // The exchange screen opens only after the subscription status has loaded.
        await(() -> !main.accountInfo.subscriptionStatus.isEmpty());
        click(main, R.id.sovMain);
        SovnetIcon icon = launch(SovnetIcon.class, started(main));
        // The fee of 0.01 and SVN rate of 4 come from the ledger, and the balance must be loaded
        // before picking.
        await(() -> icon.pinCode != null && icon.fee == 0.01f && icon.svnRate == 4f && icon.balanceFetcher.loaded);
        return icon;
    }

    static void pick(SovnetIcon icon, String from, String to, String amount) {
        // The two spinners list the coins in different orders, so each index is looked up in its
        // own list.
        icon.fromSpinner.setSelection(java.util.Arrays.asList("SVC", "ZRA", "SVN", "SSC").indexOf(from));
        icon.toSpinner.setSelection(java.util.Arrays.asList("SVN", "SSC", "SVC", "ZRA").indexOf(to));
        icon.amountInput.setText(amount);
    }

    @Test
    public void exchangeConvertsAtTheLedgersRates() {
        // Plan "1" keeps the subscription active; without it the exchange is disabled.
        ledger.accounts.get("alice").settings.put("plan", "1");
        SovnetIcon icon = exchange("alice", "alicepass1");
        assertEquals("SVN Current Phase: 2 of 6", text(icon, R.id.textView208));
        assertEquals("SSC PRICE : 0.5 SVC/CHF", text(icon, R.id.textView211));
        pick(icon, "SVC", "SVN", "100");
        click(icon, R.id.Exchange);
        Dialog confirm = dialogAfter(null);
        assertEquals("Confirm exchange of 100.0 SVC to SVN.", message(confirm));
        confirm.findViewById(R.id.btn_yes).performClick();
        assertEquals("Exchange of SVC for SVN Complete.", message(dialogAfter(confirm)));
        // Alice starts with 1500 SVC: 1500 - 100 = 1400.
        assertEquals(1400.0, ledger.accounts.get("alice").coins.get("SVC"), 1e-9);
        assertEquals(46.0, ledger.accounts.get("alice").coins.get("SVN"), 1e-9);
    }

    @Test
    public void calculateRefusesBadExchanges() {
        ledger.accounts.get("alice").settings.put("plan", "1");
        SovnetIcon icon = exchange("alice", "alicepass1");
        // The same coin twice, an amount that is no number, and more than the balance are each
        // refused with a dialog.
        String[][] cases = {{"SVN", "SVN", "10", "Cannot convert to same currency."}, {"SVC", "ZRA", "ten", "Please enter a valid amount."},
                {"SSC", "SVC", "100.5", "Not enough balance for exchange."}};
        Dialog previous = null;
        for (String[] c : cases) {
            pick(icon, c[0], c[1], c[2]);
            click(icon, R.id.btnCalculate);
            // Each dialog must differ from the one before, so a stale message is not read again.
            previous = dialogAfter(previous);
            assertEquals(c[3], message(previous));
        }
        pick(icon, "SSC", "SVC", "100.5");
        click(icon, R.id.Exchange);
        previous = dialogAfter(previous);
        assertEquals("Not enough balance for exchange.", message(previous));
        pick(icon, "SSC", "SVC", "100");
        click(icon, R.id.btnCalculate);
        // 100 SSC at 0.5 SVC each gives 100 * 0.5 = 50.0.
        assertEquals("50.0", icon.toInput.getText().toString());
    }

    @Test
    public void exchangeAsksForThePin() {
        ledger.accounts.get("carol").settings.put("plan", "1");
        ledger.accounts.get("carol").coins.put("ZRA", 10.0);
        SovnetIcon icon = exchange("carol", "carolpass");
        pick(icon, "ZRA", "SVC", "5");
        click(icon, R.id.Exchange);
        Dialog pin = dialogAfter(null);
        ((EditText) pin.findViewById(R.id.Pincode)).setText("111111");
        pin.findViewById(R.id.cPin).performClick();
        assertNotNull(pin.findViewById(R.id.cPin).getAnimation());
        ((EditText) pin.findViewById(R.id.Pincode)).setText("135790");
        pin.findViewById(R.id.cPin).performClick();
        Dialog confirm = dialogAfter(pin);
        assertEquals("Confirm exchange of 5.0 ZRA to SVC.", message(confirm));

        // Holding the ledger's lock stalls its replies, so the PIN has not loaded when Exchange is
        // tapped.
        synchronized (ledger) { // tapped before the PIN has loaded, the PIN is asked for
            SovnetIcon early = launch(SovnetIcon.class, icon.getIntent());
            pick(early, "SVC", "ZRA", "0");
            click(early, R.id.Exchange);
            assertNotNull(dialogAfter(confirm).findViewById(R.id.Pincode));
        }
    }

    @Test
    public void exchangeScreenOpensWhileTheLedgerIsDown() throws Exception {
        SovnetMain main = signIn("alice", "alicepass1");
        click(main, R.id.sovMain);
        Intent intent = started(main);
        // The ledger is stopped before the screen opens, so every request it makes fails.
        ledger.stop();
        SovnetIcon icon = launch(SovnetIcon.class, intent);
        // Waits for the failing requests to end and their handlers to run.
        settle();
        // A failed rate request shows ERROR in place of the rate.
        assertEquals("ERROR SVC = 1 SVN", text(icon, R.id.textView4));
        assertEquals("", text(icon, R.id.textView208));
    }

    @Test
    public void eachExchangeCodeHasItsMessage() {
        ledger.accounts.get("alice").settings.put("plan", "1");
        SovnetIcon icon = exchange("alice", "alicepass1");
        pick(icon, "ZRA", "SSC", "1");
        String[] messages = {"Exchange of ZRA for SSC Complete.", "Error: No user account found.", "Error: account has no SVN balance.",
                "Insufficient ZRA for SSC Exchange.", "Error: account has no ZRA  balance.", "Conversion ration of ZRA for SSC not found.",
                "Not enough SVN available for exchange.", "Error #0x30ff00ERROR."};
        Dialog previous = null;
        for (int code = 0; code < messages.length; code++) {
            // Codes 0 to 6 each have their own message; any other reply gets the generic error
            // text.
            new RequestTask(7, icon).handleResult(code < 7 ? String.valueOf(code) : "ERROR");
            previous = dialogAfter(previous);
            assertEquals(messages[code], message(previous));
        }
    }

    @Test
    public void expiredSubscriptionDisablesTheExchange() {
        SovnetIcon icon = exchange("alice", "alicepass1");
        // With no plan setting the subscription counts as expired.
        assertFalse(icon.exchangeButton.isEnabled());
        assertEquals("Your Example Rewards Club subscription has expired. Coin exchange is disabled.", message(dialogAfter(null)));
    }

    @Test
    public void buyingCryptoEstimatesAndShowsThePayment() {
        SovnetMain main = signIn("alice", "alicepass1");
        click(main, R.id.buyCrypto);
        CryptoBuy buy = launch(CryptoBuy.class, started(main));
        type(buy, R.id.SVCamount, "5");
        click(buy, R.id.calculate_purchase);
        // 5 is below the 10 SVC minimum.
        Dialog minimum = dialogAfter(null);
        assertEquals("Minimum purchase of 10 SVC.", message(minimum));
        // A lone dot is no number and is refused the same way.
        type(buy, R.id.SVCamount, ".");
        click(buy, R.id.calculate_purchase);
        assertEquals("Minimum purchase of 10 SVC.", message(dialogAfter(minimum)));
        type(buy, R.id.SVCamount, "120");
        click(buy, R.id.calculate_purchase);
        await(() -> text(buy, R.id.Tranlastiontxt).equals("0.002 (current) BTC = 120 SVC"));

        click(buy, R.id.confirm_purchase);
        Intent pay = started(buy);
        assertEquals("120", pay.getStringExtra("SVC"));
        BTC btc = launch(BTC.class, pay);
        await(() -> !text(btc, R.id.walletAddress).isEmpty());
        assertEquals("120.0 SVC", text(btc, R.id.purchaseSVC));
        // The amount to pay, which differs from the 0.002 estimate.
        assertEquals("0.0020099 BTC", text(btc, R.id.amountBTC));
        click(btc, R.id.copyClip);
        ClipboardManager clipboard = (ClipboardManager) btc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(btc, R.id.walletAddress), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(btc, R.id.copyClipBTC);
        assertEquals("0.0020099 BTC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The countdown starts just under four minutes.
        await(() -> text(btc, R.id.wallet_countdown).matches("03:5\\d"));
        // A higher ledger balance counts as payment received.
        ledger.accounts.get("alice").coins.put("SVC", 1620.0);
        await(() -> text(btc, R.id.wallet_countdown).equals("Payment received"));
        await(() -> text(btc, R.id.txtBalanceActual).equals("1620.0000 SVC"));

        BTC usdt = launch(BTC.class, new Intent(pay).putExtra("CRYPTO", "USDT").putExtra("SVC", "1050"));
        // 1050 SVC comes to 1055.25 USDT, which is 0.5% more.
        await(() -> text(usdt, R.id.amountBTC).equals("1055.25 USDT"));
        // 240 s runs the countdown out, and the BTC screen then finishes with result "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        assertTrue(btc.isFinishing());
        assertEquals("1", shadowOf(btc).getResultIntent().getStringExtra("result"));
    }
}
