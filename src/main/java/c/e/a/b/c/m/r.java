package c.e.a.b.c.m;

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
public final class r {

    private r() {
    }

    /** A message dialog with an OK button that closes it. */
    public static void r0(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, r::o0)
                .show();
    }

    /** A short toast. */
    public static void s0(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Today as dd-MM-yyyy, the form every date is stored in. */
    public static String Z() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    /** The time now as HH:mm. */
    public static String c0() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /** A date picked in a DatePicker (month from 0) as dd-MM-yyyy. */
    public static String a0(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void I0(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A dialog button that only closes the dialog. */
    public static void o0(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** A zone change: the new zone's clients, found on the server, are pinned. */
    public static void l0(List<ParseObject> clients, ParseException e) {
        if (e == null) {
            ParseObject.pinAllInBackground(clients);
        }
    }

    /** A zone change: the old zone's pinned clients are dropped. */
    public static void m0(List<ParseObject> clients, ParseException e) {
        if (e == null) {
            ParseObject.unpinAllInBackground(clients);
        }
    }
}
