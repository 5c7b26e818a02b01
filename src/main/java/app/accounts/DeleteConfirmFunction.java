package app.accounts;

import com.torralia.app.MainActivity;

/** Forwards an OtpAccount click to MainActivity's delete confirm dialog. */
public final class DeleteConfirmFunction extends s1.c_2 implements r1.p_2, r1.l_2 {
    public DeleteConfirmFunction(
            final int i, final Object obj, final Class cls, final String str, final String str2
    ) {
        super(i, obj, cls, str, str2);
    }

    public Object b(
            final Object p0
    ) {
        // this.b is cast to MainActivity, so this function must be built with the activity as its
        // receiver.
        final OtpAccount account = (OtpAccount) p0;
        s1.d_2.e(account, "p0");

        final MainActivity activity = (MainActivity) this.b;

        final String issuer = account.issuer;
        // The dialog names the issuer, falling back to accountName when y1.j_2.o(issuer) holds.
        // Only the button wired to DeleteAccountListener deletes.
        final String name = y1.j_2.o(issuer) ? account.accountName : issuer;
        r0.b_2 builder = new r0.b_2(activity);
        e.b_2 params = (e.b_2) builder.b_3;
        params.d = params.a.getText(2131689532);
        params.f = activity.getString(2131689533, name);
        params.i = params.a.getText(2131689522);
        final DeleteAccountListener deleteListener = new DeleteAccountListener(activity, account);
        params.g = params.a.getText(2131689531);
        params.h = deleteListener;
        builder.a().show();

        return j1.e_2.c;
    }
}
