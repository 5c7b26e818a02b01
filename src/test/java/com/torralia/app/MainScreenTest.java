/*
 * Robolectric tests of the main screen and its store. Stored accounts bind as rows with split
 * codes and a countdown on a secure window, and an empty store shows the empty state. An
 * unreadable store warns and refuses saves, and load rejects bad entries and headers. A list
 * refresh reports moves, removals and inserts; codes refresh every second only while the activity
 * is started; and generateCode returns fixed expected codes for three algorithms.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accounts.AccountViewHolder;
import app.accounts.OtpAccount;
import app.accounts.SecureAccountStore;
import app.util.ViewUtilsBase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenHarness {

    @Test
    public void storedAccountsShowAsRowsWithCodeHalvesAndRing() {
        // Two accounts: one with an issuer and eight digits, one without an issuer and six digits.
        saveStored(account("a", "alice@example.com", "Example", 8), account("b", "bob", "", 6));
        MainActivity activity = launch().get();
        // The window is marked secure, which keeps the codes out of screenshots and the recents
        // preview.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // 59000 ms is 59 s, which is 29 s into a 30 s step, so 1 second is left; the fixed time
        // makes the codes predictable.
        activity.adapter.lastRefresh = 59_000L;
        activity.adapter.notifyItemRangeChanged(0, 2, "time");
        List<AccountViewHolder> rows = rows(activity);

        assertEquals(2, rows.size());
        assertEquals("Example", text(rows.get(0).binding.title));
        assertEquals("alice@example.com", text(rows.get(0).binding.subtitle));
        // Eight digits show as two halves of four.
        assertEquals("9428 7082", text(rows.get(0).binding.code));
        assertEquals(1, rows.get(0).binding.countdown.secondsLeft);
        // No issuer: the name is the title and a fixed line the subtitle.
        assertEquals("bob", text(rows.get(1).binding.title));
        assertEquals(activity.getString(R.string.no_issuer), text(rows.get(1).binding.subtitle));
        // Six digits show as three and three; 287082 is the last six digits of 94287082.
        assertEquals("287 082", text(rows.get(1).binding.code));
        assertEquals(View.VISIBLE, activity.binding.accountList.getVisibility());
        assertEquals(View.GONE, activity.binding.emptyState.getVisibility());
    }

    @Test
    public void emptyStoreShowsTheEmptyState() {
        MainActivity activity = launch().get();
        assertEquals(View.VISIBLE, activity.binding.emptyState.getVisibility());
        assertEquals(View.GONE, activity.binding.accountList.getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unreadableStoreWarnsAndIsNotOverwritten() {
        // A stored value that does not load as an account list.
        storeRaw("AQwAAAAAAAAAAAAAAAAAAAAA");
        MainActivity activity = launch().get();

        assertEquals(activity.getString(R.string.keystore_error_load), ShadowToast.getTextOfLatestToast());
        // While the load has failed, saving is refused, so the unreadable data stays.
        assertFalse(activity.saveAccounts(new ArrayList<>(Arrays.asList(account("a", "alice", "", 6)))));
        // The add dialog stays open when its save is refused.
        AlertDialog dialog = saveForm(activity, "alice", "", "JBFHX9CSUMMI2IFV");
        assertTrue(dialog.isShowing());
        assertTrue(activity.accounts.isEmpty());
        // The raw preference is still the exact string written above.
        assertEquals("AQwAAAAAAAAAAAAAAAAAAAAA", RuntimeEnvironment.getApplication()
                .getSharedPreferences("secure_accounts", Context.MODE_PRIVATE).getString("accounts", null));
    }

    @Test
    public void storeLoadRefusesBadEntriesAndFormats() throws Exception {
        // One valid entry left open, so that each bad entry and the later test can close it with
        // their own fields.
        String valid = "{\"id\":\"1\",\"accountName\":\"a\",\"secret\":\"JBFHX9CSUMMI2IFV\"";
        // Each bad entry breaks one rule: a blank name, digits 7, period 4 or 301, algorithm MD5,
        // or a secret that is not valid Base32.
        String[] badEntries = {
                "{\"id\":\"1\",\"accountName\":\" \",\"secret\":\"JBFHX9CSUMMI2IFV\"}",
                valid + ",\"digits\":7}", valid + ",\"period\":4}", valid + ",\"period\":301}",
                valid + ",\"algorithm\":\"MD5\"}", "{\"id\":\"1\",\"accountName\":\"a\",\"secret\":\"JBSW1\"}"};
        // A bad entry after a good one makes the whole load throw; it is not skipped.
        for (String entry : badEntries) {
            storeRaw(SecureAccountStore.encrypt("[" + valid + "}," + entry + "]"));
            assertThrows(entry, IllegalArgumentException.class, () -> store().loadAccounts());
        }
        // Period 300 and digits 8 sit inside the accepted range.
        storeRaw(SecureAccountStore.encrypt("[" + valid + ",\"period\":300,\"digits\":8}]"));
        assertEquals(1, store().loadAccounts().size());

        // Starting from an encrypted empty list, each variant changes byte 0 or byte 1, or cuts
        // the data to 14 bytes; each one must make load throw.
        byte[] good = Base64.decode(SecureAccountStore.encrypt("[]"), Base64.NO_WRAP);
        byte[] otherVersion = good.clone();
        otherVersion[0] = 2;
        byte[] shortIv = good.clone();
        shortIv[1] = 11;
        byte[] longIv = good.clone();
        longIv[1] = 17;
        for (byte[] bad : new byte[][]{otherVersion, shortIv, longIv, Arrays.copyOf(good, 14)}) {
            storeRaw(Base64.encodeToString(bad, Base64.NO_WRAP));
            assertThrows(IllegalArgumentException.class, () -> store().loadAccounts());
        }
    }

    /**
     * Writes straight into the preferences file and key that the refused-save test reads back,
     * without encryption; commit finishes the write before the next launch or load.
     */
    private static void storeRaw(String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("secure_accounts", Context.MODE_PRIVATE)
                .edit().putString("accounts", value).commit();
    }

    @Test
    public void refreshAppliesMovesRemovalsAndInserts() {
        MainActivity activity = launch().get();
        // Four accounts with distinct ids; only the first three are shown at first.
        OtpAccount a = account("a", "A", "", 6);
        OtpAccount b = account("b", "B", "", 6);
        OtpAccount c = account("c", "C", "", 6);
        OtpAccount d = account("d", "D", "", 6);
        activity.accounts.addAll(Arrays.asList(a, b, c));
        activity.refreshAccountList();
        assertEquals(Arrays.asList("A", "B", "C"), titles(activity));

        int[] moves = {0};
        // Counts each move the adapter reports.
        activity.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moves[0]++;
            }
        });
        activity.accounts.clear();
        // Going from A, B, C to C, A, D removes B and inserts D.
        activity.accounts.addAll(Arrays.asList(c, a, d));
        activity.refreshAccountList();
        assertEquals(Arrays.asList("C", "A", "D"), titles(activity));
        // One of A and C stays in place; the other moves rather than being removed and inserted.
        assertEquals(1, moves[0]);

        // A changed account with the same id is rebound in place.
        activity.accounts.set(1, account("a", "A2", "", 6));
        activity.refreshAccountList();
        assertEquals(Arrays.asList("C", "A2", "D"), titles(activity));
    }

    @Test
    public void codesRefreshEverySecondWhileStarted() {
        saveStored(account("a", "alice", "", 6));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        rows(activity);

        activity.adapter.lastRefresh = 59_000L;
        // After one idle second the refresh task has run and replaced the fixed time with the
        // clock's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(59_000L, activity.adapter.lastRefresh);
        String code = ViewUtilsBase.generateCode((OtpAccount) activity.accounts.get(0), activity.adapter.lastRefresh);
        // The shown code matches generateCode at that time, split three and three.
        assertEquals(code.substring(0, 3) + " " + code.substring(3), text(rows(activity).get(0).binding.code));

        // Once the activity is stopped, no refresh runs: three idle seconds leave the fixed time
        // in place.
        controller.pause().stop();
        activity.adapter.lastRefresh = 59_000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(59_000L, activity.adapter.lastRefresh);
    }

    @Test
    public void generateCodeMatchesRfc6238() {
        String sha256 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA";
        String sha512 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
                + "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNA";
        // Times are in seconds and are scaled to milliseconds below; 20000000000 is past any
        // 32-bit count of seconds.
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        // One row per time, with columns for SHA1, SHA256 and SHA512, all at eight digits and a 30
        // second period.
        String[][] expected = {
                {"94287082", "46119246", "90693936"},
                {"07081804", "68084774", "25091201"},
                {"14050471", "67062674", "99943326"},
                {"89005924", "91819424", "93441116"},
                {"69279037", "90698825", "38618901"},
                {"65353130", "77737706", "47863826"}};
        for (int i = 0; i < times.length; i++) {
            long millis = times[i] * 1000L;
            assertEquals(expected[i][0], ViewUtilsBase.generateCode(new OtpAccount("1", "n", "", RFC_SHA1, 8, 30, "SHA1"), millis));
            assertEquals(expected[i][1], ViewUtilsBase.generateCode(new OtpAccount("1", "n", "", sha256, 8, 30, "SHA256"), millis));
            assertEquals(expected[i][2], ViewUtilsBase.generateCode(new OtpAccount("1", "n", "", sha512, 8, 30, "SHA512"), millis));
        }
        // Six digits keep the low six, with leading zeros.
        assertEquals("081804", ViewUtilsBase.generateCode(account("1", "n", "", 6), 1111111109_000L));
    }

    /**
     * Collects each shown row's title text in adapter order, so whole lists can be compared.
     */
    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (AccountViewHolder row : rows(activity)) {
            titles.add(text(row.binding.title));
        }
        return titles;
    }
}
