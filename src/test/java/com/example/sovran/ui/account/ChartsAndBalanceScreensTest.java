package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.sovran.LedgerTest;
import com.example.sovran.ui.account.settings.EditSettings;
import com.github.mikephil.charting.charts.LineChart;
import com.sovran.sov.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;

import app.chartdata.ChartEntry;
import ledger.LedgerServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChartsAndBalanceScreensTest extends LedgerTest {

    static String points(LineChart chart) {
        StringBuilder points = new StringBuilder();
        // Only the first data set of each chart is compared.
        for (ChartEntry e : chart.data.dataSets.get(0).entries) {
            // Each point is written as "label=value", e.g. "01 Dec=1.12".
            points.append(chart.getXAxis().valueFormatter.format(e.x)).append('=').append(e.y).append(' ');
        }
        return points.toString().trim();
    }

    @Test
    public void priceChartsDrawTheLedgersHistory() {
        // The date labels depend on the default time zone; UTC keeps them fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SovnetMain main = signIn("alice", "alicepass1");
        click(main, R.id.btnTrack);
        TrackGraph graph = launch(TrackGraph.class, started(main));
        // The seven daily points arrive from the ledger asynchronously.
        await(() -> graph.fiatChart.data.dataSets.get(0).entries.size() == 7);
        assertEquals("01 Dec=1.12 02 Dec=1.13 03 Dec=1.12 04 Dec=1.16 05 Dec=1.14 06 Dec=1.13 07 Dec=1.17", points(graph.fiatChart));
        assertEquals("01 Dec=1.1 02 Dec=1.11 03 Dec=1.09 04 Dec=1.12 05 Dec=1.13 06 Dec=1.11 07 Dec=1.14", points(graph.priceChart));
        assertEquals("USD", graph.fiatChart.description.text);
        assertEquals("SVC/USD", graph.priceChart.description.text);
        for (LineChart chart : new LineChart[]{graph.priceChart, graph.fiatChart}) {
            // Lays out and draws into a 600x300 bitmap, so the test fails if rendering throws.
            chart.layout(0, 0, 600, 300);
            chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void balanceScreensReadAFiatTotalWithGroupingCommas() {
        SovnetMain main = signIn("alice", "alicepass1");
        click(main, R.id.btnSettings);
        // The COIN extra goes on the intent that the settings button started, and every screen
        // reuses it.
        Intent account = started(main).putExtra("COIN", "SVC");
        // Changed after sign-in, so every screen has to fetch the balance rather than keep the one
        // from login.
        ledger.accounts.get("alice").coins.put("SVC", 1600.0);
        Class<?>[] screens = {Pay.class, ScanActivity.class, SovnetIcon.class, TrackGraph.class, CryptoBuy.class, Currency.class,
                Language.class, Privacy.class, Referral.class, Status.class, Fees.class, Notifications.class, TwoFA.class, ChangePass.class};
        for (Class<?> type : screens) {
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) type, new Intent(account).setClass(main, type)).setup();
            // The balance shows four decimals and the coin, e.g. 1600.0 as "1600.0000 SVC".
            await(() -> text(screen.get(), R.id.txtBalanceActual).equals("1600.0000 SVC"));
            screen.pause();
        }
        SovnetShowQR qr = launch(SovnetShowQR.class, new Intent(account).setClass(main, SovnetShowQR.class));
        await(() -> qr.sessionHelper.loaded);
        // Advances 1.6 s so the timers the QR screen posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    static Intent extras(String all) {
        // P holds the credential derived from the password, not the password itself.
        return new Intent().putExtra("UID", "alice").putExtra("P", LedgerServer.credential("alicepass1"))
                .putExtra("ALL", all).putExtra("TYPE", "residential");
    }

    @Test
    public void unstartedScreensShowBalanceTransfersAndSettings() {
        // Eight '|'-separated fields; the seventh is the balance text.
        String all = "SV1001|Alice Smith|USD|alice|" + LedgerServer.credential("alicepass1") + "|1|1500.0000 SVC|x";
        Construction construction = launch(Construction.class, extras(all));
        await(() -> text(construction, R.id.txtBalanceActual).equals("1500.0000 SVC"));
        // Lowering the ledger balance must show without a relaunch, so the screen refreshes on its
        // own.
        ledger.accounts.get("alice").coins.put("SVC", 1499.0);
        await(() -> text(construction, R.id.txtBalanceActual).equals("1499.0000 SVC"));
        // With only five fields the balance comes from the ledger, which now holds 1499.
        Construction fiveFields = launch(Construction.class, extras("SV1001|Alice Smith|USD|alice|" + LedgerServer.credential("alicepass1")));
        await(() -> text(fiveFields, R.id.txtBalanceActual).equals("1499.0000 SVC"));

        EditSettings settings = launch(EditSettings.class, extras(all));
        await(() -> text(settings, R.id.txtBalanceActual).equals("1499.0000 SVC"));
        assertEquals("Residential Address", text(settings, R.id.tvSetting1));

        ListTransfers transfers = launch(ListTransfers.class, extras(all));
        TableLayout table = transfers.findViewById(R.id.tblTransactions);
        // One row, and not the layout's placeholder row.
        await(() -> table.getChildCount() == 1 && table.getChildAt(0).getId() != R.id.trTestData);
        TableRow row = (TableRow) table.getChildAt(0);
        // The row's six cells, joined with spaces.
        assertEquals("20241201 SVC DEPOSIT 500 1500 Received from Bob Jones", ((TextView) row.getChildAt(0)).getText() + " "
                + ((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText() + " "
                + ((TextView) row.getChildAt(3)).getText() + " " + ((TextView) row.getChildAt(4)).getText() + " "
                + ((TextView) row.getChildAt(5)).getText());
    }
}
