/*
 * Shows a splash screen whose logo fades in, then after one second routes by the signed-in Parse
 * user. With no user it goes to login. A user whose AdmCompleto flag is set opens DrawerActivity
 * and closes this activity, and any other user goes to registration. The action bar is hidden
 * while the fragment is resumed and shown again when it stops, so later screens get it back.
 */
package com.mellalix.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.parse.ParseObject;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        Context context = rootView.getContext();

        CircleImageView logo = rootView.findViewById(R.id.logo);
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        // The 800 ms fade ends before the 1000 ms routing delay, so the logo is fully visible
        // before the screen changes.
        fadeInAnimation.setDuration(800);

        logo.setAnimation(fadeInAnimation);
        // A Handler built with no looper uses the calling thread's looper, here the main thread,
        // so routing and navigation run on the UI thread.
        new Handler().postDelayed(()-> {
            // Once the view is destroyed (the screen was left or the activity ended) nothing is
            // routed from here any more.
            if (getView() == null) {
                return;
            }

            ParseObject parseUser = ParseUser.getCurrentUser();
            if(parseUser!=null){

                boolean isAdmCompleto;
                // Only a true flag opens the drawer; any other value sends a signed-in user to
                // registration.
                isAdmCompleto = parseUser.getBoolean("AdmCompleto");
                if(isAdmCompleto){
                    Intent intent = new Intent(context, DrawerActivity.class);

                    startActivity(intent);
                    // Finishing the host activity takes the splash off the back stack, so Back
                    // from the drawer does not return here.
                    requireActivity().finish();
                }else{
                    Navigation.findNavController(rootView).navigate(R.id.action_splashFragment_to_registerFragment);
                }
            }else{
                Navigation.findNavController(rootView).navigate(R.id.action_splashFragment_to_loginFragment);
            }

        }, 1000);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the hide in onResume, so whatever screen follows the splash has its action bar
        // again.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).show();
    }
}
