/*
 * Stand-in for a permission helper that the first commit names only by this short name and that
 * no library here can be matched to: written from the app's calls.
 */
package c.k.a;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that asks for runtime permissions: a subclass keeps the permissions in v and the
 * listener in u, and asks with request code 999; the answer reaches u.
 */
public class a_2 extends AppCompatActivity {
    public String[] v;
    public c_2 u;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 999 && u != null) {
            b_2.tell(u, permissions, grantResults, this::shouldShowRequestPermissionRationale);
        }
    }
}
