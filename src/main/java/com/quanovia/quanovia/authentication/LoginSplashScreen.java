/*
 * When its view is created, this fragment loads images into the cache, wipes stored preferences on
 * the first run and then marks the first run done. It then logs the splash screen and app_open
 * events and inflates the splash layout.
 */
package com.quanovia.quanovia.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.logging.Log;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.CacheUtils;
import com.quanovia.quanovia.utils.EventUtils;

/**
 * Some personalization task performed when there is no user session
 */

public class LoginSplashScreen extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Loads images into the cache
        CacheUtils.loadImageToCache();

        boolean firstRun = Prefs.isFirstRun();
        Log.INSTANCE.i("app-runtime                   ", "Is first run: " + firstRun);

        //Cleans up local data on the first run
        if (firstRun) {
            // The wipe runs before the first-run flag is written, so it cannot erase that write.
            Prefs.clear();
            Prefs.setFirstRun(false);
        }

        EventUtils.setCurrentScreen("splash_screen");
        EventUtils.logEvent("app_open");

        return inflater.inflate(R.layout.fragment_login_splash_screen, container, false);
    }

    @Override
    public String getScreenName() {
        return "splash_screen";
    }
}
