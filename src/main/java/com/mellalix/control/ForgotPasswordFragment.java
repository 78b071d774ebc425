/*
 * Supplies the forgot-password screen as a fragment whose view is just the inflated
 * fragment_forgot_password layout.
 */
package com.mellalix.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ForgotPasswordFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater
                .inflate(
                        R.layout.fragment_forgot_password,
                        container,
                        false);
    }
}
