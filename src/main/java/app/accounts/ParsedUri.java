/*
 * Holds the six values of one parsed account entry as an immutable value object. Equality, hashing
 * and the text form are all built from the same six fields.
 */
package app.accounts;

import kotlin.jvm.internal.Intrinsics;

public final class ParsedUri {
    public final String accountName;
    public final String algorithm;
    public final int digits;
    public final int period;
    public final String secret;
    public final String issuer;

    /**
     * The parameter order here (accountName, issuer, secret, digits, period, algorithm) differs
     * from the field declaration order, so callers must follow this signature.
     */
    public ParsedUri(String accountName, String issuer, String secret, int digits, int period, String algorithm) {
        this.accountName = accountName;
        this.issuer = issuer;
        this.secret = secret;
        this.digits = digits;
        this.period = period;
        this.algorithm = algorithm;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParsedUri)) {
            return false;
        }
        ParsedUri parsedUri = (ParsedUri) obj;
        // The three strings are compared with a null-tolerant check, and the two ints are compared
        // by value.
        return Intrinsics.areEqual(this.accountName, parsedUri.accountName) && Intrinsics.areEqual(this.issuer, parsedUri.issuer) && Intrinsics.areEqual(this.secret, parsedUri.secret) && this.digits == parsedUri.digits && this.period == parsedUri.period && Intrinsics.areEqual(this.algorithm, parsedUri.algorithm);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order, multiplying by 31 at each step:
        // ((((accountName*31+issuer)*31+secret)*31+digits)*31+period)*31+algorithm.
        return this.algorithm.hashCode() + ((Integer.hashCode(this.period) + ((Integer.hashCode(this.digits) + ((this.secret.hashCode() + ((this.issuer.hashCode() + (this.accountName.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Lists every field in constructor order.
        return "ParsedUri(accountName=" + this.accountName + ", issuer=" + this.issuer + ", secret=" + this.secret + ", digits=" + this.digits + ", period=" + this.period + ", algorithm=" + this.algorithm + ")";
    }
}
