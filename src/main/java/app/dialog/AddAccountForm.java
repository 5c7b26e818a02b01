package app.dialog;

import android.widget.ScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** The fields of the add-account dialog that its listeners read. */
public final class AddAccountForm {
    public final TextInputEditText accountNameInput;
    public final TextInputLayout accountNameLayout;
    public final TextInputEditText issuerInput;
    public final TextInputEditText secretInput;
    public final TextInputLayout secretLayout;

    /** Arguments in the order MainActivity looks the views up; the root and scan button are not kept. */
    public AddAccountForm(final ScrollView root, final TextInputEditText accountName,
                          final TextInputLayout accountNameLayout, final TextInputEditText issuer,
                          final MaterialButton scanQrInDialog, final TextInputEditText secret,
                          final TextInputLayout secretLayout) {
        this.accountNameInput = accountName;
        this.accountNameLayout = accountNameLayout;
        this.issuerInput = issuer;
        this.secretInput = secret;
        this.secretLayout = secretLayout;
    }
}
