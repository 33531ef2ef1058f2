package com.quanovia.quanovia.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.BindableString;
import com.quanovia.quanovia.databinding.FragmentSigninBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.KeyboardUtils;

import java.util.Locale;

/**
 * Asks the user for email and password credentials to sign in.
 */

public class SignInFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Binding references
     */
    private FragmentSigninBinding binding;

    /**
     * These fields are public so the layout's two-way binding can read and write the typed text.
     */
    public final BindableString email = new BindableString();
    public final BindableString password = new BindableString();

    private LoginListener mLoginListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        binding = FragmentSigninBinding.bind(view);
        binding.setFragment(this);
        // Only the launcher's activity is a binding variable; the earlier login screen hosts this
        // form too and binds none.
        binding.setActivity(getActivity() instanceof AuthenticationActivity ? (AuthenticationActivity) getActivity() : null);

        //Button listeners
        binding.backButton.setOnClickListener(this);

        EventUtils.logEvent("login_screen");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement LoginListener.
        mLoginListener = (LoginListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLoginListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Loads the translatable strings
        binding.email.setHint(FirebaseCfg.getString("asset_login_email_text"));
        binding.password.setHint(FirebaseCfg.getString("asset_login_password_text"));
        binding.actionSignin.setText(FirebaseCfg.getString("asset_login_button_text"));
        binding.forgotPass.setText(FirebaseCfg.getString("asset_login_forgot_password_text"));

        //When the send action key on the password field is tapped, perform the login request
        binding.password.setOnEditorActionListener((view1, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                emailSignIn();
                return true;
            } else {
                return false;
            }
        });

        // Hosts that offer Facebook sign-in show its button.
        View facebookButton = view.findViewById(R.id.facebook_sign_in);
        facebookButton.setVisibility(mLoginListener.isFacebookLoginOffered() ? View.VISIBLE : View.GONE);
        facebookButton.setOnClickListener(this::onFacebookSignInClick);

    }

    public void onSignInClick(View view) {
        Bundle params = new Bundle();
        params.putString("type", "email");
        EventUtils.logEvent("login_type", params);

        emailSignIn();
    }

    public void onFacebookSignInClick(View view) {
        Bundle params = new Bundle();
        params.putString("type", "FB");
        EventUtils.logEvent("login_type", params);

        mLoginListener.PerformFacebookLogin();
    }

    public void onForgotPathClick(View view) {
        performForgotPass();
    }

    @Override
    public String getScreenName() {
        return "login_screen";
    }

    /**
     * Routine to attempt the forgot password action
     */
    private void performForgotPass() {
        EventUtils.logEvent("forgot_password_click");
        //Reset errors.
        binding.email.setError(null);
        binding.password.setError(null);

        //Check if email checks valid
        if (!LoginHelper.CheckEmail(binding.email)) {
            return;
        }

        EventUtils.logEvent("forgot_password_sent");
        // The email is sent as typed, without the lower-casing that sign-in applies.
        mLoginListener.PerformForgotPass(email.get());
    }

    /**
     * Routine to attempt the email sign in action
     */
    private void emailSignIn() {
        //Reset errors.
        binding.email.setError(null);
        binding.password.setError(null);

        Bundle errorBundle = new Bundle();
        //check fields content
        if (binding.email.getText().toString().isEmpty()) {
            errorBundle.putString("reason", "Empty email");
            EventUtils.logEvent("login_error", errorBundle);

            binding.email.setError(FirebaseCfg.getString("asset_login_invalid_email_text"));
            binding.email.requestFocus();
            return;
        }

        //Check if email checks valid
        if (!LoginHelper.CheckEmail(binding.email)) {
            errorBundle.putString("reason", "Invalid email");
            EventUtils.logEvent("login_error", errorBundle);
            return;
        }

        if (binding.password.getText().toString().isEmpty()) {
            errorBundle.putString("reason", "Empty password");
            EventUtils.logEvent("login_error", errorBundle);

            binding.password.setError(FirebaseCfg.getString("asset_login_short_password_text"));
            binding.password.requestFocus();
            return;
        }

        // The email is lower-cased with locale-neutral rules before login; the password is sent
        // unchanged.
        mLoginListener.PerformEmailLogin(email.get().toLowerCase(Locale.ROOT), password.get());
    }

    /**
     * Reacts to the back button being clicked.
     *
     * @param view The back button
     */
    @Override
    public void onClick(View view) {
        // The fragment may already be detached when the click arrives; there is then no activity
        // to navigate back in.
        if (getActivity() == null)
            return;

        if (view.getId() == R.id.back_button) {
            // Hides the keyboard first so it does not stay open over the previous screen.
            if (KeyboardUtils.isSoftInputVisible(getActivity())) {
                KeyboardUtils.hideSoftInput(getActivity());
            }
            getActivity().onBackPressed();
        }
    }


}
