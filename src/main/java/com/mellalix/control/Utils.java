/*
 * Stateless static helpers used across the screens. The date helpers produce dd-MM-yyyy or HH:mm
 * in the default locale, and the pin helpers take the shape of find callbacks so they can be
 * passed as one.
 */
package com.mellalix.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's small shared helpers: message dialogs, toasts, the dates and times it stores, the
 * keyboard, and the find callbacks of a zone change.
 */
public final class Utils {

    private Utils() {
    }

    /** A message dialog with an OK button that closes it. */
    public static void showMessage(Context context, String title, String message) {
        // The OK button only dismisses, so the dialog leads nowhere else.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, Utils::dismissDialog)
                .show();
    }

    /** A short toast. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Today as dd-MM-yyyy, the form every date is stored in. */
    public static String today() {
        // SimpleDateFormat is not thread-safe, so a new one per call avoids sharing one between
        // threads.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    /** The time now as HH:mm. */
    public static String currentTime() {
        // Hours run 00 to 23, so half past two in the afternoon gives 14:30.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /** A date picked in a DatePicker (month from 0) as dd-MM-yyyy. */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time of day, which would otherwise be the current one; it does not show
        // in the output but keeps the Date fixed.
        calendar.clear();
        // Months count from 0: year y, month 0, day 5 prints as 05-01-y, and the lenient Calendar
        // rolls day 32 of month 0 into 01-02.
        calendar.set(year, month, day);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A dialog button that only closes the dialog. */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** A zone change: the new zone's clients, found on the server, are pinned. */
    public static void pinClients(List<ParseObject> clients, ParseException e) {
        if (e == null) {
            // Pinning runs in the background and its result is not checked; a failed find pins
            // nothing.
            ParseObject.pinAllInBackground(clients);
        }
    }

    /** A zone change: the old zone's pinned clients are dropped. */
    public static void unpinClients(List<ParseObject> clients, ParseException e) {
        if (e == null) {
            // A failed find leaves the old clients pinned.
            ParseObject.unpinAllInBackground(clients);
        }
    }
}
