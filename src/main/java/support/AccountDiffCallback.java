package support;

import java.util.List;

import androidx.recyclerview.widget.DiffUtil;

import app.accounts.OtpAccount;

/** Compares the adapter's old account list with the new one: same id, then equal fields. */
public final class AccountDiffCallback extends DiffUtil.Callback {
    public final List oldList;
    public final List newList;

    /** The action index is not needed: this callback has one job. */
    public AccountDiffCallback(final List oldList, final int action, final List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        return ((OtpAccount) oldList.get(oldItemPosition)).id.equals(((OtpAccount) newList.get(newItemPosition)).id);
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
