/*
 * Gathers the main screen's views into one object so MainActivity and the tests reach them as
 * fields; the tests check accountList and emptyState to see which of the two is showing.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/** The views of the main screen that MainActivity looks up in its layout. */
public final class MainBinding {
    /**
     * Visible, with emptyState gone, when there are accounts; an empty store shows the reverse.
     */
    public final RecyclerView accountList;
    public final ImageButton iconButton;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final LinearLayout emptyState;
    public final FrameLayout root;
    public final ImageButton actionButton;

    /**
     * Stores each view as given, with no checks.
     */
    public MainBinding(RecyclerView accountList, ImageButton iconButton, MaterialButton primaryButton,
                       MaterialButton secondaryButton, LinearLayout emptyState, FrameLayout root,
                       ImageButton actionButton) {
        this.accountList = accountList;
        this.iconButton = iconButton;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.emptyState = emptyState;
        this.root = root;
        this.actionButton = actionButton;
    }
}
