package app.accounts;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torralia.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Forwards an OtpAccount click to MainActivity's delete confirm dialog, and an OtpAccount with its
 * code to MainActivity.copyCode.
 */
public final class DeleteConfirmFunction extends FunctionReferenceImpl implements Function2, Function1 {
    public DeleteConfirmFunction(
            final int arity, final Object receiver, final Class owner, final String name, final String signature
    ) {
        super(arity, receiver, owner, name, signature, 0);
    }

    public Object invoke(
            final Object p0
    ) {
        // this.receiver is cast to MainActivity, so this function must be built with the activity as its
        // receiver.
        final OtpAccount account = (OtpAccount) p0;
        Intrinsics.checkNotNullParameter(account, "p0");

        final MainActivity activity = (MainActivity) this.receiver;

        final String issuer = account.issuer;
        // The dialog names the issuer, falling back to accountName when the issuer is blank.
        // Only the button wired to DeleteAccountListener deletes.
        final String name = StringsKt.isBlank(issuer) ? account.accountName : issuer;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(activity.getText(2131689532));
        builder.setMessage(activity.getString(2131689533, name));
        builder.setNegativeButton(activity.getText(2131689522), null);
        final DeleteAccountListener deleteListener = new DeleteAccountListener(activity, account);
        builder.setPositiveButton(activity.getText(2131689531), deleteListener);
        builder.create().show();

        return Unit.INSTANCE;
    }

    /** Copies the row's code: p0 is the OtpAccount, p1 the code it shows. */
    public Object invoke(final Object p0, final Object p1) {
        ((MainActivity) this.receiver).copyCode((OtpAccount) p0, (String) p1);
        return Unit.INSTANCE;
    }
}
