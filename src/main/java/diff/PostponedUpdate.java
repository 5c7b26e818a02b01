package diff;

/** A move whose other end the replay has not reached yet. */
public final class PostponedUpdate {
    /** The item's position in its own list (the old list for a removal). */
    public final int posInOwnerList;
    /** Its position counted from the end of the list being edited. */
    public int currentPos;
    public final boolean removal;

    public PostponedUpdate(final int posInOwnerList, final int currentPos, final boolean removal) {
        this.posInOwnerList = posInOwnerList;
        this.currentPos = currentPos;
        this.removal = removal;
    }
}
