/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos.tokenizer;

import android.content.Context;
import android.graphics.Color;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;

/** Turns values into chips of the given class with a chip creator. */
public class ChipSpanChipTokenizer<C extends ChipSpan> {
    private final Context context;
    private final ChipSpanChipCreator creator;
    private final Class<C> chipClass;

    public ChipSpanChipTokenizer(Context context, ChipSpanChipCreator creator, Class<C> chipClass) {
        this.context = context;
        this.creator = creator;
        this.chipClass = chipClass;
    }

    public C chipify(CharSequence text) {
        C chip = chipClass.cast(creator.createChip(context, text, null));
        // The colours are fixed at black on light grey in this stub, while Nachos chips take the
        // configuration set on their NachoTextView.
        creator.configureChip(chip, new ChipConfiguration(Color.BLACK, Color.LTGRAY));
        return chip;
    }
}
