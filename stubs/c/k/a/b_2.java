/*
 * Stand-in for a permission helper that the first commit names only by this short name and that
 * no library here can be matched to: written from the app's calls.
 */
package c.k.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.function.Predicate;

/** A fragment that asks for runtime permissions and tells a listener the outcome. */
public class b_2 extends Fragment {
    private static final int REQUEST_CODE = 77;
    private c_2 listener;

    /** Asks for the permissions; the listener hears the outcome. */
    public void S0(String[] permissions, c_2 listener) {
        this.listener = listener;
        requestPermissions(permissions, REQUEST_CODE);
    }

    /** Whether all the permissions are granted. */
    public boolean T0(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's page in the system settings, where permissions can be granted by hand. */
    public void U0(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    /** Tells the listener: all granted, denied but may be asked again, or denied for good. */
    static void tell(c_2 listener, String[] permissions, int[] grantResults, Predicate<String> mayAskAgain) {
        boolean denied = grantResults.length == 0;
        boolean askAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                askAgain |= mayAskAgain.test(permissions[i]);
            }
        }
        if (!denied) {
            listener.b();
        } else if (askAgain) {
            listener.c();
        } else {
            listener.a();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && listener != null) {
            tell(listener, permissions, grantResults, this::shouldShowRequestPermissionRationale);
        }
    }
}
