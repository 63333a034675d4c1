package mail;

import android.util.Patterns;

public final class EmailValidator {

    public final String email;

    public EmailValidator(String email) {
        this.email = email;
    }

    public void validate() throws InvalidEmailException {
        // Null throws, and so does any string that fails the address pattern after trimming; the
        // stored value keeps its spaces.
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            throw new InvalidEmailException(email);
        }
    }
}
