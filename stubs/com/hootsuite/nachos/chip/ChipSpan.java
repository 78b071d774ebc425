/*
 * Stand-in for Nachos (com.hootsuite.nachos), which no registry here serves: written for this
 * app from its calls, with only the members it uses.
 */
package com.hootsuite.nachos.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/** A chip drawn in place of its text: an optional icon and the value on a rounded background. */
public class ChipSpan extends ReplacementSpan implements Chip {

    private final CharSequence text;
    private final Drawable icon;
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.LTGRAY;
    private int iconBackgroundColor = Color.TRANSPARENT;
    private boolean showIconOnLeft = true;

    public ChipSpan(CharSequence text) {
        this(null, text, null, null);
    }

    /**
     * Context and data are ignored in this stub, so a chip keeps no data, unlike the Nachos
     * ChipSpan, which stores the data and returns it from getData.
     */
    public ChipSpan(Context context, CharSequence text, Drawable icon, Object data) {
        this.text = text;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setIconBackgroundColor(int color) {
        iconBackgroundColor = color;
    }

    public void setShowIconOnLeft(boolean onLeft) {
        showIconOnLeft = onLeft;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public int getSize(Paint paint, CharSequence source, int start, int end, Paint.FontMetricsInt fm) {
        // The font metrics argument is never touched in this stub, so a chip keeps the line's
        // height, while Nachos adjusts them when a chip height is configured.
        float iconSize = icon == null ? 0 : paint.getTextSize();
        return Math.round(paint.measureText(text, 0, text.length()) + paint.getTextSize() + iconSize);
    }

    @Override
    public void draw(Canvas canvas, CharSequence source, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        float width = getSize(paint, source, start, end, null);
        paint.setColor(backgroundColor);
        float radius = (bottom - top) / 2f;
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);
        float textStart = x + paint.getTextSize() / 2;
        if (icon != null) {
            int size = bottom - top;
            int left = Math.round(showIconOnLeft ? x : x + width - size);
            paint.setColor(iconBackgroundColor);
            canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
            icon.setBounds(left, top, left + size, bottom);
            icon.draw(canvas);
            textStart += showIconOnLeft ? size : 0;
        }
        paint.setColor(textColor);
        canvas.drawText(text, 0, text.length(), textStart, y, paint);
        paint.setColor(color);
    }
}
