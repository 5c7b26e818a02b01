/*
 * Removes an account when the confirm dialog's positive button is pressed. It saves a list without
 * that account, and only if the save succeeds does it drop the account from the in-memory list and
 * refresh the screen.
 */
package app.accounts;

import android.content.DialogInterface;

import com.torralia.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

/** Deletes the account when the confirm dialog's button is pressed. */
public final class DeleteAccountListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final OtpAccount account;

    public DeleteAccountListener(final MainActivity activity, final OtpAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public final void onClick(
            final DialogInterface dialog, final int which
    ) {
        final MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final OtpAccount account = this.account;
        Intrinsics.checkNotNullParameter(account, "$account");

        final ArrayList accounts = this$0.accounts;
        // Matching is by id alone, so every entry sharing the account's id is left out, duplicates
        // included.
        final ArrayList filtered = new ArrayList();
        for (final Object item : accounts) {
            if (!((OtpAccount) item).id.equals(account.id)) {
                filtered.add(item);
            }
        }

        // A failed save changes nothing in memory and skips the refresh.
        if (this$0.saveAccounts(filtered)) {
            // Drop the deleted account from the in-memory list as well.
            final Iterator iterator = accounts.iterator();
            while (iterator.hasNext()) {
                if (((OtpAccount) iterator.next()).id.equals(account.id)) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that accounts.remove would raise in the middle of the loop.
                    iterator.remove();
                }
            }
            this$0.refreshAccountList();
        }
    }
}
