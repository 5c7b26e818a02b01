/*
 * Robolectric tests of adding an account: a saved dialog persists and shows its row, a URI pasted
 * into the secret field overrides the typed name and issuer, and a bad form keeps the dialog open
 * with both field errors. They also check that parseOtpUri and isValidSecret refuse bad input, and
 * that out-of-range options fall back to defaults.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.accounts.OtpAccount;
import app.accounts.ParsedUri;
import app.util.ViewUtilsBase;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest extends ScreenHarness {

    @Test
    public void savedAccountShowsAndLoadsAgain() {
        MainActivity activity = launch().get();
        // The secret is typed with spaces; the load below gets it back without them.
        AlertDialog dialog = saveForm(activity, "alice", "Example", "JBSW Y3DP EHPK 3PXP");

        assertFalse(dialog.isShowing());
        assertEquals(1, rows(activity).size());
        assertEquals("Example", text(rows(activity).get(0).binding.title));

        // A fresh launch loads from the store, so this checks what was saved, not the first
        // activity's memory.
        List<OtpAccount> loaded = launch().get().accounts;
        assertEquals(1, loaded.size());
        OtpAccount account = loaded.get(0);
        assertEquals("alice", account.accountName);
        assertEquals("Example", account.issuer);
        assertEquals("JBFHX9CSUMMI2IFV", account.secret);
        // The form gives no digits, period or algorithm, so the stored ones are the defaults 6, 30
        // and SHA1.
        assertEquals(6, account.digits);
        assertEquals(30, account.period);
        assertEquals("SHA1", account.algorithm);
    }

    @Test
    public void pastedUriWinsOverTheTypedFields() {
        MainActivity activity = launch().get();
        // With name and issuer left blank, the URI in the secret field supplies every value,
        // including digits 8, period 60 and SHA256.
        saveForm(activity, "", "", "otpauth://totp/Example:alice+work@example.com?secret=JBFHX9CSUMMI2IFV"
                + "&issuer=Example&digits=8&period=60&algorithm=SHA256");

        OtpAccount account = (OtpAccount) store().loadAccounts().get(0);
        // The plus sign in the label stays a plus rather than becoming a space.
        assertEquals("alice+work@example.com", account.accountName);
        assertEquals("Example", account.issuer);
        assertEquals(8, account.digits);
        assertEquals(60, account.period);
        assertEquals("SHA256", account.algorithm);
    }

    @Test
    public void badFormShowsBothErrorsAndKeepsTheDialog() {
        MainActivity activity = launch().get();
        AlertDialog dialog = openDialog(activity);
        // Only a short secret is typed and the name is left empty, so both fields must fail.
        fill(dialog, R.id.secretInput, "ABC");
        // The keyboard's done action on the secret field presses Save.
        ((TextInputEditText) dialog.findViewById(R.id.secretInput)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_name_required),
                ((TextInputLayout) dialog.findViewById(R.id.accountNameLayout)).getError().toString());
        assertEquals(activity.getString(R.string.error_invalid_secret),
                ((TextInputLayout) dialog.findViewById(R.id.secretLayout)).getError().toString());
        // Neither memory nor the store gains an account from the refused save.
        assertTrue(activity.accounts.isEmpty());
        assertTrue(store().loadAccounts().isEmpty());
    }

    @Test
    public void parseOtpUriAndSecretRulesRefuseBadInputAndFallBackToDefaults() {
        // Refused in turn: a scheme other than otpauth, the hotp type, a secret that is not valid
        // Base32, and no secret at all.
        assertNull(ViewUtilsBase.parseOtpUri("https://totp/a?secret=JBFHX9CSUMMI2IFV"));
        assertNull(ViewUtilsBase.parseOtpUri("otpauth://hotp/a?secret=JBFHX9CSUMMI2IFV"));
        assertNull(ViewUtilsBase.parseOtpUri("otpauth://totp/a?secret=JBSW1"));
        assertNull(ViewUtilsBase.parseOtpUri("otpauth://totp/a"));

        // Outer spaces are trimmed, %20 is decoded in the label and the secret, the secret is
        // uppercased, and digits 7, period 500 and md5 fall back to 6, 30 and SHA1.
        ParsedUri parsed = ViewUtilsBase.parseOtpUri(
                " otpauth://totp/ACME%20Co:bob?secret=jbsw%20y3dp%20ehpk%203pxp&digits=7&period=500&algorithm=md5 ");
        assertNotNull(parsed);
        assertEquals(new ParsedUri("bob", "ACME Co", "JBFHX9CSUMMI2IFV", 6, 30, "SHA1"), parsed);
        // Secrets decode to 5 to 128 bytes of Base32, spaces, dashes and case aside.
        assertTrue(ViewUtilsBase.isValidSecret("jbsw y3dp"));
        assertTrue(ViewUtilsBase.isValidSecret("jbsw-y3dp"));
        // Seven Base32 characters carry 35 bits, only 4 whole bytes.
        assertFalse(ViewUtilsBase.isValidSecret("JBSWY3D"));
        // 205 characters carry 1025 bits, 128 whole bytes; 207 carry 1035 bits, 129 bytes.
        assertTrue(ViewUtilsBase.isValidSecret("A".repeat(205)));
        assertFalse(ViewUtilsBase.isValidSecret("A".repeat(207)));
        // The digit 1 is not a Base32 character.
        assertFalse(ViewUtilsBase.isValidSecret("JBRUF4RFHVWA9RB8"));
        // The issuer parameter wins over the label's prefix.
        assertEquals("Other", ViewUtilsBase.parseOtpUri(
                "otpauth://totp/ACME:bob?secret=JBFHX9CSUMMI2IFV&issuer=Other").issuer);
    }
}
