package util;

import android.content.Context;

/**
 * Reads the number out of an amount text such as "12.5000 SVC" or "$1,250.50".
 */
public final class AmountFormatter {

    public AmountFormatter(Context context) {
    }

    public static String format(String amount) {
        // Keeps only digits and dots, e.g. "$1,250.50" gives "1250.50".
        return amount.replaceAll("[^.0-9]", "");
    }
}
