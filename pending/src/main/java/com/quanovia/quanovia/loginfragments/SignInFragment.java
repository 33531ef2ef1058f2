/*
 * Shows the email sign-in form, fills its hints and labels from remote config strings, and
 * validates input before handing it to the host activity through LoginListener. The button,
 * keyboard-send and forgot-password paths each record an analytics hit via trackEvent and an event
 * via EventUtils. They then run emailSignIn or performForgotPass, which stop at the first failed
 * check. The listener and tracker are taken from the activity in onAttach, so the host must
 * implement LoginListener and belong to an App application.
 */
package com.quanovia.quanovia.loginfragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.BindableString;
import com.quanovia.quanovia.databinding.FragmentSigninBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.KeyboardUtils;

import java.util.Locale;

import timber.log.Timber;

public class SignInFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Set in onAttach and cleared in onDetach; every submit path calls through it.
     */
    private LoginListener mLoginListener;
    private Tracker tracker;
    /**
     * Handed to the layout through setFragment; the values sent to the listener are read from
     * these, while the empty checks read the EditText views directly.
     */
    public final BindableString email = new BindableString();
    public final BindableString password = new BindableString();
    private FragmentSigninBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_signin, container, false);
        binding = FragmentSigninBinding.bind(root);
        binding.setFragment(this);
        // The host activity must be a LoginActivity or this cast throws.
        binding.setActivity((LoginActivity) getActivity());
        binding.backButton.setOnClickListener(this);
        EventUtils.logEvent("login_screen");
        return root;
    }

    @Override
    public void onAttach(@NonNull Activity activity)
    {
        super.onAttach(activity);
        mLoginListener = (LoginListener) activity;
        tracker = ((App)activity.getApplication()).getTracker();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mLoginListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        binding.email.setHint(FirebaseCfg.getString("asset_login_email_text"));
        binding.password.setHint(FirebaseCfg.getString("asset_login_password_text"));
        binding.actionSignin.setText(FirebaseCfg.getString("asset_login_button_text"));
        binding.forgotPass.setText(FirebaseCfg.getString("asset_login_forgot_password_text"));
        binding.email.setOnFocusChangeListener(new TrackListener("Email click"));
        binding.password.setOnFocusChangeListener(new TrackListener("Password click"));
        // Returning true consumes the send action; any other action returns false so the keyboard
        // keeps its default behaviour. Unlike onSignInClick, this path logs no login_type event.
        binding.password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Timber.d("Editor action. " + actionId + " event: " + (event != null ? event.toString() : "null"));
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    trackEvent("Let's go click");
                    emailSignIn();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Takes a View so it can be wired as a click handler; logs the login type "FB" and then leaves
     * the whole login to the listener.
     */
    public void onFacebookSignInClick(View view)
    {
        trackEvent("Login w FB click");
        Bundle bundle = new Bundle();
        bundle.putString("type","FB");
        EventUtils.logEvent("login_type",bundle);
        mLoginListener.PerformFacebookLogin();
    }

    public void onSignInClick(View view)
    {
        trackEvent("Let's go click");
        Bundle bundle = new Bundle();
        bundle.putString("type","email");
        EventUtils.logEvent("login_type",bundle);
        emailSignIn();
    }

    public void onForgotPathClick(View view)
    {
        trackEvent("Forgot password click");
        performForgotPass();
    }
    /**
     * Sends its fixed event name only when the field gains focus, so leaving a field records
     * nothing.
     */
    private class TrackListener implements View.OnFocusChangeListener
    {
        private final  String event;

        public TrackListener(String event)
        {
            this.event = event;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus) {
                trackEvent(event);
            }

        }
    }

    /**
     * All hits go under the "Login" category; when the application returns no tracker, only the
     * debug log line is written.
     */
    private void trackEvent(String event)
    {
        Timber.d("User " + event);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder("Login", event).build());
        }
    }

    /**
     * Errors from an earlier attempt are cleared first; if LoginHelper.CheckEmail rejects the
     * field, no reset is requested and only an analytics hit is sent.
     */
    private void performForgotPass()
    {
        EventUtils.logEvent("forgot_password_click");
        binding.email.setError(null);
        binding.password.setError(null);
        // Check for a valid email address.
        if (!LoginHelper.CheckEmail(binding.email))
        {
            trackEvent("Forgot pass invalid email");
            return;
        }

        EventUtils.logEvent("forgot_password_sent");
        mLoginListener.PerformForgotPass(email.get());
    }

    private void emailSignIn()
    {
        // Reset errors.
        binding.email.setError(null);
        binding.password.setError(null);
        Bundle bundle = new Bundle();
        // Check for a valid email address.
        if (binding.email.getText().toString().isEmpty()) {
            bundle.putString("reason","Empty email");
            EventUtils.logEvent("login_error",bundle);
            binding.email.setError(FirebaseCfg.getString("asset_login_invalid_email_text"));
            binding.email.requestFocus();
            return;
        }
        if (!LoginHelper.CheckEmail(binding.email))
        {
            bundle.putString("reason","Invalid email");
            EventUtils.logEvent("login_error",bundle);
            trackEvent("Sign in invalid email");
            return;
        }
        // Check that a password was entered.
        if (binding.password.getText().toString().isEmpty())
        {
            bundle.putString("reason","Empty password");
            EventUtils.logEvent("login_error",bundle);
            trackEvent("Sign in empty password");
            binding.password.setError(FirebaseCfg.getString("asset_login_short_password_text"));
            binding.password.requestFocus();
            return;
        }
        // The email is lowercased with locale-neutral rules before login; the password is passed as
        // entered.
        mLoginListener.PerformEmailLogin(email.get().toLowerCase(Locale.ROOT), password.get());
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button is handled; the soft keyboard is hidden first, then the activity's
        // back press runs.
        if (v.getId() == R.id.back_button)
        {
            if (KeyboardUtils.isSoftInputVisible (getActivity()))
            {
                KeyboardUtils.hideSoftInput(getActivity());
            }
            Activity act = getActivity();
            act.onBackPressed();
        }
    }

    @Override
    public String getScreenName()
    {
        return "login_screen";
    }
}
