package app.events;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import b.h.e.a_2;

import c.i.a.b_2;
import c.i.a.i_2;
import c.i.a.j_2;

import com.mellalix.control.CalendarFragment;
import com.mellalix.control.R;

import java.util.LinkedList;
import java.util.Objects;

/**
 * Calendar decorator for the days currently selected in the fragment's calendar view.
 */
public class CalendarSelectedDecorator implements i_2 {
    public final CalendarFragment calendarFragment;

    public CalendarSelectedDecorator(CalendarFragment calendar) {
        calendarFragment = calendar;
    }

    @Override
    public boolean a(b_2 day) {
        return calendarFragment.calendarView.getSelectedDates().contains(day);
    }

    @Override
    public void b(j_2 dayViewFacade) {
        // Matching days get a bold span and the ic_calendar_selected drawable.
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        LinkedList<j_2.a_2> spans = dayViewFacade.d;
        if (spans != null) {
            spans.add(new j_2.a_2(span));
            dayViewFacade.a = true;
        }
        Drawable drawable = Objects.requireNonNull(a_2.d(calendarFragment.C0(), R.drawable.ic_calendar_selected));
        if (drawable == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        dayViewFacade.b = drawable;
        dayViewFacade.a = true;
    }
}
