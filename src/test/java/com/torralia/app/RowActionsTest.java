/*
 * Robolectric tests of the gestures on an account row. A tap copies that row's code to the
 * clipboard and shows a toast. A long press, or the Delete item in the row's more menu, opens a
 * delete confirmation, and only its positive button removes the row. Each test first seeds two
 * stored accounts through launchWithTwo.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.accounts.AccountViewHolder;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest extends ScreenHarness {

    /**
     * Stores ACME/alice with 6 digits and bob, with an empty issuer and 8 digits, both on the
     * shared RFC secret. It then lays the list out once so the row view holders exist before a
     * test clicks them.
     */
    private static MainActivity launchWithTwo() {
        saveStored(account("a", "alice", "ACME", 6), account("b", "bob", "", 8));
        MainActivity activity = launch().get();
        rows(activity);
        return activity;
    }

    /**
     * Idles the main looper first so the dialog posted by the click is showing. The message
     * assertion ties the dialog to the ACME row, which is row 0.
     */
    private static AlertDialog latestConfirmation(MainActivity activity) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_message, "ACME"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void tapCopiesTheRowsCode() {
        MainActivity activity = launchWithTwo();
        // The expected "94287082" is RFC 6238's SHA1 eight-digit value at 59 s for this secret
        // with a 30 s period. The test therefore relies on bob's row computing its code from this
        // refresh time.
        activity.adapter.lastRefresh = 59_000L;
        AccountViewHolder second = rows(activity).get(1);
        second.itemView.performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("94287082", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.code_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressConfirmsThenDeletes() {
        MainActivity activity = launchWithTwo();
        rows(activity).get(0).itemView.performLongClick();
        // Cancelling first must leave both rows in place.
        latestConfirmation(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, rows(activity).size());

        rows(activity).get(0).itemView.performLongClick();
        AlertDialog dialog = latestConfirmation(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        List<AccountViewHolder> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("bob", text(rows.get(0).binding.title));
        // A fresh launch reloads from the store, so this shows the deletion was saved and not only
        // taken out of the adapter.
        assertEquals(1, launch().get().accounts.size());
    }

    @Test
    public void moreMenuDeleteOpensTheConfirmation() {
        MainActivity activity = launchWithTwo();
        rows(activity).get(0).binding.moreButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem delete = menu.getMenu().getItem(0);
        assertEquals(activity.getString(R.string.delete), delete.getTitle().toString());
        // Calls the popup's registered click listener through its shadow instead of tapping a
        // shown item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(delete);
        latestConfirmation(activity);
    }
}
