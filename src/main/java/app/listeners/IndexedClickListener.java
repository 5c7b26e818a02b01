package app.listeners;

import android.view.View;

import app.accounts.AccountViewHolder;
import app.accounts.OtpAccount;
import app.util.ViewUtilsBase;

import kotlin.jvm.internal.Intrinsics;

/** A tap on a row hands its account and the code it shows to the adapter's click handler. */
public final class IndexedClickListener implements View.OnClickListener {
    public final AccountViewHolder holder;

    /** The action index is not needed: this listener has one job. */
    public IndexedClickListener(final int action, final AccountViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        final OtpAccount account = holder.account;
        // account is assigned when the row is bound. An unbound holder ends in the throw below.
        if (account == null) {
            Intrinsics.throwUninitializedPropertyAccessException("account");
            throw null;
        }
        final String code = ViewUtilsBase.generateCode(account, holder.adapter.lastRefresh);
        holder.adapter.clickHandler.invoke(account, code);
    }
}
