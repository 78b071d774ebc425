package app.events;

import android.os.Handler;

import c.e.a.b.h.b_2;

import com.mellalix.control.UserLocationActivity;

/**
 * Camera animation callback. When the animation finishes, it resets the activity's animator and
 * posts it again.
 */
public class CameraCallbackAdapter implements b_2.a_2 {

    public final UserLocationActivity.MarkerAnimator cameraListener;

    public CameraCallbackAdapter(UserLocationActivity.MarkerAnimator listener) {
        cameraListener = listener;
    }

    @Override
    public void a() {
        System.out.println("cancelling camera");
    }

    @Override
    public void b() {
        System.out.println("finished camera");
        cameraListener.userLocationActivity.animator.reset();
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one.
        final Handler handler = new Handler();
        handler.post(cameraListener.userLocationActivity.animator);
    }

}
