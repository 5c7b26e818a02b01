/*
 * Persists a list of OtpAccount records in private SharedPreferences as one encrypted string.
 * saveAccounts turns each account into a JSON object, encrypts the JSON array text with AES-GCM
 * and commits it under "accounts". loadAccounts decrypts that string, parses it and checks each
 * entry. The AES key lives in the Android Keystore under a fixed alias, is created on first use
 * and is reused afterwards. Both instance methods are synchronized, so a load and a save on one
 * store do not interleave.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ViewUtilsBase;

public final class SecureAccountStore {
    /**
     * A different alias would yield a different key, and strings stored under the old key would
     * then fail to decrypt.
     */
    private static final String KEY_ALIAS = "goose_auth_accounts_key_v1";
    /**
     * Bound into every GCM tag, so encrypt and decrypt must use identical bytes.
     */
    public static final byte[] AAD_BYTES = "goose-auth-local-v1".getBytes(Charsets.UTF_8);
    public final SharedPreferences prefs;

    public SecureAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("secure_accounts", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty list when nothing is stored. Any decrypt, parse or rule failure escapes the
     * method, so a single bad entry fails the whole load.
     */
    public final synchronized ArrayList loadAccounts() {
        try {
            String stored = this.prefs.getString("accounts", null);
            if (stored == null) {
                return new ArrayList();
            }
            JSONArray array = new JSONArray(decrypt(stored));
            ListBuilder<OtpAccount> builder = new ListBuilder<>(10);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                String id = object.getString("id");
                String accountName = object.getString("accountName");
                // issuer is optional here, unlike id, accountName and secret, which getString
                // requires.
                String issuer = object.optString("issuer");
                String secret = object.getString("secret");
                // When digits, period or algorithm are absent, the defaults are 6, 30 and SHA1.
                int digits = object.optInt("digits", 6);
                int period = object.optInt("period", 30);
                String algorithm = object.optString("algorithm", "SHA1");
                OtpAccount account = new OtpAccount(id, accountName, issuer, secret, digits, period, algorithm);
                // The account object is already built, but it is only added if every check below
                // passes.
                if (StringsKt.isBlank(id) || StringsKt.isBlank(accountName)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (digits != 6 && digits != 8) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Accepts periods from 5 to 300 inclusive, so 300 passes and 301 or 4 fail.
                if (5 > period || period >= 301) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!CollectionsKt.listOf(new String[]{"SHA1", "SHA256", "SHA512"}).contains(algorithm)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!ViewUtilsBase.isValidSecret(secret)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                builder.add(account);
            }
            List<OtpAccount> accounts = builder.build();
            // Copies the built list into a plain ArrayList for the caller.
            return new ArrayList(accounts);
        } catch (Throwable thrown) {
            // rethrow itself throws, so this throw only satisfies the compiler's need for a
            // return.
            throw rethrow(thrown);
        }
    }

    /**
     * Writes the same seven keys that loadAccounts reads but does not check the account rules, so
     * invalid values saved here fail on the next load.
     */
    public final synchronized void saveAccounts(ArrayList accounts) {
        try {
            JSONArray array = new JSONArray();
            Iterator it = accounts.iterator();
            while (it.hasNext()) {
                OtpAccount account = (OtpAccount) it.next();
                array.put(new JSONObject().put("id", account.id).put("accountName", account.accountName).put("issuer", account.issuer).put("secret", account.secret).put("digits", account.digits).put("period", account.period).put("algorithm", account.algorithm));
            }
            // commit writes synchronously and returns false on failure, which is turned into an
            // exception here.
            if (!this.prefs.edit().putString("accounts", encrypt(array.toString())).commit()) {
                throw new IllegalStateException("Could not persist accounts");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the stored key if the alias holds a SecretKey. Otherwise it generates a 256-bit AES
     * key limited to GCM with no padding, for encryption and decryption only.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(KEY_ALIAS, null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return keyGenerator.generateKey();
    }

    public static String encrypt(String plainText) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the provider picks a fresh one on each call and
        // getIV reads it afterwards.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        // The AAD must be supplied before doFinal for it to be covered by the tag.
        cipher.updateAAD(AAD_BYTES);
        byte[] ciphertext = cipher.doFinal(plainText.getBytes(Charsets.UTF_8));
        byte[] iv = cipher.getIV();
        // Layout: format version 1, IV length, IV, then ciphertext with tag
        byte[] header = Arrays.copyOf(new byte[]{1, (byte) iv.length}, iv.length + 2);
        System.arraycopy(iv, 0, header, 2, iv.length);
        byte[] payload = Arrays.copyOf(header, header.length + ciphertext.length);
        System.arraycopy(ciphertext, 0, payload, header.length, ciphertext.length);
        // NO_WRAP keeps line breaks out of the string. decrypt decodes with the same flag.
        return Base64.encodeToString(payload, Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
        // Anything of 14 bytes or fewer, or without version byte 1, is rejected before the key is
        // touched.
        if (data.length <= 14 || data[0] != 1) {
            throw new IllegalArgumentException("Unknown encrypted data format");
        }
        // The mask reads the length byte as 0 to 255 rather than as a signed value.
        int ivLength = data[1] & 0xff;
        // Only IV lengths of 12 to 16 are accepted. For example, length byte 12 gives a 14-byte
        // header, and the ciphertext is taken from index 14 onward.
        if (12 > ivLength || ivLength >= 17 || data.length <= ivLength + 2) {
            throw new IllegalArgumentException("Invalid encrypted data");
        }
        int headerLength = ivLength + 2;
        byte[] iv = ArraysKt.copyOfRange(data, 2, headerLength);
        byte[] ciphertext = ArraysKt.copyOfRange(data, headerLength, data.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag length must match what encryption wrote. A different
        // key, changed AAD or altered bytes make doFinal throw instead of returning data.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
        cipher.updateAAD(AAD_BYTES);
        byte[] plaintext = cipher.doFinal(ciphertext);
        return new String(plaintext, Charsets.UTF_8);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
