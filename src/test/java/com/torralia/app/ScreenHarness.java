/*
 * Shared base for the screen tests. Before every test it registers the AndroidKeyStore provider so
 * SecureAccountStore can create and find its key. It also offers helpers to seed the store, launch
 * MainActivity, drain the main looper, lay out and read the account rows, and open and fill the
 * add dialog. Most helpers end with idle, so work posted by a click or launch has run before a
 * test asserts.
 */
package com.torralia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accounts.AccountViewHolder;
import app.accounts.OtpAccount;
import app.accounts.SecureAccountStore;
import keystore.AndroidKeyStoreProvider;

/** What the screen tests share: the key store stand-in, the store, the add dialog, reading the rows. */
public abstract class ScreenHarness {
    /** RFC 6238's SHA1 secret, "12345678901234567890", in Base32. */
    static final String RFC_SHA1 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Before
    public void installKeyStore() {
        // install adds the provider only when none named AndroidKeyStore is registered, so calling
        // it before each test keeps a single provider. Its keys stay in the JVM across tests.
        AndroidKeyStoreProvider.install();
    }

    static OtpAccount account(String id, String name, String issuer, int digits) {
        // Every seeded account uses SHA1, a 30 s period and the RFC secret, so its code at a known
        // time matches RFC 6238's published values.
        return new OtpAccount(id, name, issuer, RFC_SHA1, digits, 30, "SHA1");
    }

    static SecureAccountStore store() {
        // Builds a new store over the application context on each call. Tests read through it what
        // MainActivity saved, which is how persistence is checked.
        return new SecureAccountStore(RuntimeEnvironment.getApplication());
    }

    static void saveStored(OtpAccount... accounts) {
        // Passes a resizable ArrayList instead of the fixed-size Arrays.asList view.
        store().saveAccounts(new ArrayList<>(Arrays.asList(accounts)));
    }

    static ActivityController<MainActivity> launch() {
        // setup drives the activity through create, start, resume and visible; idle then runs
        // whatever it posted on the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns its rows in order. */
    static List<AccountViewHolder> rows(MainActivity activity) {
        idle();
        RecyclerView list = activity.binding.accountList;
        // Gives the list an exact 1080×1920 size and lays it out, so it binds view holders that
        // findViewHolderForAdapterPosition can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<AccountViewHolder> rows = new ArrayList<>();
        // Only rows that fit in 1920 pixels get a holder; positions further down would come back
        // as null entries.
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            rows.add((AccountViewHolder) list.findViewHolderForAdapterPosition(i));
        }
        return rows;
    }

    static AlertDialog openDialog(MainActivity activity) {
        // The add dialog is opened from the icon button.
        activity.binding.iconButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void fill(AlertDialog dialog, int id, String text) {
        ((TextInputEditText) dialog.findViewById(id)).setText(text);
    }

    /** Fills the add dialog and presses Save. */
    static AlertDialog saveForm(MainActivity activity, String name, String issuer, String secret) {
        AlertDialog dialog = openDialog(activity);
        fill(dialog, R.id.accountNameInput, name);
        fill(dialog, R.id.issuerInput, issuer);
        fill(dialog, R.id.secretInput, secret);
        // Save is the positive button. The dialog is returned so the caller can check its state
        // after saving.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
