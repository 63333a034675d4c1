package data;

/**
 * A result that is either a success with its data or an error with its exception.
 */
public abstract class Result {

    /**
     * Data may be of any type, including null; Result itself is not generic.
     */
    public static final class Success<T> extends Result {
        public final T data;

        public Success(T data) {
            this.data = data;
        }
    }

    /**
     * The exception is stored as given; nothing here rethrows it.
     */
    public static final class Error extends Result {
        public final Exception error;

        public Error(Exception error) {
            this.error = error;
        }
    }
}
