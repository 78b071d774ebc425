/*
 * Camera animation callback that logs when the animation is cancelled or finishes, and on finish
 * resets the marker animator and posts it to run.
 */
package app.events;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.mellalix.control.UserLocationActivity;

public class CameraCallbackAdapter implements GoogleMap.CancelableCallback {

    public final UserLocationActivity.MarkerAnimator cameraListener;

    public CameraCallbackAdapter(UserLocationActivity.MarkerAnimator listener) {
        cameraListener = listener;
    }

    @Override
    public void onCancel() {
        System.out.println("cancelling camera");
    }

    @Override
    public void onFinish() {
        System.out.println("finished camera");
        cameraListener.reset();
        // new Handler() binds to the calling thread's looper, so the animator runs later as a
        // message on that thread rather than inline.
        final Handler handler = new Handler();
        handler.post(cameraListener);
    }

}
