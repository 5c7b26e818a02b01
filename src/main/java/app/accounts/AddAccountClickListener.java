/*
 * Validates the add-account dialog and saves a new account when its add button is pressed. The
 * secret field is first tried as an OTP URI. If that parses, its name, issuer, digits, period and
 * algorithm feed the new account; otherwise the text is normalized as a bare secret and defaults
 * are used. Both fields are checked before returning so every error shows at once, and the
 * in-memory list changes and the dialog closes only after saveAccounts succeeds.
 */
package app.accounts;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torralia.app.MainActivity;

import app.dialog.AddAccountForm;
import app.util.ViewUtilsBase;

import java.util.ArrayList;
import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Add button click — parses or builds the OtpAccount entry and saves it. */
public final class AddAccountClickListener implements View.OnClickListener {
    public final AddAccountForm formViews;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public AddAccountClickListener(final AddAccountForm formViews, final MainActivity activity, final AlertDialog dialog) {
        this.formViews = formViews;
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(
            final View view
    ) {
        final AddAccountForm views = this.formViews;
        final MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The field errors from an earlier press are cleared next, so a corrected field loses its
        // old message.
        final AlertDialog alertDialog = this.dialog;

        ((TextInputLayout) views.accountNameLayout).setError(null);
        ((TextInputLayout) views.secretLayout).setError(null);

        final Editable editTextEditable = ((TextInputEditText) views.secretInput).getText();
        final String uri = editTextEditable != null ? editTextEditable.toString() : null;
        // Empty text replaces a missing Editable, so parseOtpUri and normalizeSecret always
        // receive a string.
        final String pasted = uri != null ? uri : "";

        final ParsedUri parsed = ViewUtilsBase.parseOtpUri(pasted);

        final Editable accountNameEditable = ((TextInputEditText) views.accountNameInput).getText();
        final String trimmedAccount = accountNameEditable != null
                ? StringsKt.trim((CharSequence) accountNameEditable.toString()).toString()
                : null;
        // Typed values are trimmed, so "  bob " becomes "bob" and an all-space entry fails the
        // blank check below.
        String accountName = trimmedAccount != null ? trimmedAccount : "";

        final Editable issuerEditable = ((TextInputEditText) views.issuerInput).getText();
        final String trimmedIssuer = issuerEditable != null
                ? StringsKt.trim((CharSequence) issuerEditable.toString()).toString()
                : null;
        String issuer = trimmedIssuer != null ? trimmedIssuer : "";

        // When parseOtpUri returns non-null, its name and issuer override the typed ones unless
        // they are blank.
        if (parsed != null) {
            final String pa = parsed.accountName;
            if (pa != null && !StringsKt.isBlank(pa)) {
                accountName = pa;
            }
        }
        if (parsed != null) {
            final String pi = parsed.issuer;
            if (pi != null && !StringsKt.isBlank(pi)) {
                issuer = pi;
            }
        }

        // Without a parsed URI, the raw text is normalized and used as the secret itself.
        final String secret = parsed != null
                ? parsed.secret
                : ViewUtilsBase.normalizeSecret(pasted);

        // Both checks run before returning, so a blank name and a bad secret flag both fields
        // together.
        boolean valid = true;

        if (StringsKt.isBlank(accountName)) {
            ((TextInputLayout) views.accountNameLayout).setError(
                    this$0.getString(2131689502)
            );
            valid = false;
        }

        if (!ViewUtilsBase.isValidSecret(secret)) {
            ((TextInputLayout) views.secretLayout).setError(
                    this$0.getString(2131689548)
            );
            valid = false;
        }

        if (!valid) return;

        final String newId = UUID.randomUUID().toString();

        // A bare secret gets 6 digits, a 30-second period and SHA1.
        final int digits = parsed != null ? parsed.digits : 6;
        final int period = parsed != null ? parsed.period : 30;
        final String algorithm = parsed != null ? parsed.algorithm : "SHA1";

        final OtpAccount account = new OtpAccount(
                newId, accountName, issuer, secret, digits, period, algorithm
        );

        final ArrayList currentAccounts = this$0.accounts;
        Intrinsics.checkNotNullParameter(currentAccounts, "<this>");

        // The candidate list is a copy one slot larger, so a failed save leaves this$0.accounts
        // unchanged.
        final ArrayList updatedAccounts = new ArrayList(currentAccounts.size() + 1);
        updatedAccounts.addAll(currentAccounts);
        updatedAccounts.add(account);

        // Only a successful save adds the account in memory, refreshes the list and closes the
        // dialog; on failure the dialog stays open with the entered text.
        if (this$0.saveAccounts(updatedAccounts)) {
            this$0.accounts.add(account);
            this$0.refreshAccountList();
            alertDialog.dismiss();
        }
    }
}
