/*
 * Lets the keyboard's done action submit a dialog by clicking its positive button.
 */
package app.accounts;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** Presses the dialog's positive button on the keyboard's done action. */
public final class EditorActionListener implements android.widget.TextView.OnEditorActionListener {
    public final AlertDialog dialog;

    public EditorActionListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(
            final TextView textView, final int actionId, final KeyEvent keyEvent
    ) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final View btn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The button is null before the dialog is shown, and in that case nothing is clicked.
            if (btn != null) btn.performClick();

            // Done counts as handled even without a button; other actions return false and get the
            // default handling.
            handled = true;
        }

        return handled;
    }
}
