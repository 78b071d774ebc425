/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.tokenizer.ChipSpanChipTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text field whose values are chips. Text becomes a chip when a suggestion is picked or when a
 * comma or a new line is typed after it; a tap on a chip reaches the chip click listener.
 */
public class NachoTextView extends MultiAutoCompleteTextView {

    public interface OnChipClickListener {
        void onChipClick(Chip chip, MotionEvent event);
    }

    private OnChipClickListener chipClickListener;
    private ChipSpanChipTokenizer<?> chipTokenizer;

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.contains(",") || text.contains("\n")) {
                    setText(getValues(s));
                }
            }
        });
    }

    /** Chips are made by this tokenizer from now on. */
    public void setChipTokenizer(ChipSpanChipTokenizer<?> tokenizer) {
        chipTokenizer = tokenizer;
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        chipClickListener = listener;
    }

    /** The values of the chips, in order. */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        Editable text = getText();
        for (ChipSpan chip : text.getSpans(0, text.length(), ChipSpan.class)) {
            values.add(chip.getText().toString());
        }
        return values;
    }

    /** Replaces the content with one chip a value. */
    public void setText(List<String> values) {
        SpannableStringBuilder chips = new SpannableStringBuilder();
        for (String value : values) {
            int start = chips.length();
            chips.append(value);
            ChipSpan chip = chipTokenizer == null ? new ChipSpan(value) : chipTokenizer.chipify(value);
            chips.setSpan(chip, start, chips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chips.append(' ');
        }
        setText(chips);
        setSelection(chips.length());
    }

    /** Takes the chip away, leaving the others. */
    public void removeChip(Chip chip) {
        List<String> values = getChipValues();
        // With two chips of the same text the first one goes, whichever was passed; the library
        // deletes the passed chip's own span.
        values.remove(chip.getText().toString());
        setText(values);
    }

    @Override
    protected void replaceText(CharSequence suggestion) {
        super.replaceText(suggestion);
        setText(getValues(getText()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chipClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            ChipSpan[] chips = getText().getSpans(offset, offset, ChipSpan.class);
            if (chips.length > 0) {
                chipClickListener.onChipClick(chips[0], event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The chip values and the typed words, split at commas, new lines and chips. */
    private List<String> getValues(Editable text) {
        List<String> values = getChipValues();
        SpannableStringBuilder typed = new SpannableStringBuilder(text);
        for (ChipSpan chip : typed.getSpans(0, typed.length(), ChipSpan.class)) {
            typed.replace(typed.getSpanStart(chip), typed.getSpanEnd(chip), ",");
        }
        for (String word : Arrays.asList(typed.toString().split("[,\n]"))) {
            if (!word.trim().isEmpty()) {
                values.add(word.trim());
            }
        }
        return values;
    }
}
