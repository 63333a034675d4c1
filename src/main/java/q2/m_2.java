package q2;

import android.database.Cursor;

/**
 * The event store's cursor helper.
 */
public final class m_2 {

    /**
     * Maps a value, such as a cursor, to a result.
     */
    public interface a<T, U> {
        U apply(T value);
    }

    /**
     * Maps the cursor and closes it.
     */
    public static <T> T p(Cursor cursor, a<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
