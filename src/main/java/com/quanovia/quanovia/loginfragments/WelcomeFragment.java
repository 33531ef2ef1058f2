/*
 * Welcome screen that offers login, registration and a trial. The view is built through data
 * binding, which exposes the hosting LoginActivity and this fragment to the layout, and its texts
 * come from FirebaseCfg keys. A feature flag decides whether the trial option is shown. Each click
 * logs an event, sends an analytics hit in the "Login" category, and then passes control to the
 * host through WelcomeListener, which onAttach requires the activity to implement.
 */
package com.quanovia.quanovia.loginfragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager;
import com.quanovia.quanovia.databinding.FragmentLoginChooserBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import timber.log.Timber;

public class WelcomeFragment extends BaseFragment {
    private WelcomeListener mListener;
    private FragmentLoginChooserBinding binding;
    private Tracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_chooser, container, false);
        binding = FragmentLoginChooserBinding.bind(view);
        // Assumes the host is a LoginActivity; any other host causes a ClassCastException here.
        binding.setActivity((LoginActivity) getActivity());
        binding.setFragment(this);

        EventUtils.logEvent("welcome_screen");
        // Reports this screen under the same name that getScreenName returns.
        FirebaseEventManager.getsInstance().setCurrentScreen(getActivity(),"welcome_screen");
        binding.txtLogin.setText(FirebaseCfg.getString("asset_welcome_login"));
        binding.txtRegister.setText(FirebaseCfg.getString("asset_welcome_register"));
        binding.txtTrial.setText(FirebaseCfg.getString("asset_welcome_trynow"));


        return view;
    }

    @Override
    public String getScreenName() {
        return "welcome_screen";

    }

    public void onLoginClick(View view) {
        EventUtils.logEvent("welcome_option");
        trackEvent("Login click");
        Timber.d("User clicked login");
        // mListener is null after onDetach, so these handlers expect the fragment to be attached.
        mListener.onLogin();
    }

    public void onSignUpClick(View view) {
        EventUtils.logEvent("welcome_option");
        trackEvent("Join click");
        Timber.d("User clicked join");
        mListener.onRegister();
    }

    public void onTrialCLick(View view) {
        EventUtils.logEvent("try_now");
        Timber.d("User clicked try now");
        trackEvent("Try now click");
        mListener.onTrial();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the binding used by fetchTryNowFeature already exists.
        fetchTryNowFeature();
    }

    private void fetchTryNowFeature(){
        if (FirebaseCfg.getBoolean("feature_try_now")){
            binding.txtTrial.setVisibility(View.VISIBLE);
        }
        else{
            binding.txtTrial.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts are inside the try, and any cast failure is rethrown with a message naming
        // WelcomeListener.
        try {
            tracker = ((App) activity.getApplication()).getTracker();
            mListener = (WelcomeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WelcomeListener");
        }
    }

    private void trackEvent(String event) {
        // When App provides no tracker, hits are skipped without error.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder("Login", event)
                    .build());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The host activity implements this interface to receive the three welcome choices.
     */
    interface WelcomeListener {
        void onLogin();

        void onRegister();

        void onTrial();
    }
}
