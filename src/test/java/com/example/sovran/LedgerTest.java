package com.example.sovran;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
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
        ledger = new LedgerServer(LedgerServer.DATA).start(0);
        System.setProperty("ledger.api", ledger.url());
        System.setProperty("ledger.wallet", ledger.url());
    }

    @After
    public void stopLedger() {
        ledger.stop();
    }

    /** Lets the main looper run, with the clock moving, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The next activity the given one started. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
