/*
 * Opens the delete flow for a row on long press by passing the holder's current account to the
 * adapter's deleteHandler.
 */
package app.accounts;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/** Long-press hands the row's account to the adapter's delete handler. */
public final class AccountLongClickListener implements View.OnLongClickListener {
    public final AccountAdapter adapter;
    public final AccountViewHolder holder;

    public AccountLongClickListener(final AccountAdapter adapter, final AccountViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final boolean onLongClick(
            final View view
    ) {
        final AccountAdapter this$0 = this.adapter;
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        final OtpAccount account = this.holder.account;
        // A holder that has not been bound yet has no account and throws Kotlin's
        // uninitialized-property exception.
        if (account == null) {
            Intrinsics.throwUninitializedPropertyAccessException("account");
            throw null;
        }

        this$0.deleteHandler.invoke(account);

        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
