/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

/** Makes the chip of a value, then styles it. */
public class ChipSpanChipCreator {

    public ChipSpan createChip(Context context, CharSequence text, Object data) {
        return new ChipSpan(context, text, null, data);
    }

    /**
     * Only the two colours are applied in this stub, while Nachos also applies the configuration's
     * other settings.
     */
    public void configureChip(ChipSpan chip, ChipConfiguration configuration) {
        chip.setTextColor(configuration.textColor);
        chip.setBackgroundColor(configuration.backgroundColor);
    }
}
