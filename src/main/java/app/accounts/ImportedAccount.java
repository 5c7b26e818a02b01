/*
 * Holds one account read from an import (name, issuer, secret, digit count and algorithm, with no
 * id or period) as a value whose equals, hashCode and toString cover all five fields.
 */
package app.accounts;

import kotlin.jvm.internal.Intrinsics;

/** Represents an imported account. */
public final class ImportedAccount {
    public final String accountName;
    public final String issuer;
    public final String secret;
    public final int digits;
    public final String algorithm;

    /**
     * accountName and issuer go through a null check before assignment. secret, digits and algorithm
     * are stored as given.
     */
    public ImportedAccount(final String accountName, final String issuer, final String secret, final int digits, final String algorithm) {
        Intrinsics.checkNotNullParameter(accountName, "accountName");
        Intrinsics.checkNotNullParameter(issuer, "issuer");
        this.accountName = accountName;
        this.issuer = issuer;
        this.secret = secret;
        this.digits = digits;
        this.algorithm = algorithm;
    }

    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final ImportedAccount that)) return false;
        if (!Intrinsics.areEqual(this.accountName, that.accountName)) return false;
        if (!Intrinsics.areEqual(this.issuer, that.issuer)) return false;
        if (!Intrinsics.areEqual(this.secret, that.secret)) return false;
        if (this.digits != that.digits) return false;
        if (!Intrinsics.areEqual(this.algorithm, that.algorithm)) return false;
        return true;
    }

    public final int hashCode() {
        // Folds the fields in declaration order as ((((accountName*31 + issuer)*31 + secret)*31 +
        // digits)*31 + algorithm). It calls hashCode on every string, so secret and algorithm must
        // be non-null here even though equals compares them null-safely.
        return this.algorithm.hashCode() + (Integer.hashCode(this.digits) + (this.secret.hashCode() + (this.issuer.hashCode() + (this.accountName.hashCode() * 31)) * 31) * 31) * 31;
    }

    public final String toString() {
        return "ImportedAccount(accountName=" + this.accountName + ", issuer=" + this.issuer + ", secret=" + this.secret + ", digits=" + this.digits + ", algorithm=" + this.algorithm + ")";
    }
}
