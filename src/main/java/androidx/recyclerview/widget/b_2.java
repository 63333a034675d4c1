package androidx.recyclerview.widget;

/**
 * Outlined string helper, not part of recyclerview.
 */
public final class b_2 {

    /**
     * The last n characters of s.
     */
    public static String b(String s, int n) {
        return s.substring(s.length() - n);
    }
}
