/*
 * Runs the email registration form. Bound string fields hold the entered email and passwords, plus
 * the age range and gender labels picked from dialogs. A legal line with two HTML links is built
 * before inflation. Tapping register clears errors and checks the email for emptiness and format,
 * then applies the password rules, stopping at the first failure. Only then does it show the
 * spinner and pass the lower-cased email, the password and both labels to the host's
 * LoginListener. The host is cast to LoginListener in onAttach and released in onDetach, and all
 * labels, hints and error texts come from FirebaseCfg keys.
 */
package com.quanovia.quanovia.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableField;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.BindableString;
import com.quanovia.quanovia.databinding.FragmentSignUpBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.KeyboardUtils;

import java.util.Locale;

/**
 * Registration form where a user can register with an email, a password, an age range and a
 * gender. Links to the terms of use and the privacy policy are shown in the form.
 */

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    /*Binding*/
    private FragmentSignUpBinding binding;
    /**
     * Bound to the form's inputs. Submission reads values from these fields, while the empty-email
     * check reads the view text.
     */
    public final BindableString email = new BindableString();
    public final BindableString password = new BindableString();
    public final BindableString passwordConfirm = new BindableString();
    /**
     * Holds the label text picked in the age dialog, not an index, and is sent as is on
     * registration.
     */
    public final BindableString dspAgeRange = new BindableString();     //Display format
    public final BindableString dspGender = new BindableString();     //Display format

    /**Terms of use and privacy links*/
    public final ObservableField<Spanned> links = new ObservableField<>();

    /**
     * Host activity as LoginListener; set in onAttach and null after onDetach.
     */
    private LoginListener mLoginListener;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Sets a clickable mask to the privacy message
        String linksString = "<html><a href=\"http://www.company.example/terms\">" + FirebaseCfg.getString("asset_register_tou_text") + "</a> " +
                FirebaseCfg.getString("asset_register_and_text") +
                " <a href=\"http://www.company.example/privacy\">" + FirebaseCfg.getString("asset_register_privacy_text") + "</a></html>";
        // Set before the view is inflated and bound, so the binding sees the links value from the
        // start.
        links.set(Html.fromHtml(linksString));

        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        binding = FragmentSignUpBinding.bind(view);
        // Only the launcher's activity is a binding variable; the earlier login screen hosts this
        // form too and binds none.
        binding.setActivity(getActivity() instanceof AuthenticationActivity ? (AuthenticationActivity) getActivity() : null);
        binding.setFragment(this);

        //Sets links in the legal text as clickable links
        binding.linksView.setMovementMethod(LinkMovementMethod.getInstance());

        //Button listeners
        binding.backButton.setOnClickListener(this);

        EventUtils.logEvent("register_screen");
        EventUtils.setCurrentScreen("register_screen");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.email.setHint(FirebaseCfg.getString("asset_register_email_text"));
        binding.password.setHint(FirebaseCfg.getString("asset_register_password_text"));
        binding.passwordConfirm.setHint(FirebaseCfg.getString("asset_register_password_confirmation_text"));
        binding.ageRange.setHint(FirebaseCfg.getString("asset_register_date_range"));
        binding.gender.setHint(FirebaseCfg.getString("asset_register_gender_text"));
        binding.byTappingSign.setText(FirebaseCfg.getString("asset_register_agree_text"));
        binding.actionRegister.setText(FirebaseCfg.getString("asset_register_button_text"));
    }

    public void onAgeRangeClick(View view) {
        // The field is unfocused before the dialog opens, so it never keeps focus while a value is
        // chosen.
        if (binding.ageRange.hasFocus()) {
            binding.ageRange.clearFocus();
        }

        pickAgeRange();
    }

    /**
     * Checks the field's own focus rather than the hasFocus argument. The clearFocus() call inside
     * triggers another focus change, which this check then ignores because the field no longer has
     * focus.
     */
    public final View.OnFocusChangeListener onAgeRangeFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (binding.ageRange.hasFocus()) {
                binding.ageRange.clearFocus();
                pickAgeRange();
            }
        }
    };

    public void onGenderClick(View view) {
        if (binding.gender.hasFocus()) {
            binding.gender.clearFocus();
        }

        pickGender();
    }

    /**
     * Same focus-to-dialog pattern as onAgeRangeFocus, applied to the gender field.
     */
    public final View.OnFocusChangeListener onGenderFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (binding.gender.hasFocus()) {
                binding.gender.clearFocus();
                pickGender();
            }
        }
    };

    /**
     * Each failed check logs a signup_error event with a reason and returns before the spinner or
     * the listener call.
     */
    public void onEmailRegisterClick(View view) {
        Bundle params = new Bundle();
        params.putString("type", "email");
        EventUtils.logEvent("signup_type", params);

        //Reset errors.
        binding.ageRange.setError(null);
        binding.password.setError(null);
        binding.passwordConfirm.setError(null);
        binding.email.setError(null);

        //check fields content

        if (binding.email.getText().toString().isEmpty()) {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("reason", "Password empty");
            EventUtils.logEvent("signup_error", errorBundle);

            binding.email.setError(FirebaseCfg.getString("asset_register_invalid_email_text"));
            return;
        }

        //Check if email checks valid
        if (!LoginHelper.CheckEmail(binding.email)) {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("reason", "Invalid email");
            EventUtils.logEvent("signup_error", errorBundle);

            return;
        }

        //Check password
        if (!checkPass(password.get(), passwordConfirm.get()))
            return;

        //Data is ok, register account.
        //Shows the progress spinner.
        binding.progressSpinner.setVisibility(View.VISIBLE);

        mLoginListener.PerformEmailRegister(email.get().toLowerCase(Locale.ROOT), password.get(), dspAgeRange.get(),
                dspGender.get());
    }

    /**
     * Checks that the password is not empty, is at least 6 characters long and matches the
     * confirmation
     *
     * @return True if valid, false if not
     */
    private boolean checkPass(String passwordTxt, String passwordConfirmTxt) {
        // One bundle serves all checks. Only the first failing check puts a reason, since each
        // returns right after logging.
        Bundle bundle = new Bundle();

        // Order matters: an empty password gets its own message before the length rule. For
        // example, "abc12" (5 characters) fails as too short, while "abc123" with confirmation
        // "abc124" passes the length rule but fails the match. passwordTxt must be non-null; a
        // null confirmation counts as a mismatch.
        if (passwordTxt.isEmpty()) {
            bundle.putString("reason", "Password empty");
            EventUtils.logEvent("signup_error", bundle);

            binding.password.setError(FirebaseCfg.getString("asset_login_empty_password_text"));
            binding.password.requestFocus();
            return false;
        }

        if (passwordTxt.length() < 6) {
            bundle.putString("reason", "Password too short");
            EventUtils.logEvent("signup_error", bundle);

            binding.password.setError(FirebaseCfg.getString("asset_login_short_password_text"));
            binding.password.requestFocus();
            return false;
        }

        if (!passwordTxt.equals(passwordConfirmTxt)) {
            bundle.putString("reason", "Password mismatch");
            EventUtils.logEvent("signup_error", bundle);

            // A mismatch marks the confirmation field, not the password field.
            binding.passwordConfirm.setError(FirebaseCfg.getString("asset_message_signup_password_not_match_text"));
            binding.passwordConfirm.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows a dialog for the user to choose an age range and then records the
     * person's choice
     */
    private void pickAgeRange() {
        // Seven labels; the tapped index selects options[which], and that label text itself
        // becomes dspAgeRange.
        final String[] options = {FirebaseCfg.getString("user_profile_age_interval_01_text"),
                FirebaseCfg.getString("user_profile_age_interval_02_text"),
                FirebaseCfg.getString("user_profile_age_interval_03_text"),
                FirebaseCfg.getString("user_profile_age_interval_04_text"),
                FirebaseCfg.getString("user_profile_age_interval_05_text"),
                FirebaseCfg.getString("user_profile_age_interval_06_text"),
                FirebaseCfg.getString("user_profile_age_interval_07_text")};

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(FirebaseCfg.getString("asset_date_picker_signup_age_title"));
        builder.setItems(options, (dialog, which) -> {
            String selectedAge = options[which];
            dspAgeRange.set(selectedAge);
        });

        builder.create().show();
    }

    /**
     * Shows a dialog for the user to choose her gender and then records the
     * person's choice
     */
    private void pickGender() {
        // The third choice is the fixed text "N/A", not a FirebaseCfg value.
        final String[] options = {FirebaseCfg.getString("asset_gender_male_text"), FirebaseCfg.getString("asset_gender_female_text"), "N/A"};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(FirebaseCfg.getString("asset_gender_popup_title_text"));
        builder.setItems(options, (dialog, which) -> {
            String selectedGender = options[which];
            dspGender.set(selectedGender);
        });
        builder.create().show();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Plain cast: a host that does not implement LoginListener fails here with a
        // ClassCastException.
        mLoginListener = (LoginListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLoginListener = null;
    }

    @Override
    public String getScreenName() {
        return "register_screen";
    }

    /**
     * Reacts to the back function button being clicked
     *
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener. The soft keyboard is hidden
        // before the back press, and nothing happens once the fragment has no activity.
        if (view.getId() == R.id.back_button) {
            Activity activity = getActivity();
            if (activity != null) {
                if (KeyboardUtils.isSoftInputVisible(activity)) {
                    KeyboardUtils.hideSoftInput(activity);
                }
                activity.onBackPressed();
            }
        }
    }

}
