/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos.chip;

/** One chip of a NachoTextView. */
public interface Chip {

    /** The chip's value. */
    CharSequence getText();
}
