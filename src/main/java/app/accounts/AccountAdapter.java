/*
 * Feeds the account list into a RecyclerView, where each row shows an account's title and
 * subtitle, its current code and a countdown ring. onCreateViewHolder inflates a row and binds its
 * five child views. onBindViewHolder fills the text and wires the row's click, long-press and
 * more-button listeners, then hands the code and countdown to AccountViewHolder.bindAccount.
 * Callers replace accounts and lastRefresh, and a change notified with the payload "time" redraws
 * only the code and countdown, using the lastRefresh value the holders read through their adapter
 * reference.
 */
package app.accounts;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.app.CountdownView;

import app.databinding.AccountItemBinding;
import app.listeners.IndexedClickListener;
import app.util.ViewUtilsBase;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** RecyclerView adapter for the OTP account list. */
public final class AccountAdapter extends RecyclerView.Adapter {
    /** Account entries shown in the list. */
    public List accounts;

    /** Timestamp used to compute the codes and countdowns of the rows. */
    public long lastRefresh;

    public final DeleteConfirmFunction clickHandler;

    /** Called with the OTP item when a long press or menu item requests deletion. */
    public final DeleteConfirmFunction deleteHandler;

    /**
     * Stable ids are switched on here, in the constructor, before any observer can register. They
     * are set only after the observer check.
     */
    public AccountAdapter(
            final DeleteConfirmFunction clickHandler, final DeleteConfirmFunction deleteHandler
    ) {
        super();
        this.clickHandler = clickHandler;
        this.deleteHandler = deleteHandler;
        // Starts empty, so getItemCount is 0 until a list is assigned.
        this.accounts = CollectionsKt.emptyList();
        // Seeded with the current time so rows bound before any refresh still get a code and
        // countdown.
        lastRefresh = System.currentTimeMillis();
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        setHasStableIds(true);
    }

    public final int getItemCount() {
        return this.accounts.size();
    }

    public final long getItemId(final int position) {
        // The stable id is the hash of the account's id string, not its position, so a row keeps
        // its id when entries move.
        return ((OtpAccount) this.accounts.get(position)).id.hashCode();
    }

    public final void onBindViewHolder(
            final RecyclerView.ViewHolder viewHolder, final int position
    ) {
        final AccountViewHolder accountHolder = (AccountViewHolder) viewHolder;
        final OtpAccount item = (OtpAccount) this.accounts.get(position);
        Intrinsics.checkNotNullParameter(item, "item");

        accountHolder.account = item;

        // A blank issuer makes the account name the title and puts a string resource in the
        // subtitle; for example, issuer "" and name "alice" gives the title "alice".
        final String resolvedName = StringsKt.isBlank(item.issuer) ? item.accountName : item.issuer;
        final String resolvedSubtitle = StringsKt.isBlank(item.issuer) ? accountHolder.binding.root.getContext()
                .getString(2131689682) : item.accountName;
        ((TextView) accountHolder.binding.title).setText(resolvedName);
        ((TextView) accountHolder.binding.subtitle).setText(resolvedSubtitle);

        final View columnView = (LinearLayout) accountHolder.binding.root;
        columnView.setOnClickListener(new IndexedClickListener(4, accountHolder));
        // A long press goes through AccountLongClickListener to deleteHandler, which asks for
        // confirmation before deleting.
        columnView.setOnLongClickListener(new AccountLongClickListener(accountHolder.adapter,
                accountHolder));
        final ImageButton deleteBtn = (ImageButton) accountHolder.binding.moreButton;
        final RowActionListener moreListener = new RowActionListener(accountHolder.adapter, 1,
                accountHolder);
        deleteBtn.setOnClickListener(moreListener);
        // The code and countdown come last and only from bindAccount, which the partial bind below
        // reuses.
        accountHolder.bindAccount(item);
    }

    public final void onBindViewHolder(
            final RecyclerView.ViewHolder viewHolder, final int position, final List payloads
    ) {
        final AccountViewHolder accountHolder = (AccountViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(payloads, "payloads");

        // A "time" payload only redraws the code and countdown, skipping the titles and listeners;
        // an empty payload list or any other payload falls back to the full bind.
        if (payloads.contains("time")) {
            accountHolder.bindAccount(
                    (OtpAccount) this.accounts.get(position)
            );
        } else {
            onBindViewHolder(accountHolder, position);
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup viewGroup, final int viewType
    ) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        final LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        final int layoutId = 2131427374;
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for its layout params.
        final View view = from.inflate(layoutId, viewGroup, false);

        // id is set to each view's resource before that view is looked up, so when a lookup
        // returns null the exception below names the missing view; lookups run in order and stop
        // at the first miss.
        int id = 2131230771;
        {
            final TextView accountName = (TextView) ViewUtilsBase.findViewByIdInChildren(
                    view, 2131230771
            );
            if (accountName != null) {
                id = 2131230830;
                final TextView otpValue = (TextView) ViewUtilsBase.findViewByIdInChildren(
                        view, 2131230830
                );
                if (otpValue != null) {
                    id = 2131230840;
                    final CountdownView progressView = (CountdownView) ViewUtilsBase.findViewByIdInChildren(
                            view, 2131230840
                    );
                    if (progressView != null) {
                        id = 2131230927;
                        final TextView titleView = (TextView) ViewUtilsBase.findViewByIdInChildren(
                                view, 2131230927
                        );
                        if (titleView != null) {
                            id = 2131230977;
                            final ImageButton moreBtn = (ImageButton) ViewUtilsBase.findViewByIdInChildren(
                                    view, 2131230977
                            );
                            if (moreBtn != null) {
                                final AccountItemBinding binding = new AccountItemBinding(
                                        (LinearLayout) view, accountName, otpValue,
                                        progressView, titleView, moreBtn
                                );
                                // Reached only when all five views exist; the holder keeps this
                                // adapter so it can read lastRefresh.
                                return new AccountViewHolder(this, binding);
                            }
                        }
                    }
                }
            }

            final String resourceName;
            resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
