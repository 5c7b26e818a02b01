package callbacks;

import android.util.Base64;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.torralia.app.MainActivity;
import com.torralia.app.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;

import app.accounts.ImportedAccount;
import app.accounts.OtpAccount;
import app.accounts.ParsedUri;
import app.util.ViewUtilsBase;

import kotlin.text.StringsKt;

/**
 * Handles a scanned QR code: an otpauth://totp/ URI adds one account, an otpauth-migration://
 * export adds each TOTP account in its payload, a cancelled scan does nothing, and any other text
 * shows a toast.
 */
public final class ResultCallback implements ActivityResultCallback<ScanIntentResult> {
    public final MainActivity activity;

    public ResultCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(final ScanIntentResult result) {
        final String contents = result.getContents();
        if (contents == null) {
            return;
        }
        final ArrayList<OtpAccount> scanned = new ArrayList<>();
        if (contents.startsWith("otpauth-migration://")) {
            try {
                String data = "";
                for (String pair : StringsKt.split(new URI(contents).getRawQuery(), new char[]{'&'}, false, 0)) {
                    if (pair.startsWith("data=")) {
                        data = ViewUtilsBase.urlDecode(pair.substring(5));
                    }
                }
                byte[] payload = Base64.decode(data, Base64.DEFAULT);
                for (Object entry : ViewUtilsBase.parseMigrationPayload(payload).accounts) {
                    ImportedAccount imported = (ImportedAccount) entry;
                    // The store refuses an entry with a blank name on its next load.
                    if (!StringsKt.isBlank(imported.accountName)) {
                        scanned.add(new OtpAccount(UUID.randomUUID().toString(), imported.accountName,
                                imported.issuer, imported.secret, imported.digits, 30, imported.algorithm));
                    }
                }
            } catch (Exception e) {
                scanned.clear();
            }
        } else {
            final ParsedUri parsed = ViewUtilsBase.parseOtpUri(contents);
            if (parsed != null && !StringsKt.isBlank(parsed.accountName)) {
                scanned.add(new OtpAccount(UUID.randomUUID().toString(), parsed.accountName, parsed.issuer,
                        parsed.secret, parsed.digits, parsed.period, parsed.algorithm));
            }
        }
        if (scanned.isEmpty()) {
            Toast.makeText(activity, R.string.scan_unrecognized, Toast.LENGTH_LONG).show();
            return;
        }
        // As when adding by hand: the list is saved first, and memory changes only on success.
        final ArrayList updated = new ArrayList(activity.accounts);
        updated.addAll(scanned);
        if (activity.saveAccounts(updated)) {
            activity.accounts.addAll(scanned);
            activity.refreshAccountList();
        }
    }
}
