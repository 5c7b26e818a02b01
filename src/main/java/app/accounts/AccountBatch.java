/*
 * Bundles a list of accounts with a batch size and a batch index as a value whose equals, hashCode
 * and toString cover all three fields.
 */
package app.accounts;

import java.util.ArrayList;

/** Result holding one batch of accounts with the batch size and index. */
public final class AccountBatch {
    public final ArrayList accounts;
    public final int batchSize;
    public final int batchIndex;

    public AccountBatch(final ArrayList accounts, final int batchSize, final int batchIndex) {
        this.accounts = accounts;
        this.batchSize = batchSize;
        this.batchIndex = batchIndex;
    }

    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final AccountBatch that)) return false;
        // List equality is element-wise, so two batches holding equal accounts in the same order
        // are equal.
        if (!this.accounts.equals(that.accounts)) return false;
        if (this.batchSize != that.batchSize) return false;
        if (this.batchIndex != that.batchIndex) return false;
        return true;
    }

    public final int hashCode() {
        // Folds the fields as (accounts.hashCode() * 31 + batchSize) * 31 + batchIndex, matching
        // the fields equals compares.
        return Integer.hashCode(this.batchIndex) + (Integer.hashCode(this.batchSize) + this.accounts.hashCode() * 31) * 31;
    }

    public final String toString() {
        return "Result(accounts=" + this.accounts + ", batchSize=" + this.batchSize + ", batchIndex=" + this.batchIndex + ")";
    }
}
