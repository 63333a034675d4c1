package com.example.sovran;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start under Robolectric, the host here: starts the ledger stand-in, launches the
 * manifest's launcher activity, follows it to the screen it opens and prints that screen.
 * Run it with the README's start command.
 */
public class StartApp extends LedgerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("[start] ledger stand-in at " + ledger.url());
        // The splash screen chooses the next screen, so the test follows its intent.
        Intent next = started(launch(SplashScreen.class, new Intent()));
        // The class comes from the started intent, not a fixed name.
        Activity screen = launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        idle();
        System.out.println("[start] landed on " + screen.getClass().getSimpleName());
        print(screen.findViewById(android.R.id.content));
    }

    static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids: their top byte is the package id 0x7f, e.g. 0x7f0a0012 >>> 24 ==
        // 0x7f.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            String line = "  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : "");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
