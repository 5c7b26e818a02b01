package diff;

/** A path from (startX, startY) to (endX, endY): at most one insert or remove, then matches. */
public final class DiffSnake {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    /** True when the backward search found it, so its one step lies at the end. */
    public boolean reverse;

    /** The number of matching items on the snake. */
    public int diagonalSize() {
        return Math.min(endX - startX, endY - startY);
    }
}
