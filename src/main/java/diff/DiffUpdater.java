/*
 * Stands between the diff replay and AdapterCallback, holding one pending event in the lastEvent
 * fields so that overlapping or touching changes reach the adapter as a single range.
 */
package diff;

import adapters.AdapterCallback;

/**
 * Batches list events before handing them to the adapter: touching removals, insertions and
 * changes become one event.
 */
public final class DiffUpdater {
    public final AdapterCallback callback;
    /** 0 none, 1 insert, 2 remove, 3 change. */
    public int lastEventType = 0;
    public int lastEventPosition = -1;
    public int lastEventCount = -1;

    public DiffUpdater(final AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the held event and resets its type to 0 so it is not sent twice; a change still held
     * when the replay ends reaches the adapter only through this call.
     */
    public void dispatchLastEvent() {
        switch (lastEventType) {
            case 1:
                callback.onInserted(lastEventPosition, lastEventCount);
                break;
            case 2:
                callback.onRemoved(lastEventPosition, lastEventCount);
                break;
            case 3:
                callback.onChanged(lastEventPosition, lastEventCount, null);
                break;
            default:
                return;
        }
        lastEventType = 0;
    }

    /**
     * Flushing before the move keeps the held event ahead of it in adapter order.
     */
    public void onMoved(final int fromPosition, final int toPosition) {
        dispatchLastEvent();
        callback.onMoved(fromPosition, toPosition);
    }

    public void onChanged(final int position, final int count) {
        // Example: a held change at 2 with count 3 covers 2 to 4; a change at 5 with count 2
        // touches it, so the held one becomes start 2, count max(5, 7) minus 2, that is 5.
        if (lastEventType == 3 && position <= lastEventPosition + lastEventCount
                && position + count >= lastEventPosition) {
            int previousEnd = lastEventPosition + lastEventCount;
            lastEventPosition = Math.min(position, lastEventPosition);
            lastEventCount = Math.max(previousEnd, position + count) - lastEventPosition;
            return;
        }
        dispatchLastEvent();
        lastEventPosition = position;
        lastEventCount = count;
        lastEventType = 3;
    }
}
