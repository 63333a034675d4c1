package viewmodel;

/**
 * The outcome of a login attempt: a success code, or an error with none.
 */
public class LoginResult {

    public final Integer success;

    public LoginResult(int success) {
        this.success = success;
    }

    public LoginResult() {
        // A null success marks a failed attempt.
        this.success = null;
    }
}
