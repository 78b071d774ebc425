/*
 * Parse login callback that passes the logged-in user or the error, together with the entered user
 * name and an anchor view, to the fragment's onLoginDone.
 */
package app.events;

import android.view.View;

import com.mellalix.control.LoginFragment;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public final class LoginDoneCallback implements LogInCallback {
    public final LoginFragment loginFragment;
    public final String userName;
    public final View anchorView;

    public LoginDoneCallback(LoginFragment loginFragment, String user, View anchorView) {
        this.loginFragment = loginFragment;
        this.userName = user;
        this.anchorView = anchorView;
    }

    @Override
    public final void done(ParseUser parseUser, ParseException parseException) {
        // No check is made here: the fragment receives the user and the exception exactly as they
        // were delivered.
        loginFragment.onLoginDone(userName, anchorView, parseUser, parseException);
    }
}
