package app.heartbeat;

import android.database.Cursor;

/**
 * The event store's cursor helper.
 */
public final class EventStoreCursor {

    /**
     * Maps a value, such as a cursor, to a result.
     */
    public interface Function<T, U> {
        /**
         * The cursor is closed even when apply throws, so the function must not keep or return it.
         */
        U apply(T value);
    }

    /**
     * Maps the cursor and closes it.
     */
    public static <T> T tryWithCursor(Cursor cursor, Function<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
