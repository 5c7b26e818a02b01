/*
 * Holds one TOTP account as a value: an id, display names, the secret and the code parameters,
 * with equals, hashCode and toString covering all seven fields.
 */
package app.accounts;

import kotlin.jvm.internal.Intrinsics;

/** Represents a single TOTP account entry. */
public final class OtpAccount {
    /**
     * AddAccountClickListener fills this with a random UUID string. The adapter's stable ids hash
     * it and DeleteAccountListener matches on it alone, while equals compares every field.
     */
    public final String id;
    public final String accountName;
    public final String issuer;
    public final String secret;
    /**
     * Set to 6 for an account added from a bare secret.
     */
    public final int digits;
    /**
     * The window length in seconds. AccountViewHolder computes the seconds left as period -
     * (lastRefresh / 1000 % period), so at 95,000 ms with a period of 30 the ring shows 30 - 5 =
     * 25.
     */
    public final int period;
    public final String algorithm;

    public OtpAccount(
            final String id, final String accountName, final String issuer,
            final String secret, final int digits, final int period, final String algorithm
    ) {
        Intrinsics.checkNotNullParameter(accountName, "accountName");
        Intrinsics.checkNotNullParameter(issuer, "issuer");
        this.id = id;
        this.accountName = accountName;
        this.issuer = issuer;
        this.secret = secret;
        this.digits = digits;
        this.period = period;
        this.algorithm = algorithm;
    }

    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final OtpAccount that)) return false;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;
        if (!Intrinsics.areEqual(this.accountName, that.accountName)) return false;
        if (!Intrinsics.areEqual(this.issuer, that.issuer)) return false;
        if (!Intrinsics.areEqual(this.secret, that.secret)) return false;
        if (this.digits != that.digits) return false;
        if (this.period != that.period) return false;
        if (!Intrinsics.areEqual(this.algorithm, that.algorithm)) return false;
        return true;
    }

    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 at each step and starting from
        // id, over the same fields equals compares.
        return this.algorithm.hashCode() + (Integer.hashCode(this.period) + (Integer.hashCode(this.digits) + (this.secret.hashCode() + (this.issuer.hashCode() + (this.accountName.hashCode() + this.id.hashCode() * 31) * 31) * 31) * 31) * 31) * 31;
    }

    public final String toString() {
        return "OtpAccount(id=" + this.id + ", accountName=" + this.accountName + ", issuer=" + this.issuer + ", secret=" + this.secret + ", digits=" + this.digits + ", period=" + this.period + ", algorithm=" + this.algorithm + ")";
    }
}
