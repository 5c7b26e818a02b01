package diff;

/** size items matching from old position x and new position y on. */
public final class DiffDiagonal {
    public final int x;
    public final int y;
    public final int size;

    public DiffDiagonal(final int x, final int y, final int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
