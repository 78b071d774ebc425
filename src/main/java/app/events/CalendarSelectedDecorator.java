/*
 * Calendar day decorator that gives the days selected in the fragment's calendar view bold text
 * and a custom selection drawable. The calendar asks shouldDecorate for each day and applies
 * decorate to the days that pass.
 */
package app.events;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.mellalix.control.CalendarFragment;
import com.mellalix.control.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Objects;

public class CalendarSelectedDecorator implements DayViewDecorator {
    public final CalendarFragment calendarFragment;

    public CalendarSelectedDecorator(CalendarFragment calendar) {
        calendarFragment = calendar;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Tests membership in the fragment's current selected dates, so a day that is not selected
        // gets no decoration.
        return calendarFragment.calendarView.getSelectedDates().contains(day);
    }

    @Override
    public void decorate(DayViewFacade dayViewFacade) {
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        dayViewFacade.addSpan(span);
        // requireActivity throws if the fragment is not attached, so decorate has to run while the
        // fragment has an activity.
        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(calendarFragment.requireActivity(), R.drawable.ic_calendar_selected));
        if (drawable == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        dayViewFacade.setSelectionDrawable(drawable);
    }
}
