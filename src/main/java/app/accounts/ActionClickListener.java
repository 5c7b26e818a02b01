/*
 * Maps an action index to a MainActivity call when a view is clicked, so one listener class serves
 * several buttons.
 */
package app.accounts;

import android.view.View;

import com.torralia.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** Runs one of MainActivity's actions, chosen by index. */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so every click on the same listener runs the same branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActionClickListener(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(
            final View view
    ) {
        final MainActivity this$0 = this.activity;
        // Indices 0 and 2 both launch the scanner, while 1 and every other value, negatives
        // included, open the add-account dialog, so an unexpected index never throws.
        switch (this.action) {
            case 0: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.launchScanner();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.showAddAccountDialog();
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.launchScanner();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.showAddAccountDialog();
                return;
            }
        }
    }
}
