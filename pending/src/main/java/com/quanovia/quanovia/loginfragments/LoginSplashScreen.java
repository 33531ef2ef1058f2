/*
 * Preloads feed images into a cache, clears the stored first-open flag on the first launch,
 * reports the splash screen and an app-open event to analytics, and inflates the splash layout.
 */
package com.quanovia.quanovia.loginfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.CacheUtils;
import com.quanovia.quanovia.utils.EventUtils;

public class LoginSplashScreen extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //---preload feed images---------
        CacheUtils.loadImageToCache();
        // The flag reads as true when it has never been stored, so only the first launch finds it
        // set; writing false makes every later launch skip this branch.
        if(Prefs.getInstance().getBoolean("first_open", true)) {
            // This is the first open cycle
            Prefs.getInstance().putBoolean("first_open", false);
        }
        FirebaseEventManager.getsInstance().setCurrentScreen(getActivity(), getScreenName());
        EventUtils.logEvent("app_open");
        return inflater.inflate(R.layout.fragment_login_splash_screen, container, false);
    }


    @Override
    public String getScreenName() {
        return "splash_screen";
    }
}
