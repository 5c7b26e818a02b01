package app.accounts;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.app.CountdownView;

import app.databinding.AccountItemBinding;
import app.util.ViewUtilsBase;
import kotlin.jvm.internal.Intrinsics;

/** Holds binding for one account row — code, countdown, and layout. */
public final class AccountViewHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter that created this holder; supplies the refresh time.
     */
    public final AccountAdapter adapter;
    public final AccountItemBinding binding;

    /**
     * The account displayed by this ViewHolder.
     */
    public OtpAccount account;

    public AccountViewHolder(
            final AccountAdapter adapter, final AccountItemBinding binding
    ) {
        super((LinearLayout) binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }

    /**
     * Binds the OTP code and countdown ring for this account.
     */
    public final void bindAccount(final OtpAccount item) {
        Intrinsics.checkNotNullParameter(item, "item");

        // Stored so the row's click listeners act on the account shown.
        account = item;

        // Show the current code split into two halves.
        final AccountAdapter adapter = this.adapter;

        // Uses adapter.lastRefresh rather than the clock, so every row shows codes and countdowns
        // for the same instant.
        final String totpCode = ViewUtilsBase.generateCode(item, adapter.lastRefresh);

        final AccountItemBinding binding = this.binding;
        final TextView codeTextView = (TextView) binding.code;

        final Context context = ((LinearLayout) binding.root).getContext();

        // Odd lengths put the extra digit in the second half: 7 digits split 3 + 4.
        final int midPoint = totpCode.length() / 2;

        final String firstHalf = totpCode.substring(0, midPoint);
        final String secondHalf = totpCode.substring(midPoint);
        codeTextView.setText(context.getString(2131689541, firstHalf, secondHalf));

        // A spaced digit string makes screen readers pronounce each digit individually.
        final TextView codeText = (TextView) this.binding.code;
        final char[] chars = totpCode.toCharArray();
        Intrinsics.checkNotNullExpressionValue(chars, "toCharArray(...)");
        final StringBuilder sb = new StringBuilder();
        sb.append((CharSequence) "");
        int count = 0;
        // Spaces go only between characters: "123456" becomes "1 2 3 4 5 6".
        for (final char element : chars) {
            count++;
            if (count > 1) {
                sb.append((CharSequence) " ");
            }
            sb.append(element);
        }
        sb.append((CharSequence) "");
        final String spokenDescription = sb.toString();
        Intrinsics.checkNotNullExpressionValue(spokenDescription, "toString(...)");
        codeText.setContentDescription(spokenDescription);

        // Countdown ring: seconds left in the current TOTP window, derived from the same
        // lastRefresh timestamp generateCode just used.
        final long refreshSeconds = adapter.lastRefresh / 1000L;
        // Example: period 30 with lastRefresh at 65 s gives 30 - 5 = 25. The result ranges from 1
        // to period and is never 0.
        final int secondsLeft = item.period - (int) (refreshSeconds % item.period);

        final AccountItemBinding binding2 = this.binding;

        final CountdownView countdownView = (CountdownView) binding2.countdown;
        countdownView.secondsLeft = secondsLeft;
        final int i = item.period;
        // totalSeconds is kept at least 1 even when period is not.
        countdownView.totalSeconds = i >= 1 ? i : 1;
        countdownView.setContentDescription(
                countdownView.getContext().getString(2131689675, countdownView.secondsLeft));
        countdownView.invalidate();
    }
}
