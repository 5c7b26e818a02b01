/*
 * Robolectric tests of QR scanning. Each scan button starts SecureCaptureActivity for a result
 * with ZXing's extras, and the tests feed the scanned text back through the activity shadow's
 * receiveResult. An otpauth URI adds one account, an otpauth-migration URI adds only its TOTP
 * entries, and a cancelled or unrecognised scan changes nothing. Migration payloads are built by
 * hand as protobuf wire bytes with otp, field, varint and concat. parseMigrationPayload is also
 * called directly to check that it rejects truncated, HOTP-only and group-typed input and skips
 * the other wire types.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.accounts.OtpAccount;
import app.util.ViewUtilsBase;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ScreenHarness {

    /**
     * Clicks, lets the main looper run, then takes the next activity the shadow recorded as
     * started for a result. The same Intent must later go to receive so the result matches that
     * request.
     */
    private static Intent scanRequest(MainActivity activity, android.view.View button) {
        button.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void receive(MainActivity activity, Intent request, int resultCode, String text) {
        Intent data = new Intent();
        // A cancelled scan carries no text, so the extra is left out instead of being set to null.
        if (text != null) {
            data.putExtra(Intents.Scan.RESULT, text);
        }
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
    }

    @Test
    public void everyScanButtonOpensTheQrScannerAndAUriAddsAnAccount() {
        MainActivity activity = launch().get();
        Intent request = scanRequest(activity, activity.binding.actionButton);
        assertEquals(SecureCaptureActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("QR_CODE", request.getStringExtra(Intents.Scan.FORMATS));
        assertEquals(activity.getString(R.string.scan_prompt), request.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        // The default is true, so a missing extra fails the assertion.
        assertFalse(request.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
        assertEquals(SecureCaptureActivity.class.getName(),
                scanRequest(activity, activity.binding.primaryButton).getComponent().getClassName());

        // The label "ACME:bob" plus issuer=ACME must give account name "bob", so the issuer prefix
        // is stripped from the label.
        receive(activity, request, Activity.RESULT_OK,
                "otpauth://totp/ACME:bob?secret=JBFHX9CSUMMI2IFV&issuer=ACME");
        List<OtpAccount> saved = store().loadAccounts();
        assertEquals(1, saved.size());
        assertEquals("bob", saved.get(0).accountName);
        assertEquals("ACME", saved.get(0).issuer);
        assertEquals("bob", text(rows(activity).get(0).binding.subtitle));

        // The add dialog's scan button opens the same scanner.
        AlertDialog dialog = openDialog(activity);
        // The add dialog's scan button must reach the same scanner activity as the two screen
        // buttons.
        assertEquals(SecureCaptureActivity.class.getName(),
                scanRequest(activity, dialog.findViewById(R.id.scanQrInDialog)).getComponent().getClassName());
    }

    @Test
    public void migrationExportImportsItsTotpAccounts() throws Exception {
        // Three OtpParameters entries under field 1: ACME:alice as SHA1 6-digit TOTP, carol as
        // SHA256 8-digit TOTP, and "counter" as HOTP (type 1), which must be dropped. A trailing
        // varint field 3 with value 1 (tag 24, one byte 0x18) must be accepted.
        byte[] payload = concat(
                field(1, otp("JBFHX9CSUMMI2IFV", "ACME:alice", "ACME", 1, 1, 2)),
                field(1, otp("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", "carol", "Example", 2, 2, 2)),
                field(1, otp("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", "counter", "Example", 1, 1, 1)),
                varint((3 << 3)), varint(1));
        // Base64 is encoded without line breaks and then URL-encoded, because '+', '/' and '='
        // would otherwise change meaning inside the query string.
        String uri = "otpauth-migration://offline?data="
                + URLEncoder.encode(Base64.encodeToString(payload, Base64.NO_WRAP), StandardCharsets.UTF_8);

        MainActivity activity = launch().get();
        receive(activity, scanRequest(activity, activity.binding.actionButton), Activity.RESULT_OK, uri);

        List<OtpAccount> saved = store().loadAccounts();
        // Two accounts, not three, because the HOTP entry is skipped. The ACME: prefix is also
        // stripped from alice's name.
        assertEquals(2, saved.size());
        assertEquals("alice", saved.get(0).accountName);
        assertEquals("ACME", saved.get(0).issuer);
        assertEquals("JBFHX9CSUMMI2IFV", saved.get(0).secret);
        assertEquals(6, saved.get(0).digits);
        assertEquals("SHA1", saved.get(0).algorithm);
        assertEquals("carol", saved.get(1).accountName);
        assertEquals("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", saved.get(1).secret);
        assertEquals(8, saved.get(1).digits);
        // The payload carries no period field, so this 30 comes from the parser's default.
        assertEquals(30, saved.get(1).period);
        assertEquals("SHA256", saved.get(1).algorithm);
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void cancelledOrForeignScansChangeNothing() {
        MainActivity activity = launch().get();
        // A cancelled scan must not even show a toast.
        receive(activity, scanRequest(activity, activity.binding.actionButton), Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());

        // "hello" is neither URI form, so only the unrecognised toast appears and neither the list
        // nor the store changes.
        receive(activity, scanRequest(activity, activity.binding.actionButton), Activity.RESULT_OK, "hello");
        assertEquals(activity.getString(R.string.scan_unrecognized), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.accounts.isEmpty());
        assertTrue(store().loadAccounts().isEmpty());
    }

    @Test
    public void parseMigrationPayloadRefusesBrokenOrEmptyPayloads() {
        byte[] entry = field(1, otp("JBFHX9CSUMMI2IFV", "alice", "", 1, 1, 2));
        // Removing the last three bytes drops the digits value and the whole type field. The outer
        // length prefix still claims the full entry, so the declared length runs past the end of
        // the input.
        byte[] truncated = java.util.Arrays.copyOf(entry, entry.length - 3);
        assertThrows(IllegalArgumentException.class, () -> ViewUtilsBase.parseMigrationPayload(truncated));
        // Every entry is HOTP, so no account survives and the whole payload is refused.
        byte[] hotpOnly = field(1, otp("JBFHX9CSUMMI2IFV", "alice", "", 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> ViewUtilsBase.parseMigrationPayload(hotpOnly));
        // Wire type 3 (group start) is not one a payload uses.
        byte[] badWireType = concat(entry, varint((9 << 3) | 3));
        assertThrows(IllegalArgumentException.class, () -> ViewUtilsBase.parseMigrationPayload(badWireType));
        // Fields of the other wire types are skipped.
        byte[] skipped = concat(entry, varint((9 << 3) | 1), new byte[8], varint((10 << 3) | 5), new byte[4],
                varint(5 << 3), varint(300));
        assertEquals(1, ViewUtilsBase.parseMigrationPayload(skipped).accounts.size());
    }

    /** One OtpParameters message: algorithm 1 SHA1 / 2 SHA256, digits 1 six / 2 eight, type 1 HOTP / 2 TOTP. */
    private static byte[] otp(String base32Secret, String name, String issuer, int algorithm, int digits, int type) {
        // The secret field holds raw key bytes decoded from Base32, not the Base32 text.
        // Algorithm, digits and type are varint fields with tags 32, 40 and 48.
        return concat(field(1, ViewUtilsBase.decodeBase32(base32Secret)),
                field(2, name.getBytes(StandardCharsets.UTF_8)), field(3, issuer.getBytes(StandardCharsets.UTF_8)),
                varint(4 << 3), varint(algorithm), varint(5 << 3), varint(digits), varint(6 << 3), varint(type));
    }

    private static byte[] field(int number, byte[] bytes) {
        // A length-delimited field is written as its tag with wire type 2, then the byte count,
        // then the bytes. For example, field 2 holding "bob" gives 0x12 0x03 'b' 'o' 'b'.
        return concat(varint((number << 3) | 2), varint(bytes.length), bytes);
    }

    private static byte[] varint(long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Base-128 varint: each byte carries seven low bits, with the high bit set while more
        // bytes follow. 300 gives 0xAC then 0x02. The unsigned shift makes a negative value end
        // after ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
