/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos.chip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** A chip drawn in place of its text: the value on a rounded grey background. */
public class ChipSpan extends ReplacementSpan implements Chip {

    private final CharSequence text;

    public ChipSpan(CharSequence text) {
        this.text = text;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public int getSize(Paint paint, CharSequence source, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, 0, text.length()) + paint.getTextSize());
    }

    @Override
    public void draw(Canvas canvas, CharSequence source, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        float width = getSize(paint, source, start, end, null);
        paint.setColor(Color.LTGRAY);
        float radius = (bottom - top) / 2f;
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, 0, text.length(), x + paint.getTextSize() / 2, y, paint);
        paint.setColor(color);
    }
}
