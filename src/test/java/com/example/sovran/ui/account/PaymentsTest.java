package com.example.sovran.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.sovran.LedgerTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sovran.sov.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.HashMap;

import app.model.AccountInfo;
import app.model.TransactionsAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentsTest extends LedgerTest {

    /** Signs in and opens the wallet from the main screen. */
    Wallet wallet(String user, String password) {
        SovnetMain main = signIn(user, password);
        click(main, R.id.btnAccounts);
        return launch(Wallet.class, started(main));
    }

    <T extends Activity> T open(Activity from, int button) {
        click(from, button);
        Intent intent = started(from);
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            // The exception is wrapped so that a bad component name fails the test without a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    /** What a camera reads off the QR code the screen shows. */
    static String scanQr(Activity screen, int id) throws Exception {
        // Assumes the image holds a BitmapDrawable; any other drawable throws a
        // ClassCastException. The pixel array has width × height entries, read with a stride of
        // one row width.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // MultiFormatReader throws NotFoundException when the image holds no readable code, which
        // fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Hands the scanner's answer back to the scan screen, as the camera app would. */
    static void answerScan(ScanActivity scan, String contents) {
        // The scan screen must already have launched CaptureAct. The answer is delivered against
        // that same intent under "SCAN_RESULT".
        Intent camera = started(scan);
        assertEquals(CaptureAct.class.getName(), camera.getComponent().getClassName());
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    static void send(ScanActivity scan, String amount) {
        // Waits for the PIN and the presenter. Sending earlier takes the path that asks for the
        // PIN instead.
        await(() -> scan.pin != null && scan.presenter.loaded);
        type(scan, R.id.toAccountAmount, amount);
        click(scan, R.id.btnSend);
    }

    static String rows(Pay pay) {
        // Rows are read only when no request is in flight. Each line is date, type, amount, fiat
        // amount and coin, space-separated. For an empty list the last four fields are empty,
        // giving "No Transactions" followed by four spaces.
        await(() -> !pay.requestInFlight);
        TransactionsAdapter adapter = (TransactionsAdapter) ((ListView) pay.findViewById(R.id.transList)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (HashMap<String, String> row : adapter.items) {
            rows.append(row.get(adapter.dateKey)).append(' ').append(row.get(adapter.typeKey)).append(' ')
                    .append(row.get(adapter.amountKey)).append(' ').append(row.get(adapter.fiatAmountKey)).append(' ')
                    .append(row.get(adapter.coinKey)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void walletShowsEachCoinAndItsValue() {
        Wallet wallet = wallet("alice", "alicepass1");
        // The SVN value is matched on its prefix only.
        await(() -> wallet.overlayButton.getVisibility() == View.INVISIBLE && text(wallet, R.id.balSVN).equals("20.0000 SVN")
                && text(wallet, R.id.txtSVNValue).startsWith("88.00"));
        assertEquals("1,500.0000 SVC", text(wallet, R.id.balSVC));
        assertEquals("100.0000 SSC", text(wallet, R.id.balSCC));
        assertEquals("50.0000 ZRA", text(wallet, R.id.balZRA));
        assertEquals("1,650.01 USD", text(wallet, R.id.txtSVCValue));

        click(wallet, R.id.constraintSVN);
        assertEquals("SVN", started(wallet).getStringExtra("COIN"));
        click(wallet, R.id.btnSends);
        // The result "0" leaves the wallet open, unlike "1".
        shadowOf(wallet).receiveResult(started(wallet), Activity.RESULT_OK, new Intent().putExtra("result", "0"));
        assertTrue(!wallet.isFinishing());
        // These buttons are only checked for starting an explicit intent.
        for (int button : new int[]{R.id.btnScanCode, R.id.btnShowCode, R.id.sovMain, R.id.btnCard, R.id.btnTrack}) {
            click(wallet, button);
            assertTrue(started(wallet).getComponent() != null);
        }
    }

    @Test
    public void paymentsListShowsTheTransactionsOrNone() {
        Pay pay = open(wallet("alice", "alicepass1"), R.id.constraintSVC);
        // The last field is the balance after the row: 1,500.0000 after a 500 deposit.
        assertEquals("01-12-2024 DEPOSIT 500.0000 SVC 550.00 USD 1,500.0000 BAL\n", rows(pay));
        Pay none = open(wallet("carol", "carolpass"), R.id.constraintSVC);
        assertEquals("No Transactions    \n", rows(none));
    }

    @Test
    public void payingByTheReceiveQrMovesTheMoney() throws Exception {
        SovnetShowQR receive = open(wallet("carol", "carolpass"), R.id.btnShowCode);
        // Decodes the real QR image, so the payee details go through encode, render and scan end
        // to end.
        String qr = scanQr(receive, R.id.imgQRCode);

        ScanActivity scan = open(wallet("alice", "alicepass1"), R.id.btnScanCode);
        answerScan(scan, qr);
        assertEquals("Carol White", text(scan, R.id.toAccountName));
        assertEquals("SV1003", text(scan, R.id.toAccountNumber));
        send(scan, "25");
        Dialog confirm = dialogAfter(null);
        assertEquals("You are about to send SVC 25 to Carol White", message(confirm));
        confirm.findViewById(R.id.btn_yes).performClick();
        Intent result = started(scan);
        assertEquals("TRUE", result.getStringExtra("res"));
        TransferResult done = launch(TransferResult.class, result);
        assertEquals("Transfer Successful", text(done, R.id.txtResult));

        // Balances in SVC: 1500 − 25 = 1475 for the sender, and 0 + 25 = 25 for the payee.
        assertEquals(1475.0, ledger.accounts.get("alice").coins.get("SVC"), 0);
        assertEquals(25.0, ledger.accounts.get("carol").coins.get("SVC"), 0);
        // Each side's fiat column uses its own currency: 25 SVC is 23.75 EUR for the payee and
        // 27.50 USD for the sender.
        assertTrue(rows(open(wallet("carol", "carolpass"), R.id.constraintSVC)).contains(" DEPOSIT 25.0000 SVC 23.75 EUR 25.0000 BAL"));
        assertTrue(rows(open(wallet("alice", "alicepass1"), R.id.constraintSVC)).contains(" WITHDRAWAL 25.0000 SVC 27.50 USD 1,475.0000 BAL"));
    }

    @Test
    public void transfersTheAppOrTheLedgerRefuse() {
        Wallet wallet = wallet("alice", "alicepass1");
        // Uri.encode percent-escapes the built command so it survives as a single query parameter.
        String bob = "https://account.wallet.example/sign-in.php?p=" + android.net.Uri.encode(encode("Bob Jones|SV1002|0|SV1002|CHF"));
        synchronized (ledger) { // sent before the PIN has loaded, the PIN is asked for
            ScanActivity early = open(wallet, R.id.btnScanCode);
            answerScan(early, bob);
            click(early, R.id.btnSend);
            assertNotNull(dialogAfter(null).findViewById(R.id.Pincode));
        }
        ScanActivity scan = open(wallet, R.id.btnScanCode);
        answerScan(scan, bob);
        // An empty amount and "0" give different messages.
        send(scan, "");
        Dialog dialog = dialogAfter(null);
        assertEquals("Please enter an amount.", message(dialog));
        send(scan, "0");
        dialog = dialogAfter(dialog);
        assertEquals("Please enter an amount to send.", message(dialog));
        // 1500.5 exceeds the 1500 balance by 0.5. After the dialog is dismissed, Send must be
        // enabled again.
        send(scan, "1500.5");
        dialog = dialogAfter(dialog);
        assertEquals("Your balance is less than the amount entered (1500.5).", message(dialog));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(scan.sendButton.isEnabled());
        send(scan, "5");
        dialog = dialogAfter(dialog);
        // Declining the confirmation must also re-enable Send.
        dialog.findViewById(R.id.btn_no).performClick();
        assertTrue(scan.sendButton.isEnabled());

        ScanActivity own = open(wallet, R.id.btnScanCode);
        answerScan(own, "https://account.wallet.example/sign-in.php?p=" + android.net.Uri.encode(encode("Alice Smith|SV1001|0|SV1001|USD")));
        send(own, "5");
        // The own-account refusal appears only after the confirmation is accepted, not when the
        // amount is checked.
        dialogAfter(null).findViewById(R.id.btn_yes).performClick();
        assertEquals("You cannot transfer to your own account.", message(dialogAfter(null)));

        ScanActivity unknown = open(wallet, R.id.btnScanCode);
        answerScan(unknown, "https://account.wallet.example/sign-in.php?p=" + android.net.Uri.encode(encode("Nobody|SV9999|0|SV9999|USD")));
        send(unknown, "5");
        dialogAfter(null).findViewById(R.id.btn_yes).performClick();
        Intent failed = started(unknown);
        // The failure flag is "False", while success is "TRUE"; the casing differs and both are
        // compared exactly.
        assertEquals("False", failed.getStringExtra("res"));
        assertEquals("Transfer Failed", text(launch(TransferResult.class, failed), R.id.txtResult));
        // A failed transfer leaves the sender's 1500 untouched.
        assertEquals(1500.0, ledger.accounts.get("alice").coins.get("SVC"), 0);
    }

    @Test
    public void amountsConvertBetweenCoinAndFiat() {
        ScanActivity scan = open(wallet("alice", "alicepass1"), R.id.btnScanCode);
        answerScan(scan, "https://account.wallet.example/sign-in.php?p=" + android.net.Uri.encode(encode("Bob Jones|SV1002|0|SV1002|CHF")));
        // The dollar sign is accepted. 22.00 USD converts to 20.0000, and 10 converts back to
        // 11.00 USD, both at 1.10.
        type(scan, R.id.toAccountAmountFiat, "$22.00");
        click(scan, R.id.btnCalculate);
        await(() -> text(scan, R.id.toAccountAmount).equals("20.0000"));
        // The fiat field is emptied first. With it cleared, Calculate converts from the coin
        // amount instead.
        type(scan, R.id.toAccountAmountFiat, "");
        type(scan, R.id.toAccountAmount, "10");
        click(scan, R.id.btnCalculate);
        await(() -> text(scan, R.id.toAccountAmountFiat).equals("11.00 USD"));
    }

    @Test
    public void scansWithoutAnAccountSayNothingWasFound() {
        Wallet wallet = wallet("alice", "alicepass1");
        Dialog previous = null;
        // A raw string and a built command without the account link are both refused. Each pass
        // expects a newer dialog than the last.
        for (String contents : new String[]{"100%", encode("hello")}) {
            ScanActivity scan = open(wallet, R.id.btnScanCode);
            answerScan(scan, contents);
            previous = dialogAfter(previous);
            assertEquals("The QR code has no account information.", message(previous));
        }
    }

    static String encode(String text) {
        // The builder is driven through a static field. The command must be set immediately before
        // build, and calls must not interleave.
        request.RequestBuilder.command = text;
        return request.RequestBuilder.build();
    }

    @Test
    public void sendLooksUpStoresAndRemovesContacts() {
        Send send = open(wallet("alice", "alicepass1"), R.id.btnSends);
        ListView list = send.findViewById(R.id.transList);
        // The contact list starts with one entry.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Bob Jones", ((app.model.ContactsListAdapter) list.getAdapter()).contacts.get(0).get("name"));

        click(send, R.id.btnLookupAccount);
        assertEquals("Please enter an e-mail or phone to look up.", message(dialogAfter(null)));

        // The payee's phone is blanked so the lookup can only match on the e-mail.
        ledger.accounts.get("carol").phone = "";
        type(send, R.id.prompt_contact, "carol.white@mail.example");
        click(send, R.id.btnLookupAccount);
        Intent scan = started(send);
        assertEquals("Carol White", ((AccountInfo) scan.getParcelableExtra("AcctMngr")).toName);
        // A successful lookup also stores the found number as a contact.
        assertTrue(ledger.accounts.get("alice").contacts.contains("SV1003"));

        Send again = open(wallet("alice", "alicepass1"), R.id.btnSends);
        ListView contacts = again.findViewById(R.id.transList);
        await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        // Builds a fresh view for the first row, which is the contact that was already stored.
        View row = contacts.getAdapter().getView(0, null, contacts);
        row.findViewById(R.id.contactGood).performClick();
        assertEquals("SV1002", ((AccountInfo) started(again).getParcelableExtra("AcctMngr")).toNumber);
        // Tapping the contact leaves scanLocked set. It is cleared here so removal starts from an
        // unlocked screen, and the await below checks that removal unlocks it again.
        again.scanLocked = false;
        row.findViewById(R.id.removeContact).performClick();
        dialogAfter(null).findViewById(R.id.btn_yes).performClick();
        await(() -> contacts.getAdapter().getCount() == 1 && !again.scanLocked);
        assertEquals(java.util.Collections.singletonList("SV1003"), ledger.accounts.get("alice").contacts);

    }

    @Test
    public void cardShowsTheAccountAndFlipsToItsQr() {
        Card card = open(wallet("alice", "alicepass1"), R.id.btnCard);
        assertEquals("SV1001\nAlice Smith\nalice.smith@mail.example", text(card, R.id.topCardName));
        assertTrue(((ImageView) card.findViewById(R.id.imgQRCode)).getDrawable() != null);
        click(card, R.id.btnFlip);
        assertEquals("Show Front", text(card, R.id.btnFlip));
        click(card, R.id.lo_track);
        assertEquals(TrackGraph.class.getName(), started(card).getComponent().getClassName());
        // Opening the tracker also finishes the card.
        assertTrue(card.isFinishing());

        // A second card, paused past four minutes, must set the result "1", the same code that
        // unwinds to login.
        ActivityController<Card> left = Robolectric.buildActivity(Card.class, card.getIntent()).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        assertEquals("1", shadowOf(left.get()).getResultIntent().getStringExtra("result"));
    }
}
