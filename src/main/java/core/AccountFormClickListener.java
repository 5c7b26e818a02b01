package core;

import android.view.View;

import com.torralia.app.MainActivity;

import app.dialog.AddAccountForm;

/** The add dialog's scan button: opens the QR scanner. */
public final class AccountFormClickListener implements View.OnClickListener {
    public final MainActivity activity;

    /** The action index and the form are not needed: every click opens the scanner. */
    public AccountFormClickListener(final MainActivity activity, final int action, final AddAccountForm form) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.launchScanner();
    }
}
