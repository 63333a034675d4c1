package request;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Holds the command text of the next request. build() turns it into the transport form the
 * ledger server decodes (Base64 of the UTF-8 text, with line breaks); key() turns that form back.
 */
public final class RequestBuilder {

    public static String command = "";
    public static String lastResponse = "";

    public static String build() {
        // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a newline.
        return Base64.encodeToString(command.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * Decodes command, or gives null when it is not in the transport form.
     */
    public static String key() {
        try {
            return new String(Base64.decode(command, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // The command is not valid Base64.
            return null;
        }
    }
}
