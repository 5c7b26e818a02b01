/*
 * Runs once the add-account dialog is shown: it puts AddAccountClickListener on the positive
 * button and focuses the account name field.
 */
package app.accounts;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.torralia.app.MainActivity;

import app.dialog.AddAccountForm;
import kotlin.jvm.internal.Intrinsics;

/** Wires the add button and focuses the account name field once the dialog shows. */
public final class DialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final AddAccountForm formViews;
    public final MainActivity activity;

    public DialogShowListener(final AddAccountForm formViews, final MainActivity activity, final AlertDialog dialog) {
        this.dialog = dialog;
        this.formViews = formViews;
        this.activity = activity;
    }

    public final void onShow(
            final DialogInterface dialogInterface
    ) {
        final AlertDialog alertDialog = this.dialog;
        final AddAccountForm views = this.formViews;
        final com.torralia.app.MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        // The button exists only after the dialog is shown; setting its click listener directly
        // replaces the dialog's dismiss-on-click, so the dialog closes only when
        // AddAccountClickListener dismisses it after a successful save.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AddAccountClickListener(views, this$0, alertDialog));

        ((TextInputEditText) views.accountNameInput).requestFocus();
    }
}
