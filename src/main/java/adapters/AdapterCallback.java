package adapters;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

/** Hands each list event to the adapter's notify methods. */
public final class AdapterCallback implements ListUpdateCallback {
    public final RecyclerView.Adapter adapter;

    /** The action index is not needed: this callback has one job. */
    public AdapterCallback(final int action, final RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(final int position, final int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(final int position, final int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(final int fromPosition, final int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(final int position, final int count, final Object payload) {
        adapter.notifyItemRangeChanged(position, count, payload);
    }
}
