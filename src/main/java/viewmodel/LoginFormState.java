package viewmodel;

/**
 * The login form's errors as string resource ids; with none, the data is valid.
 */
public class LoginFormState {

    public final Integer usernameError;
    public final Integer passwordError;
    public final boolean isDataValid;

    public LoginFormState(Integer usernameError, Integer passwordError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        // Marked invalid even when both error ids are null.
        this.isDataValid = false;
    }

    public LoginFormState() {
        this.usernameError = null;
        this.passwordError = null;
        this.isDataValid = true;
    }
}
