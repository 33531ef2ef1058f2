/*
 * Shows the user's profile as a list of fields and sends edits to the server. onAttach starts the
 * profile request; mOnProfileResult keeps the result and fills ProfileSettingsAdapter through
 * UpdateProfileResults, and onViewCreated fills it again from the kept result. Tapping an editable
 * row stores it in currentlyEditing and opens a text or date dialog, whose accepted value goes to
 * editingDone; that posts the change and updates the row only after a 2xx answer. Server
 * notifications and messages go through NotificationDialogBuilder, other failures to an alert, and
 * the host activity must implement ProfileListener to handle logout.
 */
package com.quanovia.quanovia.mainscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.CallbackUtils;
import com.quanovia.quanovia.data.model.api.responses.Notification;
import com.quanovia.quanovia.data.model.api.responses.ProfileResult;
import com.quanovia.quanovia.data.model.api.responses.ServerError;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.data.network.WelrevikApi;
import com.quanovia.quanovia.databinding.FragmentProfileBinding;
import com.quanovia.quanovia.logging.WelrevikLog;
import com.quanovia.quanovia.authentication.LoginHelper;
import com.quanovia.quanovia.utils.MessagesUtils;
import com.quanovia.quanovia.utils.NotificationDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Response;

public class ProfileFragment extends Fragment {

    private static final WelrevikLog log = WelrevikLog.getLogger("ProfileFragment");
    private ListView profileSettingsList;
    private final ProfileSettingsAdapter profileSettingsAdapter = new ProfileSettingsAdapter();
    private ProfileListener mListener;
    /**
     * The row the latest tap selected; set by listItemClicked even for rows that are not editable,
     * and read by the dialogs and editingDone.
     */
    private ProfileSettingsAdapter.SettingInfo currentlyEditing;
    private WelrevikApi welrevikApi;
    /**
     * Kept so onViewCreated can show a profile that arrived before the list was set up.
     */
    private ProfileResult profileResult = null;
    /**
     * Birth dates are edited in yyyy-MM-dd form; Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private ProgressBar progressBar;
    ImageView userImage;
    private Tracker tracker;
    private TextView txtLogout;
    private FragmentProfileBinding binding;

    /**
     * The host activity implements this; onAttach fails with ClassCastException when it does not.
     */
    public interface ProfileListener {
        public void performLogOut();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        binding = FragmentProfileBinding.bind(view);
        // Exposes this fragment to the layout's data binding.
        binding.setFragment(this);

        txtLogout = binding.logoutButton;
        profileSettingsList = binding.profileSettingsList;
        progressBar = binding.progressLoading;
        userImage = binding.userImage;

        // Runs after layout, so userImage has a measured size to request the profile picture at.
        // The picture is loaded only with a Facebook access token (none while the Facebook SDK is
        // not initialised, which happens only with a Facebook app id).
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null) { // Facebook profile pic
                    Uri profileURI = Profile.getCurrentProfile().getProfilePictureUri(userImage.getWidth(), userImage.getHeight());
                    Picasso.get().load(profileURI).noPlaceholder().into(userImage);
                }
            }

        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // trackEvent checks this tracker for null before sending.
        tracker = ((App) activity.getApplication()).getTracker();

        welrevikApi = ServerAccess.getInstance().getApi();
        // The profile is requested on each attach; the answer arrives on mOnProfileResult.
        welrevikApi.getProfile().enqueue(mOnProfileResult);

        try {
            mListener = (ProfileListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once detached.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logout button listener
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Logout clicked");
                mListener.performLogOut();
            }
        });

        profileSettingsList.setAdapter(profileSettingsAdapter);
        // The request from onAttach may answer before the view exists, so the stored result is
        // shown once the list has its adapter.
        if (profileResult != null)
            UpdateProfileResults(profileResult);
        profileSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemClicked(position);
            }
        });
    }

    private void editingDone(final String newValue) {
        // The row being edited; another row may be tapped before the server answers.
        final ProfileSettingsAdapter.SettingInfo editing = currentlyEditing;
        HashMap<String, String> value = new HashMap<>();
        // Date rows are sent in the long form: a picked 1990-05-17 is sent as
        // 1990-05-17T00:00:00.000Z.
        if (currentlyEditing.isDate) {
            value.put(currentlyEditing.key, DateConvert(newValue, false));
        } else {
            value.put(currentlyEditing.key, newValue);
        }


        welrevikApi.updateProfile(value).enqueue(new Callback<WelrevikResult>() {
            @Override
            public void success(WelrevikResult l, Response<WelrevikResult> response) {
                // An answer other than 2xx is an error, with any notification in its body.
                if (!response.isSuccessful()) {
                    ServerError serverError = ServerAccess.getServerError(response);
                    // A notification in the error body takes the place of the generic update-error
                    // alert.
                    if (handleNotificationInError(serverError, null))
                        return;
                    OnMessage(R.string.profile_update_error, CallbackUtils.convertServerErrorToHttpError(serverError).getMessage());
                    return;
                }
                // Only the captured row changes, and only after the server accepted the value.
                editing.value = newValue;
                profileSettingsAdapter.notifyDataSetChanged();
                if (editing.isEmail)
                    UpdateUserEmail(newValue);
                if (l == null)
                    l = new WelrevikResult();
                // Shows any notification or message the server sent with the successful update.
                handleNotificationAndMessage(l.notification, l.message, null);
            }

            @Override
            public void failure(CallError error) {
                // No answer came, so there is no server notification to show.
                OnMessage(R.string.profile_update_error, ServerAccess.parseError(error));
            }
        });
    }

    /**
     * Saves the new address under key email in the private Welrevik preferences; apply writes to
     * disk in the background.
     */
    private void UpdateUserEmail(String value) {
        Activity activity = getActivity();
        SharedPreferences sharedPref = activity.getSharedPreferences("Welrevik", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("email", value);
        editor.apply();
    }

    private void OnMessage(int titleResource, String message) {
        // Shows nothing once the fragment is detached; a null message gives a title-only alert.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(titleResource);
            if (message != null)
                builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_button_ok, null)
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    }

    /**
     * Returns true when the error carries a notification, which is then shown with the callback
     * passed on; otherwise it runs the callback at once and returns false so the caller shows its
     * own message.
     */
    public boolean handleNotificationInError(ServerError serverError, Runnable callback) {

        if (serverError != null && serverError.notification != null) {
            handleNotificationAndMessage(serverError.notification, null, callback);
            return true;
        } else {
            if (callback != null)
                callback.run();
            return false;
        }
    }

    public void handleNotificationAndMessage(Notification notification, String message, Runnable callback) {
        // Without an activity no dialog can be shown, so the callback runs immediately and is not
        // lost.
        if (getActivity() == null) {
            if (callback != null)
                callback.run();
            return;
        }

        NotificationDialogBuilder notificationDialogBuilder = new NotificationDialogBuilder(getActivity(), callback);

        notificationDialogBuilder.showNotificationOrMessage(notification, message);
    }

    private void listItemClicked(int index) {
        currentlyEditing = profileSettingsAdapter.getItem(index);
        if (!currentlyEditing.editable)
            return;

        if (currentlyEditing.isDate)
            editDate();
        else
            editValue();
    }

    private void editValue() {
        final EditText input = new EditText(getActivity());
        input.setSingleLine(false);
        input.setText(currentlyEditing.value);
        // Email rows get the email keyboard; other rows capitalise the first letter of sentences.
        if (currentlyEditing.isEmail)
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        else
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        input.requestFocus();

        // The positive button gets no listener here; onShow replaces its click handler so a failed
        // email check keeps the dialog open instead of the default dismiss.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(currentlyEditing.name)
                .setView(input)
                .setPositiveButton(R.string.profile_dialog_button_update, null)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
        final View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the email check fails nothing is sent and the dialog stays open.
                if (currentlyEditing.isEmail && !LoginHelper.CheckEmail(input))
                    return;

                editingDone(input.getText().toString());
                dialog.dismiss();
                // Logs a Firebase event with the field's analytics name and the entered value.
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.event_profile_change_field), currentlyEditing.analyticsName);
                bundle.putString(getString(R.string.event_profile_change_value), input.getText().toString());
                FirebaseAnalytics.getInstance(App.getInstance()).logEvent(getString(R.string.event_profile_change), bundle);
            }
        };

        // Opens the soft keyboard as soon as the dialog shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons exist only once the dialog is shown, which is why the handler is set
                // here.
                Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ok.setOnClickListener(okClickListener);
            }
        });
        dialog.show();
    }

    private void editDate() {
        Calendar c = Calendar.getInstance();

        try {
            // An empty or unparsable value throws ParseException, which is logged, and the picker
            // then opens on today's date.
            c.setTime(sdf.parse(currentlyEditing.value));
        } catch (ParseException ex) {
            log.error("Dating parsing error", ex);
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(R.string.dialog_title_birth_date);
        datePickerDialog.show();
    }

    private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // Only the date fields change; the time of day stays that of now.
            c.set(year, month, day);
            // Dates later than the current moment are ignored without any message; accepted dates
            // are formatted as yyyy-MM-dd before editingDone.
            if (c.before(Calendar.getInstance())) {
                editingDone(sdf.format(c.getTime()));
            }
        }
    };

    private final Callback<ProfileResult> mOnProfileResult = new Callback<ProfileResult>() {
        @Override
        public void success(ProfileResult l, Response<ProfileResult> response) {
            // An answer other than 2xx is an error, with any notification in its body.
            if (!response.isSuccessful()) {
                onProfileFailure(ServerAccess.getServerError(response));
                return;
            }
            // Stored for onViewCreated, then shown in the list, then any notification or message
            // from the body is displayed.
            profileResult = l;
            UpdateProfileResults(l);
            handleNotificationAndMessage(l.notification, l.message, null);
        }

        @Override
        public void failure(CallError error) {
            // No ServerError exists here, so the generic unable-to-get-profile alert is shown.
            onProfileFailure(null);
        }
    };

    private void onProfileFailure(ServerError serverError) {
        // A notification in the server error is shown instead of the generic failure alert.
        if (handleNotificationInError(serverError, null))
            return;
        OnMessage(R.string.profile_failed, MessagesUtils.getUnableToGetProfile());
    }

    void UpdateProfileResults(ProfileResult info) {
        // Rebuilds the list from scratch as four rows in a fixed order; each key is the field name
        // updateProfile sends, and only birth_date is a date row.
        progressBar.setVisibility(View.GONE);
        profileSettingsAdapter.settingInfos.clear();
        profileSettingsAdapter.settingInfos.add(new ProfileSettingsAdapter.SettingInfo("first_name", "First Name", getString(R.string.event_profile_change_first_name), info.firstName, canEdit(info, "first_name"), false));
        profileSettingsAdapter.settingInfos.add(new ProfileSettingsAdapter.SettingInfo("last_name", "Last Name", getString(R.string.event_profile_change_last_name), info.lastName, canEdit(info, "last_name"), false));
        profileSettingsAdapter.settingInfos.add(new ProfileSettingsAdapter.SettingInfo("email", "Email", getString(R.string.event_profile_change_email), info.email, canEdit(info, "email"), false));
        // Birth date is shown as its first ten characters, e.g. 1990-05-17T00:00:00.000Z becomes
        // 1990-05-17.
        profileSettingsAdapter.settingInfos.add(new ProfileSettingsAdapter.SettingInfo("birth_date", "Birth Date", getString(R.string.event_profile_change_birth_date), DateConvert(info.birthDate, true), canEdit(info, "birth_date"), true));
        profileSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * A field is editable when the profile's can_edit list names it.
     */
    private static boolean canEdit(ProfileResult info, String key) {
        return info.canEdit != null && info.canEdit.contains(key);
    }

    /**
     * Null or empty gives an empty string; any other input must have at least ten characters, or
     * substring throws.
     */
    private String DateConvert(String input, boolean toSimple) {
        if (input == null || input.isEmpty())
            return "";
        if (toSimple)
            return input.substring(0, 10);
        else
            return input.substring(0, 10) + "T00:00:00.000Z";
    }

    private void trackEvent(String title) {
        // Sends a Google Analytics event in category Profile; does nothing when no tracker is set.
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder("Profile", title)
                    .build());
    }

}
