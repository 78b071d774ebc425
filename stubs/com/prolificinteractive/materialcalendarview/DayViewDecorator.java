/*
 * Stand-in for material-calendarview (com.prolificinteractive): the served build needs the old
 * support library, which no registry here has. Written for this app from its calls: a month of
 * days that taps select, with decorators that style the days they choose.
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
