package com.torralia.app;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.accounts.AccountViewHolder;

/**
 * The start command (see README): opens MainActivity in Robolectric, the app's host here, with
 * the AndroidKeyStore stand-in, and prints what the screen shows. Surefire runs it only when
 * asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ScreenHarness {
    @Test
    public void start() {
        MainActivity activity = launch().get();
        System.out.println("MainActivity is " + activity.getLifecycle().getCurrentState());
        if (activity.binding.emptyState.getVisibility() == View.VISIBLE) {
            System.out.println("No accounts yet: the screen offers \"" + activity.getString(R.string.scan_qr)
                    + "\" and \"" + activity.getString(R.string.add_account) + "\".");
        }
        for (AccountViewHolder row : rows(activity)) {
            System.out.println(text(row.binding.title) + " / " + text(row.binding.subtitle) + ": "
                    + text(row.binding.code) + " (" + row.binding.countdown.secondsLeft + " s left)");
        }
    }
}
