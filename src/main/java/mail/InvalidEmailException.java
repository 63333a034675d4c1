package mail;

public class InvalidEmailException extends Exception {

    public InvalidEmailException(String email) {
        // The message includes the value as given, which may be null.
        super("Not a valid e-mail address: " + email);
    }
}
