package c.m.a.n.e;

/**
 * Names as shown: each word starts with a capital letter and goes on in small letters.
 */
public final class d_2 {

    private d_2() {
    }

    public static String a(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder shown = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            shown.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return shown.toString();
    }
}
