/*
 * A static helper with no state; the private constructor keeps it from being instantiated.
 */
package com.mellalix.control;

/**
 * Names as shown: each word starts with a capital letter and goes on in small letters.
 */
public final class NameFormat {

    private NameFormat() {
    }

    public static String capitalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder shown = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            shown.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only whitespace starts a word, so "hello world" becomes "Hello World" but "x-ray"
            // becomes "X-ray"; null comes back as null and empty text as empty.
            wordStart = Character.isWhitespace(c);
        }
        return shown.toString();
    }
}
