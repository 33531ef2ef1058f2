/*
 * Shows the email registration form with a birth-date picker and clickable terms and privacy
 * links, and validates the entries before passing them to the host's LoginListener. The date
 * picker writes into the shared birthDate calendar and sets birthDateEntered. onEmailRegisterClick
 * then checks the email, the passwords, and the flag and date in that order, stopping at the first
 * failure. Hints and labels come from remote config strings, analytics hits go through trackEvent
 * under the "Join" category, and the listener and tracker are taken from the host activity in
 * onAttach.
 */
package com.quanovia.quanovia.loginfragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager;
import com.quanovia.quanovia.databinding.BindableString;
import com.quanovia.quanovia.databinding.FragmentSignUpBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

public class SignUpFragment extends BaseFragment implements View.OnClickListener
{
    private LoginListener mLoginListener;
    private Tracker tracker;
    /**
     * Needed besides a null check on birthDate because PickDate fills birthDate with a default
     * before the user picks anything; only dateListener sets this to true.
     */
    private boolean birthDateEntered = false;
    public final BindableString email = new BindableString();
    public final BindableString password = new BindableString();
    public final BindableString passwordConfirm = new BindableString();
    public final BindableString dspBirthDate = new BindableString();
    public final ObservableField<Spanned> links = new ObservableField<>();
    /**
     * The picker's month is zero-based like Calendar's, so it is passed straight through: choosing
     * 7 May 1990 gives monthOfYear 4 and displays "05/07/1990". Calendar.set leaves the time of
     * day unchanged.
     */
    private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth)
        {
            birthDate.set(year,monthOfYear,dayOfMonth);
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            dspBirthDate.set(f.format(birthDate.getTime()));
            birthDateEntered = true;
        }
    };
    /**
     * Null until PickDate first runs; dateListener only fires from the dialog PickDate opens, so
     * it never sees null.
     */
    private Calendar birthDate = null;

    private FragmentSignUpBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The link labels are remote config strings joined into one HTML fragment; the two URLs
        // are fixed.
        String TOU = FirebaseCfg.getString("asset_register_tou_text");
        String terms_of_use_link = "http://www.company.example/terms";
        String privacy_and = FirebaseCfg.getString("asset_register_and_text");
        String privacy_policy = FirebaseCfg.getString("asset_register_privacy_text");
        String privacy_policy_link = "http://www.company.example/privacy";
        String linkes = "<html><a href=\"" + terms_of_use_link + "\">" + TOU + "</a> "+
                privacy_and + " <a href=\"" + privacy_policy_link + "\">" + privacy_policy + "</a></html>";

        links.set(Html.fromHtml(linkes));


        View root = inflater.inflate(R.layout.fragment_sign_up, container, false);
        binding = FragmentSignUpBinding.bind(root);
        binding.setActivity((LoginActivity) getActivity());
        binding.setFragment(this);
        // Without LinkMovementMethod, the anchors in the spanned text would render but not respond
        // to taps.
        binding.linksView.setMovementMethod(LinkMovementMethod.getInstance());
        binding.backButton.setOnClickListener(this);
        EventUtils.logEvent("register_screen");
        FirebaseEventManager.getsInstance().setCurrentScreen(getActivity(),getScreenName());
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        binding.password.setOnFocusChangeListener(new TrackListener("Password click"));
        binding.passwordConfirm.setOnFocusChangeListener(new TrackListener("Confirm password click"));
        binding.email.setOnFocusChangeListener(new TrackListener("Email click"));
        binding.email.setHint(FirebaseCfg.getString("asset_register_email_text"));
        binding.password.setHint(FirebaseCfg.getString("asset_register_password_text"));
        binding.passwordConfirm.setHint(FirebaseCfg.getString("asset_register_password_confirmation_text"));
        binding.birthdate.setHint(FirebaseCfg.getString("asset_register_date_of_birth_text"));
        binding.byTappingSign.setText(FirebaseCfg.getString("asset_register_agree_text"));
        binding.actionRegister.setText(FirebaseCfg.getString("asset_register_button_text"));
    }

    /**
     * The date comes only from the picker dialog; focus is cleared first so the field is not left
     * focused behind it.
     */
    public void onBirthDayClick(View v)
    {
        trackEvent("Birthday click");
        Timber.d("User clicked on birth date");
        if (binding.birthdate.hasFocus())
        {
            binding.birthdate.clearFocus();
        }
        PickDate();
    }

    /**
     * Logs the sign-up type "FB" through the four-argument logEvent, then leaves the whole
     * registration to the listener.
     */
    public void onFacebookSignUpClick(View v)
    {
        trackEvent("Join w FB click");
        Timber.d("User clicked join with facebook");
        Bundle bundle = new Bundle();
        bundle.putString("type","FB");
        EventUtils.logEvent("signup_type",bundle,true,false);
        mLoginListener.PerformFacebookRegister();
    }

    /**
     * Errors on all four fields are reset before validation so only the current failure shows.
     * Each failing check returns early, and checkPass and checkDate set their own field errors and
     * events. For example, a valid email with matching six-character passwords but no picked date
     * fails in checkDate. On success the email is lowercased with Locale.ROOT and the date is
     * passed as the Calendar itself.
     */
    public void onEmailRegisterClick(View v)
    {
        trackEvent("Register click");
        Bundle bundle = new Bundle();
        bundle.putString("type","email");
        EventUtils.logEvent("signup_type",bundle,true,false);
        Timber.d("User clicked on email register");
        // Reset errors.
        binding.birthdate.setError(null);
        binding.password.setError(null);
        binding.passwordConfirm.setError(null);
        binding.email.setError(null);

        if(binding.email.getText().toString().isEmpty())
        {
            Bundle bundle1 = new Bundle();
            bundle1.putString("reason","Password empty");
            EventUtils.logEvent("signup_error",bundle1);
            binding.email.setError(FirebaseCfg.getString("asset_register_invalid_email_text"));
            return;
        }

        // Check for a valid email address.
        if (!LoginHelper.CheckEmail(binding.email))
        {
            Bundle bundle1 = new Bundle();
            bundle1.putString("reason","Invalid email");
            EventUtils.logEvent("signup_error",bundle1);
            trackEvent("Register invalid email");
            Timber.d("Register invalid email: " + email);
            return;
        }
        else if (!checkPass(password.get(), passwordConfirm.get()))
        {
            return;
        }
        else if (!checkDate(birthDateEntered, birthDate))
        {
            return;
        }
        else
        {
            mLoginListener.PerformEmailRegister(email.get().toLowerCase(Locale.ROOT), password.get(), birthDate);
        }
    }

    /**
     * A missing pick is rejected first, so birthDate is only dereferenced after dateListener has
     * set it. The future test compares against the current instant; the picked date keeps the time
     * of day from when birthDate was created, which is earlier, so choosing today passes. Only the
     * future-date failure also reports its message to the listener.
     */
    private boolean checkDate(boolean dateEntered, Calendar birthDate)
    {
        if (!dateEntered)
        {
            Bundle bundle = new Bundle();
            bundle.putString("reason","Invalid birth data");
            EventUtils.logEvent("signup_error",bundle);
            trackEvent("Invalid birth date");
            Timber.d("Invalid birth date(no birth date entered)");
            binding.birthdate.setError(FirebaseCfg.getString("asset_register_missing_date_of_birth"));
            return false;
        }
        if (birthDate.after(Calendar.getInstance()))
        {
            Bundle bundle = new Bundle();
            bundle.putString("reason","Invalid birth data");
            EventUtils.logEvent("signup_error",bundle);
            trackEvent("Invalid birth date");
            Timber.d("Invalid birth date(no birth date entered)");
            binding.birthdate.setError(getString(R.string.login_error_invalid_birthdate_future));
            mLoginListener.OnError(getString(R.string.login_error_invalid_birthdate_future));
            return false;
        }
        return true;
    }

    /**
     * Checks emptiness, then a minimum length of 6, then equality with the confirmation: "abc12"
     * fails as too short, and "abc123" with confirmation "abc124" fails as a mismatch. Errors on
     * the password refocus that field; a mismatch focuses the confirmation field.
     */
    private boolean checkPass(String pass1, String pass2)
    {
        Bundle bundle = new Bundle();
        if(pass1.isEmpty())
        {
            bundle.putString("reason","Password empty");
            EventUtils.logEvent("signup_error",bundle);
            binding.password.setError(FirebaseCfg.getString("asset_login_empty_password_text"));
            binding.password.requestFocus();
            return false;

        }
        if (pass1.length() < 6)
        {
            bundle.putString("reason","Password too short");
            EventUtils.logEvent("signup_error",bundle);
            trackEvent("Password too short");
            binding.password.setError(FirebaseCfg.getString("asset_login_short_password_text"));
            Timber.d("Password too short. length=" + pass1.length());
            binding.password.requestFocus();
            return false;
        }
        else if (!pass1.equals(pass2))
        {
            bundle.putString("reason","Password mismatch");
            EventUtils.logEvent("signup_error",bundle);
            trackEvent("Password mismatch");
            Timber.d("Passwords mismatch.");
            binding.passwordConfirm.setError(FirebaseCfg.getString("asset_message_signup_password_not_match_text"));
            binding.passwordConfirm.requestFocus();
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Runs on every focus change, so a hit is sent on loss too. The picker opens only while the
     * field holds focus, and clearing it first fires this listener again with the field unfocused,
     * which sends another hit but opens no second picker.
     */
    final public View.OnFocusChangeListener onBirthdayFocus = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean b)
        {
            trackEvent("Birthday click");
            Timber.d("User focus on birth date");
            if (binding.birthdate.hasFocus())
            {
                binding.birthdate.clearFocus();
                PickDate();
            }
        }
    };

    /**
     * Unlike onBirthdayFocus, records its event only when the field gains focus.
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
            if (hasFocus)
            {
                trackEvent(event);
                Timber.d("User focus " + event);
            }

        }
    }

    /**
     * The first opening starts the picker at 1 January 1980; later openings start at the last
     * picked date because birthDate is reused.
     */
    private void PickDate()
    {
        if (birthDate == null)
        {
            birthDate = Calendar.getInstance();
            birthDate.set(1980,Calendar.JANUARY,1);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_DARK,
                dateListener, birthDate.get(Calendar.YEAR),
                birthDate.get(Calendar.MONTH),birthDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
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

    /**
     * Nothing is logged locally; when the application gives no tracker, events are dropped.
     */
    private void trackEvent(String event)
    {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder("Join", event).build());
        }
    }

    /**
     * Only the back button is handled; the keyboard is hidden before the activity's back press
     * runs.
     */
    @Override
    public void onClick(View v)
    {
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
        return "register_screen";
    }
}
