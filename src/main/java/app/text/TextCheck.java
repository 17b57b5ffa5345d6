package app.text;

public abstract class TextCheck {

    /**
     * True for a string with at least one character; null and "" give false.
     */
    public static boolean hasText(String s) {
        return s != null && !s.isEmpty();
    }
}
