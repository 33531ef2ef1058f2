/*
 * Shows the welcome screen with login, register and trial options, labelling each from FirebaseCfg
 * text keys and passing a tap to the host activity through WelcomeListener. The host must
 * implement that interface and be an AuthenticationActivity. The listener is taken in onAttach and
 * cleared in onDetach. onCreateView creates the binding, which onViewCreated then uses to show or
 * hide the trial option by the feature_try_now flag.
 */
package com.quanovia.quanovia.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.FragmentAuthenticationBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

/**
 * The first screen shown to users. The user can choose which authentication method to use.
 */

public class AuthenticationFragment extends BaseFragment {

    /**
     * Called when an option was chosen
     */
    interface WelcomeListener {
        void onLogin();
        void onRegister();
        void onTrial();
    }

    /**
     * Host activity as WelcomeListener. It is set in onAttach and is null after onDetach, so the
     * click methods rely on being called while the fragment is attached.
     */
    private WelcomeListener mListener;
    private FragmentAuthenticationBinding binding;


    @Override
    public String getScreenName() {
        return "welcome_screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        // Kept in a field because onViewCreated reads it after this method returns.
        binding = FragmentAuthenticationBinding.bind(view);
        // Plain cast: a host that is not an AuthenticationActivity fails here with a
        // ClassCastException.
        binding.setActivity((AuthenticationActivity) getActivity());
        binding.setFragment(this);

        EventUtils.logEvent("welcome_screen");
        EventUtils.setCurrentScreen("welcome_screen");

        //Loads the texts
        binding.txtLogin.setText(FirebaseCfg.getString("asset_login_button_text"));
        binding.txtRegister.setText(FirebaseCfg.getString("asset_register_button_text"));
        binding.txtTrial.setText(FirebaseCfg.getString("asset_try_now_button_text"));

        return view;
    }

    public void onLoginClick(View view) {
        // Login and register log the same event name, so the event alone does not say which option
        // was chosen.
        EventUtils.logEvent("welcome_option");
        mListener.onLogin();
    }

    public void onSignUpClick(View view) {
        EventUtils.logEvent("welcome_option");
        mListener.onRegister();
    }

    public void onTrialCLick(View view) {
        EventUtils.logEvent("try_now");
        mListener.onTrial();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fetchTryNowFeature();
    }

    private void fetchTryNowFeature() {
        // A false flag gives GONE rather than INVISIBLE, so a hidden trial option takes no layout
        // space.
        if (FirebaseCfg.getBoolean("feature_try_now"))
            binding.txtTrial.setVisibility(View.VISIBLE);
        else
            binding.txtTrial.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (WelcomeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement WelcomeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }


}
