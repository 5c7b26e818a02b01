/*
 * Holds the views of one account row; the tests reach them through a holder's binding to read the
 * title, subtitle, code text and countdown after a row is bound.
 */
package app.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.app.CountdownView;

/** The views of one account row. */
public final class AccountItemBinding {
    public final LinearLayout root;
    /** The account-name line under the title. */
    public final TextView subtitle;
    /**
     * Shows the code in two halves split by a space, for example 9428 7082 for eight digits.
     */
    public final TextView code;
    public final CountdownView countdown;
    public final TextView title;
    public final ImageButton moreButton;

    /**
     * Each parameter lands in the field for its role: accountName in subtitle, otpValue in code,
     * progressView in countdown, titleView in title, moreBtn in moreButton.
     */
    public AccountItemBinding(final LinearLayout root, final TextView accountName, final TextView otpValue,
                              final CountdownView progressView, final TextView titleView,
                              final ImageButton moreBtn) {
        this.root = root;
        this.subtitle = accountName;
        this.code = otpValue;
        this.countdown = progressView;
        this.title = titleView;
        this.moreButton = moreBtn;
    }
}
