/*
 * Shows a calendar on which several days can be picked. On Next it formats the picked days and
 * navigates to the client list, passing those days and the user it was given.
 */
package com.mellalix.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.events.CalendarSelectedDecorator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The route's dates: several days are chosen on the calendar for the user received as "user",
 * and next hands them on to the client selection as dd-MM-yyyy.
 */
public class CalendarFragment extends Fragment {
    public MaterialCalendarView calendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        calendarView = rootView.findViewById(R.id.calendarView);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.addDecorator(new CalendarSelectedDecorator(this));
        rootView.findViewById(R.id.btnNext).setOnClickListener(view -> {
            // dd-MM-yyyy is the form Utils.today and the stored check-in and check-out dates use,
            // so the strings passed on compare equal to them.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            ArrayList<String> fechas = new ArrayList<>();
            // The strings keep the order getSelectedDates gives; picking nothing passes an empty
            // list.
            for (CalendarDay day : calendarView.getSelectedDates()) {
                fechas.add(format.format(day.getDate()));
            }
            Bundle bundle = new Bundle();
            // An ArrayList is passed because it is Serializable; the next screen reads it under
            // fechasString.
            bundle.putSerializable("fechasString", fechas);
            // The user is passed on as received; requireArguments throws if this fragment was
            // opened without arguments.
            bundle.putParcelable("user", requireArguments().getParcelable("user"));
            Navigation.findNavController(view).navigate(R.id.action_calendarFragment_to_clientesRuteroFragment, bundle);
        });
        return rootView;
    }
}
