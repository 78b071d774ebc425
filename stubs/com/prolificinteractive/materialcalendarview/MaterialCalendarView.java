/*
 * Stand-in for material-calendarview (com.prolificinteractive): the served build needs the old
 * support library, which no registry here has. Written for this app from its calls: a month of
 * days that taps select, with decorators that style the days they choose.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The current month's days in a grid of seven columns; a tap selects or clears a day. */
public class MaterialCalendarView extends GridLayout {
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;

    private final List<CalendarDay> selected = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private int selectionMode = SELECTION_MODE_SINGLE;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        Calendar month = Calendar.getInstance();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Only the current month is laid out, its first day in the first column, with no weekday
        // row or month paging, while the library aligns days under their weekdays and pages
        // between months.
        for (int day = 1; day <= days; day++) {
            CalendarDay calendarDay = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setMinimumHeight(96);
            view.setMinimumWidth(96);
            view.setTag(calendarDay);
            view.setOnClickListener(v -> setDateSelected(calendarDay, !selected.contains(calendarDay)));
            addView(view);
        }
        invalidateDecorators();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public List<CalendarDay> getSelectedDates() {
        return new ArrayList<>(selected);
    }

    public void setDateSelected(CalendarDay day, boolean select) {
        if (select && selectionMode == SELECTION_MODE_SINGLE) {
            selected.clear();
        }
        selected.remove(day);
        if (select) {
            selected.add(day);
        }
        invalidateDecorators();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    /** Draws every day again with what its decorators set. */
    public void invalidateDecorators() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            CalendarDay day = (CalendarDay) view.getTag();
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString number = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.spans) {
                number.setSpan(span, 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(number);
            // A selected day shows no background unless a decorator sets one, while the library
            // draws its own selection circle when none is set.
            view.setBackground(selected.contains(day) ? facade.selectionDrawable : null);
        }
    }
}
