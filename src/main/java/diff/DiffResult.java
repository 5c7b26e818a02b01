package diff;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import support.AccountDiffCallback;

/**
 * The matches found between the old and the new list. Each item status holds the counterpart's
 * position shifted left by 4 and a flag: 1 same contents, 2 changed, 8 moved unchanged, 4 moved
 * and changed; 0 means removed (old list) or inserted (new list).
 */
public final class DiffResult {
    public final int[] mOldItemStatuses;
    public final int[] mNewItemStatuses;
    public final AccountDiffCallback mCallback;
    public final int mOldListSize;
    public final int mNewListSize;
    public final List<DiffDiagonal> mDiagonals;

    /**
     * The two arrays are reused as the status arrays. The edge diagonals are added to the given
     * list itself: the caller replays from it and needs one ending at both list ends.
     */
    public DiffResult(final AccountDiffCallback callback, final List<DiffDiagonal> diagonals,
                      final int[] oldItemStatuses, final int[] newItemStatuses) {
        mDiagonals = diagonals;
        mOldItemStatuses = oldItemStatuses;
        mNewItemStatuses = newItemStatuses;
        Arrays.fill(mOldItemStatuses, 0);
        Arrays.fill(mNewItemStatuses, 0);
        mCallback = callback;
        mOldListSize = callback.getOldListSize();
        mNewListSize = callback.getNewListSize();

        DiffDiagonal first = diagonals.isEmpty() ? null : diagonals.get(0);
        if (first == null || first.x != 0 || first.y != 0) {
            diagonals.add(0, new DiffDiagonal(0, 0, 0));
        }
        diagonals.add(new DiffDiagonal(mOldListSize, mNewListSize, 0));

        for (DiffDiagonal diagonal : diagonals) {
            for (int offset = 0; offset < diagonal.size; offset++) {
                int posX = diagonal.x + offset;
                int posY = diagonal.y + offset;
                int flag = callback.areContentsTheSame(posX, posY) ? 1 : 2;
                mOldItemStatuses[posX] = (posY << 4) | flag;
                mNewItemStatuses[posY] = (posX << 4) | flag;
            }
        }

        // Old items off every diagonal may have been moved: look for them among the new items off
        // every diagonal.
        int posX = 0;
        for (DiffDiagonal diagonal : diagonals) {
            for (; posX < diagonal.x; posX++) {
                if (mOldItemStatuses[posX] == 0) {
                    findMatchingAddition(posX);
                }
            }
            posX = diagonal.x + diagonal.size;
        }
    }

    private void findMatchingAddition(final int posX) {
        int posY = 0;
        for (DiffDiagonal diagonal : mDiagonals) {
            for (; posY < diagonal.y; posY++) {
                if (mNewItemStatuses[posY] == 0 && mCallback.areItemsTheSame(posX, posY)) {
                    int flag = mCallback.areContentsTheSame(posX, posY) ? 8 : 4;
                    mOldItemStatuses[posX] = (posY << 4) | flag;
                    mNewItemStatuses[posY] = (posX << 4) | flag;
                    return;
                }
            }
            posY = diagonal.y + diagonal.size;
        }
    }

    /**
     * Removes and returns the postponed update for posInOwnerList, or null. The updates queued
     * after it shift by one: back for a removal, forward for an insertion.
     */
    public static PostponedUpdate getPostponedItem(final Collection postponedUpdates,
                                                   final int posInOwnerList, final boolean removal) {
        PostponedUpdate found = null;
        Iterator iterator = postponedUpdates.iterator();
        while (iterator.hasNext()) {
            PostponedUpdate update = (PostponedUpdate) iterator.next();
            if (update.posInOwnerList == posInOwnerList && update.removal == removal) {
                found = update;
                iterator.remove();
                break;
            }
        }
        while (iterator.hasNext()) {
            PostponedUpdate update = (PostponedUpdate) iterator.next();
            update.currentPos += removal ? -1 : 1;
        }
        return found;
    }
}
