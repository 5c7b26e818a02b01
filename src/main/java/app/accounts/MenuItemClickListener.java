/*
 * Opens the delete flow for a row from its popup menu by passing the holder's current account to
 * the adapter's deleteHandler.
 */
package app.accounts;

import android.view.MenuItem;
import android.widget.PopupMenu;
import kotlin.jvm.internal.Intrinsics;

/** Menu item click hands the row's account to the adapter's delete handler. */
public final class MenuItemClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {
    public final AccountAdapter adapter;
    public final AccountViewHolder holder;

    public MenuItemClickListener(final AccountAdapter adapter, final AccountViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final boolean onMenuItemClick(
            final MenuItem menuItem
    ) {
        final AccountAdapter this$0 = this.adapter;
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        // The chosen menu item is not inspected, so any item in the menu leads to the delete
        // confirmation.
        final OtpAccount account = this.holder.account;
        if (account == null) {
            Intrinsics.throwUninitializedPropertyAccessException("account");
            throw null;
        }

        this$0.deleteHandler.invoke(account);

        // Returning true marks the menu click as handled.
        return true;
    }
}
