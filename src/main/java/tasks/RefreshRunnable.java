package tasks;

import com.torralia.app.MainActivity;

import app.accounts.AccountAdapter;

/** Refreshes every row's code and countdown, then runs again a second later. */
public final class RefreshRunnable implements Runnable {
    public final MainActivity activity;

    /** The action index is not needed: this runnable has one job. */
    public RefreshRunnable(final int action, final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AccountAdapter adapter = activity.adapter;
        adapter.lastRefresh = System.currentTimeMillis();
        // The "time" payload rebinds only the code and countdown of each row.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "time");
        activity.mainHandler.postDelayed(this, 1000L);
    }
}
