/*
 * Stand-in for material-calendarview (com.prolificinteractive): the served build needs the old
 * support library, which no registry here has. Written for this app from its calls: a month of
 * days that taps select, with decorators that style the days they choose.
 */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** What decorators set on a day: spans for its number and the drawable behind it when selected. */
public final class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    Drawable selectionDrawable;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }
}
