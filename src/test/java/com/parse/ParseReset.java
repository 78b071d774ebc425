/*
 * Lives in com.parse so tests elsewhere can call Parse.destroy through it.
 */
package com.parse;

/** Lets each test start the app's Parse set-up anew: Parse keeps its state in static fields. */
public final class ParseReset {

    private ParseReset() {
    }

    public static void destroy() {
        Parse.destroy();
    }
}
