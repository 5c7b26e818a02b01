/*
 * Static helpers for three jobs: resolving theme attributes into colors, flags, drawables and
 * motion interpolators; importing and generating time-based one-time passwords; and storing the
 * app's locale list in a private XML file. On the password side, parseOtpUri and
 * parseMigrationPayload turn external input into account records. Both normalize and range-check
 * the secret, and isValidSecret, decodeBase32 and generateCode all go through normalizeSecret and
 * the shared ALPHA table. The compat helpers share static flags that start true or unset and are
 * changed after the first failed platform call, so later calls skip straight to the fallback.
 * Subclasses supply the abstract hooks for task, list and activity-result handling.
 */
package app.util;

import androidx.core.math.MathUtils;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import app.accounts.AccountBatch;
import app.accounts.ImportedAccount;
import app.accounts.OtpAccount;
import app.accounts.ParsedUri;

import androidx.activity.result.contract.ActivityResultContract;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import kotlin.Result;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import proto.ProtoReader;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import androidx.core.graphics.PathParser;

public abstract class ViewUtilsBase {
    /**
     * Holds the value of Trace.TRACE_TAG_APP once isTraceEnabled has read it by reflection; it
     * stays 0 until then and is passed to the cached isTagEnabled method.
     */
    public static long traceTagApp = 0;

    /**
     * Reflective handle on View's mViewFlags, set by setViewFlags. It stays null when the lookup
     * failed, and viewFlagsFetched keeps the lookup from being tried more than once.
     */
    public static Field viewFlagsField;
    public static boolean viewFlagsFetched = false;
    /**
     * Cleared the first time suppressLayout hits NoSuchMethodError below API 29; from then on,
     * calls on those versions do nothing.
     */
    public static boolean suppressLayoutSupported = true;
    /**
     * Shared by setViewAlpha and getViewAlpha: once either sees NoSuchMethodError, both use the
     * plain alpha property for the rest of the process.
     */
    public static boolean transitionAlphaSupported = true;
    /**
     * Cached reflective isTagEnabled(long) method; while it is null, isTraceEnabled first tries
     * the public Trace.isEnabled.
     */
    public static Method isTagEnabledMethod;

    /**
     * Base32 alphabet in which a character's index is its 5-bit value; the encoder in
     * parseMigrationPayload and decodeBase32 both index into it.
     */
    private static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * Scales colorBg's own alpha by the factor and then composites colorBg over colorTop, since
     * compositeColors takes the foreground first. For example, an opaque colorBg with alpha 0.5
     * gets alpha Math.round(127.5) = 128 before blending.
     */
    public static int compositeColor(int colorTop, int colorBg, float alpha) {
        int colorBgAt = ColorUtils.setAlphaComponent(colorBg, Math.round(Color.alpha(colorBg) * alpha));
        return ColorUtils.compositeColors(colorBgAt, colorTop);
    }

    /**
     * Returns null when there is nothing to adjust: below API 31, when the adjustment is undefined
     * (Integer.MAX_VALUE) or zero, or when typeface is null. Otherwise the weight is shifted and
     * clamped to 1..1000 with the italic style kept, so 400 + 300 gives 700 and 900 + 300 gives
     * 1000.
     */
    public static Typeface applyFontWeightAdjustment(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Integer.MAX_VALUE
                && configuration.fontWeightAdjustment != 0 && typeface != null) {
            int weight = typeface.getWeight();
            return Typeface.create(typeface, MathUtils.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
                    typeface.isItalic());
        }
        return null;
    }

    public static void updateEditorInfo(EditorInfo ei, InputConnection ic, TextView view) {
        if (ic != null && ei.hintText == null) {
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                parent = ((View) parent).getParent();
            }
        }
    }

    /**
     * Decodes a protobuf-encoded batch of accounts. Top-level field 1 is repeated and holds one
     * account sub-message each time, field 3 is the batch size and field 4 is the batch index.
     * Throws IllegalArgumentException when a field-1 tag has the wrong wire type or when no usable
     * account remains.
     */
    public static AccountBatch parseMigrationPayload(byte[] payload) {
        ProtoReader r = new ProtoReader(payload);
        ArrayList<ImportedAccount> entries = new ArrayList<>();
        int batchSize = 1;
        int batchIndex = 0;

        // Each tag varint carries the field number in its upper bits (tag >>> 3) and the wire type
        // in its low three bits (tag & 7). Unknown fields are skipped by wire type, so extra
        // fields do not stop the parse.
        while (r.position < r.data.length) {
            int tag = (int) r.readVarint();

            switch (tag >>> 3) {
                case 1: {
                    // Field 1 must be length-delimited (wire type 2), because its bytes are read
                    // as a nested message.
                    if ((tag & 7) != 2) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    ProtoReader message = new ProtoReader(r.readBytes());
                    ImportedAccount entry = null;

                    // Defaults apply when the sub-message omits a field. The default type 0 fails
                    // the type == 2 check below, so an account without field 6 produces no entry.
                    String label = "";
                    String issuer = "";
                    String algorithm = "SHA1";
                    int digits = 6;
                    int type = 0;
                    byte[] secret = new byte[0];
                    while (message.position < message.data.length) {
                        int fieldTag = (int) message.readVarint();
                        switch (fieldTag >>> 3) {
                            case 1:
                                secret = message.readBytes();
                                break;
                            case 2:
                                label = new String(message.readBytes(), Charsets.UTF_8);
                                break;
                            case 3:
                                issuer = new String(message.readBytes(), Charsets.UTF_8);
                                break;
                            case 4:
                                // Enum values 1, 2 and 3 map to SHA1, SHA256 and SHA512; any other
                                // value falls back to SHA1.
                                int value = (int) message.readVarint();
                                switch (value) {
                                    case 1: {
                                        algorithm = "SHA1";
                                    }
                                    break;
                                    case 2: {
                                        algorithm = "SHA256";
                                    }
                                    break;
                                    case 3: {
                                        algorithm = "SHA512";
                                    }
                                    break;
                                    default: {
                                        algorithm = "SHA1";
                                    }
                                    break;
                                }
                                break;
                            case 5: {
                                // Only the value 2 selects 8 digits; 1, 0 or any unknown value
                                // gives 6.
                                digits = (int) message.readVarint() == 2 ? 8 : 6;
                            }
                            break;
                            case 6:
                                type = (int) message.readVarint();
                                break;
                            default:
                                // Consumes the unknown field's payload according to its wire type,
                                // so the next read starts at a tag again.
                                message.skipField(fieldTag & 7);
                                break;
                        }
                    }
                    // Keeps an entry only when its type is 2 and its secret is 5 to 128 bytes
                    // long, the same byte range that isValidSecret enforces for URI secrets. Any
                    // other account is dropped silently.
                    if (secret.length >= 5 && secret.length < 129 && type == 2) {
                        // The label is split at its first colon. With a blank issuer, "Acme: bob"
                        // gives issuer "Acme" and name "bob". With issuer "acme", the same label
                        // gives name "bob" because the prefix matches case-insensitively.
                        // Otherwise the whole label is the name. Since sep must be above 0, a
                        // label that starts with a colon is never split.
                        int sep = label.indexOf(':');
                        String name;
                        if (StringsKt.isBlank(issuer) && sep > 0) {
                            issuer = StringsKt.trim((CharSequence) label.substring(0, sep)).toString();
                            name = StringsKt.trim((CharSequence) label.substring(sep + 1)).toString();
                        } else if (sep > 0 && StringsKt.equals(StringsKt.trim((CharSequence) label.substring(0, sep)).toString(), issuer, true)) {
                            name = StringsKt.trim((CharSequence) label.substring(sep + 1)).toString();
                        } else {
                            name = label;
                        }
                        // A blank name falls back to the issuer, or to an empty string when the
                        // issuer is blank as well.
                        if (StringsKt.isBlank(name)) {
                            name = StringsKt.isBlank(issuer) ? "" : issuer;
                        }
                        // Re-encode the raw secret bytes as Base32.
                        int cap = (secret.length * 8 + 4) / 5;
                        // The capacity is the character count, rounded up: 10 bytes are 80 bits,
                        // and (80 + 4) / 5 = 16 characters.
                        StringBuilder sb = new StringBuilder(cap);
                        int buffer = 0;
                        int bitsLeft = 0;
                        // Each byte shifts 8 more bits into buffer, and the top 5 unconsumed bits
                        // are emitted while at least 5 remain. bitsLeft never exceeds 12, so bits
                        // pushed out of the int by repeated shifts are never read, because the &
                        // 0x1F mask only takes bits below bitsLeft.
                        for (byte b : secret) {
                            int val = b & 0xFF;
                            buffer = (buffer << 8) | val;
                            bitsLeft += 8;
                            while (bitsLeft >= 5) {
                                int alphaIdx = (buffer >> (bitsLeft - 5)) & 0x1F;
                                sb.append(ALPHA.charAt(alphaIdx));
                                bitsLeft -= 5;
                            }
                        }
                        // Leftover bits (1 to 4) are padded with zero bits on the right to form
                        // one last character, and no '=' padding is appended. Five bytes map to
                        // exactly 8 characters. A lone 0xFF byte gives index 31 ('7'), then the 3
                        // leftover one-bits shifted left by 2 give index 28 ('4').
                        if (bitsLeft > 0) {
                            int lastIdx = (buffer << (5 - bitsLeft)) & 0x1F;
                            sb.append(ALPHA.charAt(lastIdx));
                        }
                        entry = new ImportedAccount(name, StringsKt.trim((CharSequence) issuer).toString(), sb.toString(), digits, algorithm);
                    }

                    // Dropped accounts leave entry null and are not added.
                    if (entry != null) entries.add(entry);
                    break;
                }
                case 3:
                    // A missing size defaults to 1 and a missing index to 0; values read below
                    // those floors are raised to them.
                    batchSize = (int) r.readVarint();
                    if (batchSize < 1) {
                        batchSize = 1;
                    }
                    break;
                case 4:
                    batchIndex = (int) r.readVarint();
                    if (batchIndex < 0) {
                        batchIndex = 0;
                    }
                    break;
                default:
                    r.skipField(tag & 7);
                    break;
            }
        }

        // A payload whose accounts were all rejected is treated as an error rather than as an
        // empty batch.
        if (entries.isEmpty())
            throw new IllegalArgumentException("No TOTP accounts in migration payload");
        return new AccountBatch(entries, batchSize, batchIndex);
    }

    /**
     * Returns null for anything but an otpauth URI whose host is totp (both compared
     * case-insensitively), for an invalid secret, and for any exception thrown while parsing, such
     * as a malformed URI or a bad percent escape.
     */
    public static ParsedUri parseOtpUri(String value) {
        try {
            URI uri = new URI(StringsKt.trim((CharSequence) value).toString());
            if (!StringsKt.equals(uri.getScheme(), "otpauth", true) || !StringsKt.equals(uri.getHost(), "totp", true)) {
                return null;
            }
            String rawQuery = uri.getRawQuery();
            String query = rawQuery == null ? "" : rawQuery;
            ArrayList<String> pairs = new ArrayList<>();
            // The raw query is split on '&' before decoding, so an encoded %26 inside a value does
            // not split it; blank pieces from "&&" or a trailing '&' are skipped.
            for (Object part : StringsKt.split(query, new char[]{'&'}, false, 0)) {
                if (!StringsKt.isBlank((String) part)) {
                    pairs.add((String) part);
                }
            }
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(pairs, 10));
            // The initial map size is derived from the pair count and never goes below 16.
            LinkedHashMap<String, String> params = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (String pair : pairs) {
                // Splits at the first '=' only, so a value may itself contain '='. A piece with no
                // '=' maps its key to "". Keys are decoded and lowercased, so "Secret" matches
                // "secret", and a repeated key keeps its last value.
                List keyValue = StringsKt.split(pair, new char[]{'='}, false, 2);
                String key = urlDecode((String) keyValue.get(0)).toLowerCase(Locale.ROOT);
                params.put(key, urlDecode((String) (1 <= CollectionsKt.getLastIndex(keyValue) ? keyValue.get(1) : "")));
            }
            String secretParam = params.get("secret");
            // The normalized secret (trimmed, uppercased, spaces and hyphens removed) is both
            // validated and stored in the result.
            String secret = normalizeSecret(secretParam == null ? "" : secretParam);
            if (!isValidSecret(secret)) {
                return null;
            }
            // The leading slash is removed from the raw path before decoding, so each escape is
            // decoded exactly once.
            String rawPath = uri.getRawPath();
            if (rawPath == null) {
                rawPath = "";
            }
            if (rawPath.startsWith("/")) {
                rawPath = rawPath.substring(1);
            }
            String label = urlDecode(rawPath);
            List labelParts = StringsKt.split(label, new char[]{':'}, false, 2);
            String issuerParam = params.get("issuer");
            String issuer = StringsKt.trim((CharSequence) issuerParam == null ? "" : issuerParam).toString();
            if (StringsKt.isBlank(issuer)) {
                issuer = labelParts.size() == 2 ? StringsKt.trim((CharSequence) (String) labelParts.get(0)).toString() : "";
            }
            String name = (labelParts.size() == 2 ? StringsKt.trim((CharSequence) (String) labelParts.get(1)) : StringsKt.trim((CharSequence) label)).toString();
            // Only 6 or 8 digits are accepted; any other or unparsable value keeps 6.
            int digits = 6;
            String digitsParam = params.get("digits");
            if (digitsParam != null) {
                Integer parsed = StringsKt.toIntOrNull(digitsParam);
                if (parsed != null && (parsed == 6 || parsed == 8)) {
                    digits = parsed;
                }
            }
            // The period must be 5 to 300 seconds inclusive, otherwise 30 is used; for example,
            // "2" and "600" both give 30.
            int period = 30;
            String periodParam = params.get("period");
            if (periodParam != null) {
                Integer parsed = StringsKt.toIntOrNull(periodParam);
                if (parsed != null && parsed >= 5 && parsed < 301) {
                    period = parsed;
                }
            }
            String algorithm = "SHA1";
            String algorithmParam = params.get("algorithm");
            if (algorithmParam != null) {
                // Matching is case-insensitive and the stored name is uppercase: "sha256" becomes
                // "SHA256", while "MD5" leaves SHA1.
                String upper = algorithmParam.toUpperCase(Locale.ROOT);
                if (setOf("SHA1", "SHA256", "SHA512").contains(upper)) {
                    algorithm = upper;
                }
            }
            return new ParsedUri(name, issuer, secret, digits, period, algorithm);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Input longer than 256 characters after normalization is rejected before decoding. Otherwise
     * the decoded key must be 5 to 128 bytes: 16 characters are 80 bits, or 10 bytes, and pass,
     * while 7 characters are 35 bits, or 4 bytes, and fail. Any decoding exception counts as
     * invalid.
     */
    public static boolean isValidSecret(String secret) {
        boolean result;
        try {
            String cleaned = normalizeSecret(secret);
            if (cleaned.length() <= 256) {
                int size = decodeBase32(cleaned).length;
                result = size >= 5 && size < 129;
            } else {
                result = false;
            }
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * For example, " abcd-efgh ijkl " becomes "ABCDEFGHIJKL"; runs of whitespace or hyphens
     * anywhere are removed.
     */
    public static String normalizeSecret(String secret) {
        String upper = StringsKt.trim((CharSequence) secret).toString().toUpperCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("[\\s-]+");
        return pattern.matcher(upper).replaceAll("");
    }

    /**
     * Float.parseFloat ignores surrounding whitespace, so "cubic-bezier(0.4, 0, 0.2, 1)" parses;
     * text that is not numeric throws NumberFormatException, and values outside 0..1 are rejected.
     */
    public static float parseControlPoint(String[] controlPointsAsStringArray, int
            index) {
        float controlPoint = Float.parseFloat(controlPointsAsStringArray[index]);

        if (controlPoint < 0 || controlPoint > 1) {
            throw new IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: "
                            + controlPoint);
        }
        return controlPoint;
    }

    public static boolean matchesFunction(String value, String
            type) {
        // The match is case-sensitive and needs the parenthesis directly after the name, so
        // "path(M0,0 L1,1)" matches "path" but "path (…)" does not.
        return value.startsWith(type + "(") && value.endsWith(")");
    }

    public static TypedValue resolveThemeValue(Context context, int resId) {
        final TypedValue value = new TypedValue();
        // Resolving with resolveRefs true follows references to their final value; null means the
        // theme does not define the attribute.
        final boolean canResolve = context.getTheme().resolveAttribute(resId, value, true);
        return canResolve ? value : null;
    }

    public static TypedValue getRequiredThemeValue(Context context, int resId,
                                                   String usage) {
        // The exception message names the caller's usage and the attribute's resource name so the
        // missing theme entry can be found.
        final TypedValue value = resolveThemeValue(context, resId);
        if (value == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme. You can"
                                    + " either set the attribute in your theme or update your theme to inherit from"
                                    + " Theme.MaterialComponents (or a descendant).",
                            usage, context.getResources().getResourceName(resId)));
        }
        return value;
    }


    /**
     * Returns the application_locales attribute of the first locales element in the private record
     * file, or "" when the file does not exist.
     */
    public static String readAppLocales(Context context) {
        FileInputStream in;
        try {
            in = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } catch (FileNotFoundException e) {
            // No file exists.
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: "
                    + "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return "";
        }

        String appLocales = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int outerDepth = parser.getDepth();
            int eventType;

            // Only start tags are examined: end tags and text are skipped, and the loop ends at
            // the end of the document or at an end tag back at the starting depth.
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if ((eventType == XmlPullParser.END_TAG) && (parser.getDepth() <= outerDepth)) {
                    break;
                }

                if ((eventType == XmlPullParser.END_TAG) || (eventType == XmlPullParser.TEXT)) {
                    continue;
                }

                String tagName = parser.getName();
                if (tagName.equals("locales")) {
                    appLocales = parser.getAttributeValue(
                            null,
                            "application_locales"
                    );
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :"
                    + "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
        // An empty result, from a missing element or a parse failure, deletes the file so the same
        // record is not read again.
        if (!appLocales.isEmpty()) {
            Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: "
                    + "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
                    + " , appLocales: " + appLocales);
        } else {
            context.deleteFile(
                    "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
            );
        }
        return appLocales;
    }

    public static void storeAppLocales(Context context, String appLocales) {
        // An empty list is stored by deleting the file, which readAppLocales then reports as "".
        if (appLocales.equals("")) {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return;
        }
        FileOutputStream out;
        try {
            // MODE_PRIVATE replaces any earlier record with a one-element document; write failures
            // are logged and not thrown, and the stream is closed either way.
            out = context.openFileOutput(
                    "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file",
                    Context.MODE_PRIVATE
            );
        } catch (FileNotFoundException e) {
            Log.w("AppLocalesStorageHelper", "Storing App Locales : FileNotFoundException: Cannot open file "
                    + "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file" + " for writing ");
            return;
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "locales");
            serializer.attribute(null, "application_locales",
                    appLocales);
            serializer.endTag(null, "locales");
            serializer.endDocument();
            Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: " + appLocales
                    + " persisted successfully.");
        } catch (Exception e) {
            Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: "
                    + appLocales, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
    }

    public static boolean resolveThemeBoolean(Context context, int resId,
                                              boolean defaultValue) {
        final TypedValue value = resolveThemeValue(context, resId);
        // For a boolean value the data member is zero or non-zero.
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    public static int resolveThemeInt(Context context, int resId, int defaultValue) {
        final TypedValue value = resolveThemeValue(context, resId);
        // Only TYPE_INT_DEC is accepted, so an attribute holding a hex integer or a reference
        // returns the default.
        return value != null && value.type == TypedValue.TYPE_INT_DEC ? value.data : defaultValue;
    }

    /**
     * Unresolved attribute: the default. A string of the form cubic-bezier(…) or path(…): a
     * PathInterpolator. Any other string: an interpolator resource loaded by resourceId, since a
     * resolved resource reference comes back as a string holding its file path. Any non-string
     * type throws IllegalArgumentException.
     */
    public static TimeInterpolator resolveMotionInterpolator(Context context,
                                                             int attrResId, Interpolator defaultInterpolator) {
        TypedValue easingValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrResId, easingValue, true)) {
            return defaultInterpolator;
        } else {
            if (easingValue.type != TypedValue.TYPE_STRING) {
                throw new IllegalArgumentException(
                        "Motion easing theme attribute must be an @interpolator resource for"
                                + " ?attr/motionEasing*Interpolator attributes or a string for"
                                + " ?attr/motionEasing* attributes.");
            } else {
                String easingString = String.valueOf(easingValue.string);
                if (matchesFunction(easingString, "cubic-bezier")
                        || matchesFunction(easingString, "path")) {
                    PathInterpolator pathInterpolator;
                    if (matchesFunction(easingString, "cubic-bezier")) {
                        // The text between "cubic-bezier(" and the final ")" is split on commas:
                        // "cubic-bezier(0.4, 0.0, 0.2, 1)" gives x1 0.4, y1 0, x2 0.2, y2 1, and
                        // any count other than four is rejected.
                        String[] controlPoints =
                                easingString
                                        .substring("cubic-bezier".length() + 1, easingString.length() - 1)
                                        .split(",");

                        if (controlPoints.length != 4) {
                            throw new IllegalArgumentException(
                                    "Motion easing theme attribute must have 4 control points if using bezier"
                                            + " curve format; instead got: "
                                            + controlPoints.length);
                        }

                        float x1 = parseControlPoint(controlPoints, 0);
                        float y1 = parseControlPoint(controlPoints, 1);
                        float x2 = parseControlPoint(controlPoints, 2);
                        float y2 = parseControlPoint(controlPoints, 3);

                        pathInterpolator = new PathInterpolator(x1, y1, x2, y2);
                    } else if (matchesFunction(easingString, "path")) {
                        // The text inside "path(…)" is parsed as SVG-style path data, and failures
                        // while building the Path are rethrown with that data in the message.
                        String pathData = easingString
                                .substring("path".length() + 1, easingString.length() - 1);
                        Path path = new Path();
                        PathParser.PathDataNode[] nodes = PathParser.createNodesFromPathData(pathData);
                        if (nodes != null) {
                            try {
                                PathParser.PathDataNode.nodesToPath(nodes, path);
                            } catch (RuntimeException e) {
                                throw new RuntimeException("Error in parsing " + pathData, e);
                            }
                        } else {
                            path = null;
                        }
                        pathInterpolator = new PathInterpolator(path);
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid motion easing type: " + easingString);
                    }

                    return pathInterpolator;
                } else {
                    return AnimationUtils.loadInterpolator(context, easingValue.resourceId);
                }
            }
        }
    }

    /**
     * No elements give the shared empty set, one gives an immutable singleton, and more give an
     * insertion-ordered LinkedHashSet in which duplicates collapse. parseOtpUri uses it for its
     * algorithm allow-list.
     */
    public static Set setOf(Object... elements) {
        Set result = SetsKt.emptySet();
        if (elements.length > 0) {
            if (elements.length != 1) {
                result = new LinkedHashSet<>(MapsKt.mapCapacity(elements.length));
                for (Object element : elements) {
                    result.add(element);
                }
            } else {
                result = Collections.singleton(elements[0]);
            }
        }
        return result;
    }

    public static int resolveThemeColor(Context context, int resId,
                                        int defaultValue) {
        final TypedValue value = resolveThemeValue(context, resId);
        if (value != null) {
            // A non-zero resourceId means the attribute points at a color resource, which is
            // loaded through ContextCompat; otherwise data holds the color literal.
            return value.resourceId != 0
                    ? ContextCompat.getColor(context, value.resourceId)
                    : value.data;
        }
        return defaultValue;
    }

    public static int requireThemeColor(View view, int resId) {
        Context context = view.getContext();
        // Unlike resolveThemeColor there is no default: a missing attribute throws, and the view's
        // class name is given as the usage.
        TypedValue value = getRequiredThemeValue(
                view.getContext(), resId, view.getClass().getCanonicalName());
        return value.resourceId != 0
                ? ContextCompat.getColor(context, value.resourceId)
                : value.data;
    }

    public static ColorStateList resolveColorStateList(
            Context context, TintTypedArray attributes, int index) {
        // A resource reference is loaded through ContextCompat first; when it is absent, is 0, or
        // gives null, the array's own getColorStateList is used, which also covers literal colors.
        TypedArray array = (TypedArray) attributes.getWrappedTypeArray();
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = ContextCompat.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return attributes.getColorStateList(index);
    }


    public static ColorStateList readColorStateList(Context context, TypedArray array, int styleAttr) {
        // Same order as resolveColorStateList, but for a plain TypedArray.
        if (array.hasValue(styleAttr)) {
            int resourceId = array.getResourceId(styleAttr, 0);
            if (resourceId != 0) {
                ColorStateList value = ContextCompat.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return array.getColorStateList(styleAttr);
    }

    public static Drawable getDrawableFromRes(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static Drawable readDrawable(Context context, TypedArray array, int index) {
        // A referenced drawable is loaded through AppCompatResources first, falling back to the
        // array's own getDrawable when there is no reference or loading gives null.
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = getDrawableFromRes(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return array.getDrawable(index);
    }


    /**
     * Returns the Java class for the given class reference.
     * Primitive types in the result are boxed.
     */
    public static final Class getJavaClass(KClass kClass) {
        // The cast needs a class-backed KClass and throws ClassCastException otherwise; classes
        // that are not primitive are returned as they are.
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (javaClass.isPrimitive()) {
            switch (javaClass.getName()) {
                case "double": {
                    javaClass = Double.class;
                    break;
                }
                case "int": {
                    javaClass = Integer.class;
                    break;
                }
                case "byte": {
                    javaClass = Byte.class;
                    break;
                }
                case "char": {
                    javaClass = Character.class;
                    break;
                }
                case "long": {
                    javaClass = Long.class;
                    break;
                }
                case "void": {
                    javaClass = Void.class;
                    break;
                }
                case "boolean": {
                    javaClass = Boolean.class;
                    break;
                }
                case "float": {
                    javaClass = Float.class;
                    break;
                }
                case "short": {
                    javaClass = Short.class;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return javaClass;
    }

    /**
     * From API 29 the method is called directly; on older versions it is tried until one
     * NoSuchMethodError clears suppressLayoutSupported, after which the call does nothing.
     */
    public static void suppressLayout(ViewGroup view, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.suppressLayout(suppress);
        } else if (suppressLayoutSupported) {
            try {
                view.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                suppressLayoutSupported = false;
            }
        }
    }

    /**
     * A boxed Kotlin Result that holds a Failure rethrows its stored exception unchanged, checked
     * or not; any other value returns normally.
     */
    public static final void throwIfFailure(Object result) {
        if (result instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public abstract void attachThread(Object task, Thread thread);


    /**
     * Converts the sRGB channels to XYZ and calls the color light when Y, the relative luminance,
     * is above 0.5. Only exact Color.TRANSPARENT (0) is excluded, and alpha is otherwise ignored.
     * White gives Y = 100 and is light; grey 0x808080 linearizes to about 0.216, giving Y ≈ 21.6,
     * and is dark; greys turn light at about 188 per channel.
     */
    public static boolean isColorLight(int color) {
        if (color != Color.TRANSPARENT) {
            ThreadLocal tempArray = new ThreadLocal();
            double[] xyz = (double[]) tempArray.get();
            if (xyz == null) {
                xyz = new double[3];
                tempArray.set(xyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (xyz.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
            // Linearize the sRGB channels.
            double sr = red / 255.0;
            double r = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
            double sg = green / 255.0;
            double gl = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
            double sb = blue / 255.0;
            double bl = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
            xyz[0] = (0.1805 * bl + (0.3576 * gl + 0.4124 * r)) * 100.0;
            xyz[1] = (0.0722 * bl + (0.7152 * gl + 0.2126 * r)) * 100.0;
            xyz[2] = (bl * 0.9505 + (gl * 0.1192 + r * 0.0193)) * 100.0;
            if (xyz[1] / 100.0 > 0.5) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLargeFontScale(Context context) {
        // The comparison is inclusive: a font scale of 1.3 counts as large, and 1.15 does not.
        float fontScale = context.getResources().getConfiguration().fontScale;
        return fontScale >= 1.3F;
    }

    public static void checkMainThread() {
        // Compares the calling thread's looper with the main looper; a thread without a looper has
        // none and fails the check too.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }

    public static String urlDecode(String value) throws UnsupportedEncodingException {
        // '+' is escaped first, so it survives as a literal plus instead of turning into a space:
        // "a+b%20c" becomes "a+b c". Malformed percent escapes make URLDecoder throw
        // IllegalArgumentException.
        String decoded = URLDecoder.decode(StringsKt.replace(value, "+", "%2B", false), StandardCharsets.UTF_8.name());

        return decoded;
    }


    public static byte[] decodeBase32(String raw) {
        // Normalizes again, so callers may pass raw user input with spaces, hyphens or lowercase
        // letters.
        String cleaned = normalizeSecret(raw);
        if (cleaned.isEmpty()) {
            throw new IllegalArgumentException("Secret is empty");
        }

        ArrayList<Byte> result = new ArrayList<>((cleaned.length() * 5) / 8);
        int buffer = 0;
        int bitsLeft = 0;

        for (int i = 0; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            // Any character outside the alphabet, including '=' padding, makes decoding fail.
            int index = ALPHA.indexOf(c, 0);

            if (index < 0) {
                throw new IllegalArgumentException("Invalid Base32 character");
            }

            // Each character adds 5 bits, and a byte is emitted once 8 are pending; bitsLeft is at
            // most 12, and the & 0xFF mask ignores bits that shifts have pushed out of the int.
            // Trailing bits that do not fill a byte are dropped: 7 characters are 35 bits, which
            // give 4 bytes with 3 bits discarded.
            buffer = (buffer << 5) | index;
            bitsLeft += 5;

            if (bitsLeft >= 8) {
                bitsLeft -= 8;
                int value = (buffer >> bitsLeft) & 0xFF;
                result.add((byte) value);
            }
        }

        // A single character carries only 5 bits, gives no byte at all, and is rejected here.
        if (result.isEmpty()) {
            throw new IllegalArgumentException("Secret is too short");
        }

        byte[] output = new byte[result.size()];
        int idx = 0;
        for (byte b : result) {
            output[idx++] = b;
        }
        return output;
    }

    /**
     * Time-based code: the counter is whole seconds divided by the period, written as 8 big-endian
     * bytes and signed with HMAC using the account's key. For example, 59000 ms with period 30
     * gives 59 s and counter 1, and 60000 ms gives counter 2.
     */
    public static String generateCode(OtpAccount account, long timeMillis) {
        try {
            byte[] key = decodeBase32(account.secret);
            long counter = timeMillis / 1000L / account.period;
            byte[] message = ByteBuffer.allocate(8).putLong(counter).array();
            // Case-insensitive; any name other than SHA256 or SHA512 uses HmacSHA1.
            String algorithm = account.algorithm.toUpperCase(Locale.ROOT);
            String macName;
            if (algorithm.equals("SHA256")) {
                macName = "HmacSHA256";
            } else if (algorithm.equals("SHA512")) {
                macName = "HmacSHA512";
            } else {
                macName = "HmacSHA1";
            }
            Mac mac = Mac.getInstance(macName);
            mac.init(new SecretKeySpec(key, macName));
            byte[] hash = mac.doFinal(message);
            if (hash.length == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            // Dynamic truncation: the low nibble of the last byte selects the offset.
            int offset = hash[hash.length - 1] & 0xf;
            // The top bit is masked off to leave a non-negative 31-bit value. The offset is at
            // most 15, so offset + 3 is at most 18 and stays inside even a 20-byte SHA1 result.
            // For example, a last byte of 0x5A selects offset 10.
            int binary = (hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16
                    | (hash[offset + 2] & 0xff) << 8 | hash[offset + 3] & 0xff;
            int digits = account.digits;
            // The modulus is 10^8 for 8 digits and 10^6 for anything else, and shorter results are
            // left-padded with zeros to the digit count: 4321 with 6 digits gives "004321".
            String code = String.valueOf(binary % (digits == 8 ? 100000000 : 1000000));
            if (digits < 0) {
                throw new IllegalArgumentException("Desired length " + digits + " is less than zero.");
            }
            if (digits <= code.length()) {
                return code;
            }
            StringBuilder builder = new StringBuilder(digits);
            for (int i = code.length(); i < digits; i++) {
                builder.append('0');
            }
            builder.append(code);
            return builder.toString();
        } catch (GeneralSecurityException e) {
            // Security exceptions such as an unknown algorithm or a rejected key are rethrown
            // unwrapped; Base32 errors escape as IllegalArgumentException from decodeBase32.
            throw sneakyThrow(e);
        }
    }


    /**
     * Searches each direct child's subtree in child order and returns the first match; the
     * parent's own id is never checked, and a parent that is not a ViewGroup gives null.
     */
    public static View findViewByIdInChildren(View parent, int id) {
        if (!(parent instanceof ViewGroup)) return null;

        ViewGroup vg = (ViewGroup) parent;
        int childCount = vg.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            View foundView = child.findViewById(id);
            if (foundView != null) {
                return foundView;
            }
        }
        return null;
    }


    public static final void checkToIndex(int toIndex, int size) {
        // toIndex equal to size is allowed, as an exclusive end bound.
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * The framework's answer is used first; otherwise the parent is looked up in the manifest. If
     * the parent declares a parent of its own, the intent only names its component; otherwise a
     * main-activity launch intent is built. A lookup failure for this activity becomes
     * IllegalArgumentException, while a bad parent name is logged and gives null.
     */
    public static Intent getParentActivityIntent(AppCompatActivity activity) {
        Intent result = activity.getParentActivityIntent();
        if (result != null) {
            return result;
        } else {
            String parentActivity = null;

            try {
                parentActivity = getParentActivityName(activity, activity.getComponentName());
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException(e);
            }

            if (parentActivity == null) {
                return null;
            } else {
                ComponentName target = new ComponentName(activity, parentActivity);

                try {
                    return getParentActivityName(activity, target) == null
                            ? Intent.makeMainActivity(target)
                            : new Intent().setComponent(target);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(
                            "NavUtils",
                            "getParentActivityIntent: bad parentActivityName '" + parentActivity + "' in manifest"
                    );
                    return null;
                }
            }
        }
    }

    /**
     * Same construction for any component, resolved in that component's package; lookup failures
     * are passed to the caller.
     */
    public static Intent getParentActivityIntentForName(AppCompatActivity activity, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String parentActivity = getParentActivityName(activity, componentName);

        if (parentActivity == null) {
            return null;
        } else {
            ComponentName target = new ComponentName(componentName.getPackageName(), parentActivity);

            return getParentActivityName(activity, target) == null
                    ? Intent.makeMainActivity(target)
                    : new Intent().setComponent(target);
        }
    }

    /**
     * The parentActivityName attribute comes first, then the meta-data entry; a name starting with
     * '.' is expanded against the calling activity's package, so ".MainActivity" becomes
     * "<package>.MainActivity".
     */
    public static String getParentActivityName(Activity activity, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = activity.getPackageManager();
        int flags = Build.VERSION.SDK_INT >= 29
                ? 269222528
                : 787072;

        ActivityInfo activityInfo = pm.getActivityInfo(componentName, flags);
        String parentActivity = activityInfo.parentActivityName;

        if (parentActivity != null) {
            return parentActivity;
        }

        BaseBundle metaData = activityInfo.metaData;

        if (metaData == null) {
            return null;
        }

        String parentName = metaData.getString("android.support.PARENT_ACTIVITY");

        if (parentName == null) {
            return null;
        }

        if (parentName.charAt(0) == '.') {
            return activity.getPackageName() + parentName;
        }

        return parentName;
    }


    public abstract boolean replaceItem(Object task, Object prevList, Object currentList);


    public abstract boolean canHandle(Object task, Object scanReadingEnum);

    /**
     * Set the alpha value for the given {@link View}.
     *
     * @param view   the {@link View} to set the alpha value on
     * @param alpha the alpha value to apply
     */
    public void setViewAlpha(View view, float alpha) {
        // Transition alpha is tried while supported; the first NoSuchMethodError clears the shared
        // flag, so this setter and getViewAlpha use plain alpha from then on.
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                // Transition alpha not supported. Fall through to the plain alpha.
                transitionAlphaSupported = false;
            }
        }

        view.setAlpha(alpha);
    }

    public abstract boolean compareValues(Object task, Object sourceValue, Object targetValue);


    /**
     * Get the alpha value for the given {@link View}
     *
     * @param view the {@link View} to get the alpha value from
     */
    public float getViewAlpha(View view) {
        // Reads the same property that setViewAlpha writes, so the two stay consistent after the
        // flag is cleared.
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                // Transition alpha not supported. Fall through to the plain alpha.
                transitionAlphaSupported = false;
            }
        }

        return view.getAlpha();
    }

    public abstract void setViewFlagsCompat(int visibilityMask);

    public void setViewFlags(View view, int visibilityMask) {
        // The reflective lookup is tried only once; if it fails, viewFlagsField stays null and
        // this method does nothing on every later call.
        if (!viewFlagsFetched) {
            try {
                //noinspection JavaReflectionMemberAccess
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFetched = true;
        }
        // visibilityMask is ORed in after clearing bits 0xc, so it should only contain bits in
        // 0xc: View.GONE (8) leaves 8 there, and any other bits it carries would alter other
        // flags.
        if (viewFlagsField != null) {
            try {
                int fieldValue = viewFlagsField.getInt(view);
                // Replace the visibility bits (0xc) with the given ones.
                viewFlagsField.setInt(view, (fieldValue & ~0xc) | visibilityMask);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    public abstract void setTypefaceCompat(Typeface typeface, boolean isBold);

    /**
     * The default gives no synchronous result; subclasses may override it.
     */
    public ActivityResultContract.SynchronousResult createSupportInfo(AppCompatActivity activity, Object requestCode) {
        return null;
    }

    public abstract Intent createIntent(AppCompatActivity activity, Object requestCode);

    public abstract Object handleIntentResult(int resultCode, Intent intent);

    public abstract void onItemsChanged(Object oldList, Object newList);

    /**
     * Uses the public Trace.isEnabled while no reflective method is cached; if that call fails to
     * link, it looks up the app trace tag and isTagEnabled by reflection once and caches both in
     * static fields. An exception thrown by isTagEnabled itself is rethrown, wrapped only when
     * checked, while other reflection failures are logged and give false.
     */
    public static boolean isTraceEnabled() {
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError ignored) {
            // ignored
        } catch (NoClassDefFoundError ignored) {
            // ignored
        }

        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            return (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                // If the method has thrown an exception, rethrow that.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return false;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception passes unchanged; because
        // the method is declared to return RuntimeException, callers can write throw
        // sneakyThrow(e) and the statement ends that path.
        throw (T) thrown;
    }
}
