package com.example.sovran;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.example.sovran.ui.account.SovnetMain;
import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ledger.LedgerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh in-process ledger stand-in that the app's settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LedgerTest {

    public LedgerServer ledger;

    @Before
    public void startLedger() throws Exception {
        // A fresh ledger for each test, so account changes don't leak between tests.
        ledger = new LedgerServer(LedgerServer.DATA).start(0);
        // Set before any screen starts, so the app's requests go to this ledger.
        System.setProperty("ledger.api", ledger.url());
        System.setProperty("ledger.wallet", ledger.url());
    }

    /** Lets the requests still out finish and reach their screens before the stand-in stops. */
    @After
    public void stopLedger() throws InterruptedException {
        // Stopping the ledger under a pending request would fail that request.
        settle();
        ledger.stop();
    }

    /** Lets the requests still out finish and reach their screens. */
    public static void settle() throws InterruptedException {
        // Repeated, because a reply handled on the main looper may queue another request.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // Tasks run one at a time, so this one ends only after everything queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // Fails the test if the queue does not drain within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Delivers the finished tasks' results to their screens on the main thread.
            idle();
        }
    }

    /** Signs in through the login screen and opens the main screen it starts. */
    public static SovnetMain signIn(String user, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        await(() -> login.versionChecked);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return launch(SovnetMain.class, started(login));
    }

    /** Lets the main looper run, with the clock moving, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A ten-second limit for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper clock 100 ms per round, so delayed posts and timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A real sleep lets background threads make progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the given one starts; its extras are copies, as on a device. */
    public static Intent started(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A parcel round trip gives the next screen copies of the extras, not the test's own
        // objects.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds to the start before reading back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool that Parcel.obtain draws from.
        parcel.recycle();
        return copy;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work that the click posted to the main looper.
        idle();
    }

    /** Waits for a dialog other than the given one and answers it. */
    public static Dialog dialogAfter(Dialog previous) {
        // A dismissed dialog or the previous one is not taken.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the message dialog showing now. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
