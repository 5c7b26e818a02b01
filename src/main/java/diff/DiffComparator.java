package diff;

import java.util.Comparator;

/** Orders diagonals by old position, then new position. */
public final class DiffComparator implements Comparator<DiffDiagonal> {
    public static final DiffComparator INSTANCE = new DiffComparator();

    @Override
    public int compare(final DiffDiagonal a, final DiffDiagonal b) {
        return a.x != b.x ? Integer.compare(a.x, b.x) : Integer.compare(a.y, b.y);
    }
}
