/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos;

/** How chips look: the text colour and the background colour behind each. */
public class ChipConfiguration {
    public final int textColor;
    public final int backgroundColor;

    public ChipConfiguration(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
