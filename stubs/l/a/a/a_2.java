/*
 * Stand-in for a permission helper that the first commit names only as l.a.a.a_2 and that no
 * library here can be matched to: written from ClientesSingle's calls.
 */
package l.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions for an activity; once they are all granted, the activity is
 * created again so that it can use them.
 */
public class a_2 {
    private static final int REQUEST_CODE = 4321;
    private Activity activity;

    /** Asks for the permissions. */
    public void c(Activity activity, String... permissions) {
        this.activity = activity;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** The answer, as the activity receives it. */
    public void b(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || activity == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        activity.recreate();
    }
}
