/*
 * Routes analytics from the app to Firebase Analytics and CleverTap through one static facade, and
 * holds the string names of events and their parameters. Each logEvent and setUserProperty
 * overload fills in defaults (no params, both services) and ends in its fullest form, which for
 * events adds the current audio session id, writes a debug log line and hands the call to each
 * chosen EventLogger. The two loggers are static and built once. FirebaseEventLogger passes calls
 * straight through, while ClevertapEventLogger turns a Bundle into a map, renames two profile keys
 * and ignores screen changes.
 */
package com.quanovia.quanovia.utils;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.logging.Log;
import com.quanovia.quanovia.managers.AudioSessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for working with events
 */
public final class EventUtils {

    /**
     * Constants starting with BUNDLE_ or PARAM_ name parameters or user properties; EVENT_
     * constants name the events sent. What is sent is the value, which can differ from the
     * constant's name.
     */
    public static final String BUNDLE_ORIGIN = "origin";
    public static final String EVENT_SESSION_TIME = "session_time";
    public static final String EVENT_FAILED_DETECTION = "failed_detection";
    public static final String EVENT_CANCELED_DETECTION = "detect_canceled";
    // Referral
    public static final String EVENT_MENU_SELECT_REFERRAL_PAGE = "menu_select_referral_page";
    public static final String EVENT_CLICK_SHARE_VIA_SOCIAL_BUTTON = "click_share_via_social_button";
    public static final String EVENT_CLICK_FRIENDS_BUTTON_REFERRAL_SCREEN = "click_friends_button_referral_screen";
    public static final String EVENT_CLICK_BUSINESS_BUTTON_REFERRAL_SCREEN = "click_business_button_referral_screen";
    public static final String EVENT_CLICK_FULL_DETAILS_REFERRAL_SCREEN = "click_full_details_referral_screen";
    public static final String EVENT_ISSUE_DESCRIPTION = "issue_description";
    public static final String PARAM_SEND_ANONYMOUS_USER_TO_SCAN_ON_SESSION_END = "param_send_anonymous_user_to_scan_on_session_end";
    public static final String EVENT_NOT_SUPPORTED_AREA_SCREEN = "not_supported_area_screen";
    public static final String EVENT_WELCOME_OPTION = "welcome_option";
    public static final String EVENT_FIRST_USE = "first_use";
    public static final String EVENT_SYNC_START = "sync_start";
    public static final String EVENT_SYNC_RECONNECT = "sync_reconnect";
    public static final String EVENT_SCAN_START = "scan_start";
    public static final String EVENT_SCAN_UPLOADED = "scan_uploaded";
    public static final String EVENT_SELECT_CHANNEL = "select_channel";
    public static final String EVENT_USER_SELECTED_CHANNEL = "user_selected_channel";
    public static final String EVENT_UNSUPPORTED_CHANNEL = "unsupported_channel";
    /**
     * Same text as the key ClevertapEventLogger.setUserProperty renames to Identity, so a user
     * property set under this key reaches CleverTap as Identity.
     */
    public static final String BUNDLE_USER_ID = "user_id";
    public static final String BUNDLE_CHANNEL_ID = "channel_id";
    public static final String BUNDLE_SHOW_NAME = "show_name";
    public static final String BUNDLE_LANGUAGE = "language";
    public static final String BUNDLE_USER_CHANNEL = "user_channel";
    public static final String BUNDLE_USER_CHANNEL_INPUT = "user_ch_input";
    public static final String BUNDLE_CHANNEL = "channel";
    public static final String BUNDLE_REFERRER_USER_ID = "referrer_user_id";
    public static final String BUNDLE_AMOUNT = "amount";
    public static final String BUNDLE_DURATION_MINUTES = "duration";
    public static final String BUNDLE_NAME = "Name";
    /**
     * Identity and Email match the names CleverTap profiles get when setUserProperty is called
     * with user_id or email.
     */
    public static final String BUNDLE_CLEVERTAP_IDENTITY = "Identity";
    public static final String BUNDLE_CLEVERTAP_EMAIL = "Email";
    public static final String EVENT_DRAWER_OPEN = "open_menu";
    public static final String EVENT_DRAWER_CLOSE = "close_menu";
    public static final String EVENT_HELP_OPEN = "help_open";
    public static final String EVENT_FEEDBACK_DIALOG = "feedback_dialog";
    public static final String EVENT_THANKS_FOR_FEEDBACK = "thanks_for_feedback";
    public static final String EVENT_SHORT_SESSION = "short_session";
    public static final String EVENT_MUTED_AUDIO_IN_PROGRESS = "audio_muted_in_progres";
    public static final String EVENT_SHORT_SESSION_FEEDBACK = "short_session_feedback";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_WRONG_LANGUAGE = "short_session_feedback_click_wrong_language";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_WRONG_CHANNEL = "short_session_feedback_click_wrong_channel";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_CHOPPY_AUDIO = "short_session_feedback_click_choppy_audio";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_LOW_VOLUME = "short_session_feedback_click_low_volume";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_NO_AUDIO = "short_session_feedback_click_no_audio";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_OUT_OF_SYNC = "short_session_feedback_click_audio_out_of_sync";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_OTHER = "short_session_feedback_click_other";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CLICK_BACK = "short_session_feedback_click_back";
    public static final String EVENT_CHANNEL_LIST_LOADED = "channel_list_loaded";
    public static final String EVENT_KEEP_LISTENING = "keep_listening";
    public static final String EVENT_CHANNEL_SELECTED = "channel_selected";
    public static final String EVENT_CLICK_STOP_AUDIO = "click_stop_audio";
    /**
     * The sent name is click_done_edit_logo_detector, not text derived from the constant's name.
     */
    public static final String EVENT_USER_ENTER_LIVE_DETECTED_CORRECT_CHANNEL = "click_done_edit_logo_detector";
    public static final String EVENT_FEEDBACK_CLICK = "feedback_click";
    // Login only
    public static final String EVENT_LOGIN_ERROR = "login_error";
    public static final String EVENT_LOGIN_TYPE = "login_type";
    public static final String EVENT_FORGOT_PASSWORD_CLICK = "forgot_password_click";
    public static final String EVENT_FORGOT_PASSWORD_SENT = "forgot_password_sent";
    /**
     * Matches the key that ClevertapEventLogger.setUserProperty sends to CleverTap as Email.
     */
    public static final String BUNDLE_EMAIL = "email";
    // Sign up only
    public static final String EVENT_SIGN_UP_TYPE = "signup_type";
    public static final String EVENT_SIGN_UP = "sign_up";
    public static final String EVENT_SIGN_UP_ERROR = "signup_error";
    public static final String BUNDLE_LOGO_SCORE = "logo_score";
    public static final String BUNDLE_TV_SCORE = "tv_score";
    public static final String BUNDLE_TV_AREA_RATIO = "tv_area_ratio";
    public static final String BUNDLE_MODEL_CHANNEL = "model_channel";
    public static final String BUNDLE_FEEDBACK_SUPPORTED = "feedback_is_supported";
    public static final String BUNDLE_REASON = "reason";
    public static final String EVENT_MESSAGE = "message";
    public static final String BUNDLE_TYPE = "type";
    // Internal sync
    public static final String EVENT_SYNC_SUCCEED = "sync_succeed";
    public static final String EVENT_SYNC_FAILED = "sync_failed";
    public static final String EVENT_CANCELED_SYNC = "sync_canceled";
    public static final String BUNDLE_LANGUAGE_CHANGED = "language_changed";
    public static final String BUNDLE_LATENCY_MILLISEC = "latency_millisec";
    public static final String EVENT_PROMOTION_REFER = "promotion_refer";
    /**
     * Added by the four-argument logEvent to every event while the audio session id is non-empty,
     * so callers need not set it.
     */
    public static final String BUNDLE_SESSION_ID = "session_id";
    public static final String EVENT_QUICKTUNE_CHANNEL = "quicktune_channel";
    public static final String EVENT_QUICKTUNE_SCREEN = "quicktune_screen";
    public static final String EVENT_CHANNEL_SCREEN = "channel_screen";
    /**
     * Channel was selected from the table
     */
    public static final String EVENT_CHANNEL_SELECT_FROM_TABLE = "channel_selected_from_table";
    public static final String EVENT_CHANNEL_QUERY = "channel_query";
    public static final String EVENT_MUTE = "mute";
    public static final String EVENT_UNMUTE = "unmute";
    public static final String EVENT_SCAN_AGAIN = "scan_again";

    public static final String EVENT_LOCATION_PERMISSION_POPUP_DID_CANCEL = "location_permission_popup_did_cancel";
    public static final String EVENT_LOCATION_PERMISSION_POPUP = "location_permission_popup";
    public static final String EVENT_LOCATION_PERMISSION_DID_ALLOW = "location_permission_did_allow";
    public static final String EVENT_LOCATION_PERMISSION_DID_DENY = "location_permission_did_deny";
    public static final String EVENT_FORGOT_PASSWORD_RESPONSE = "forgot_password_response";
    public static final String EVENT_LOGOUT_CLICK = "logout_click";
    public static final String EVENT_RATE_US_ENJOY_POPUP_ACTION = "rate_us_enjoy_popup_action";
    public static final String EVENT_AUDIO_FEEDBACK_FINAL_SCREEN = "audio_feedback_final_screen";
    public static final String EVENT_RATE_US_ENJOY_POPUP_DIALOG = "rate_us_enjoy_popup_dialog";
    public static final String EVENT_RATE_US_FEEDBACK_POPUP_DIALOG = "rate_us_feedback_popup_dialog";
    public static final String EVENT_RATE_US_FEEDBACK_POPUP_ACTION = "rate_us_feedback_popup_action";
    public static final String EVENT_RATE_US_POPUP_DIALOG = "rate_us_popup_dialog";
    public static final String EVENT_RATE_US_POPUP_ACTION = "rate_us_popup_action";
    public static final String BUNDLE_STARS = "stars";
    public static final String BUNDLE_USER_RESPONSE = "user_response";
    public static final String EVENT_ASSET_WATCHLIST_POPUP_TEXT = "asset_watchlist_popup_text";
    public static final String EVENT_GEOFENCING_RADIUS_REACHED = "geofencing_radius_reached";
    public static final String EVENT_GEOFENCING_REENTER_RADIUS = "geofencing_reenter_radius";
    public static final String EVENT_CAMERA_PERMISSION_DID_DENY = "camera_permission_did_deny";
    public static final String EVENT_CAMERA_PERMISSION_DID_ALLOW = "camera_permission_did_allow";
    public static final String EVENT_GEOFENCING_STOPPED_SESSION = "geofencing_stopped_session";
    /**
     * Sent as click_wrong_channel_logo_detector.
     */
    public static final String EVENT_USER_CLICK_WRONG_CHANNEL_LIVE_DETECTED = "click_wrong_channel_logo_detector";
    public static final String EVENT_FIRST_LOCATION_PERMISSION_POPUP = "first_location_permission_popup";
    public static final String EVENT_FIRST_LOCATION_PERMISSION_DID_ALLOW = "first_location_permission_popup_did_allow";
    public static final String EVENT_FIRST_LOCATION_PERMISSION_DID_CANCEL = "first_location_permission_popup_did_cancel";
    public static final String EVENT_FIRST_SCAN_FAIL_CLICK = "first_scan_fail_click";
    /**
     * Created during static initialization of EventUtils from the application context of
     * App.getInstance(); every call in this class shares these two loggers.
     */
    private static final EventLogger sFirebaseLogger = new FirebaseEventLogger();
    private static final EventLogger sClevertapLogger = new ClevertapEventLogger();
    // Surveys
    public static final String EVENT_SURVEY = "survey";
    public static final String EVENT_SURVEY_DISPLAY_QUESTION = "survey_display_question";
    public static final String EVENT_SURVEY_ANSWER_QUESTION = "survey_answer_question";
    public static final String EVENT_SURVEY_SKIP_QUESTION = "survey_skip_question";
    public static final String EVENT_SURVEY_END = "survey_end";
    // Shortcut to feedback
    public static final String EVENT_SHORT_SESSION_FEEDBACK_NO_AUDIO = "short_session_feedback_no_audio";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_LOW_VOLUME = "short_session_feedback_low_volume";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_WRONG_LANGUAGE = "short_session_feedback_wrong_language";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_WRONG_CHANNEL = "short_session_feedback_wrong_channel";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_CHOPPY_AUDIO = "short_session_feedback_choppy_audio";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_OUT_OF_SYNC = "short_session_feedback_audio_out_of_sync";
    public static final String EVENT_SHORT_SESSION_FEEDBACK_OTHER = "short_session_feedback_other";
    public static final String EVENT_APP_INSTALLED_DEEPLINK = "app_installed_deeplink";
    public static final String EVENT_APP_OPEN = "app_open";
    /**
     * EVENT_APP_START and EVENT_APP_STOP are sent as app_resume and app_background.
     */
    public static final String EVENT_APP_START = "app_resume";
    public static final String EVENT_APP_STOP = "app_background";
    public static final String EVENT_WELCOME_SCREEN = "welcome_screen";
    public static final String EVENT_LOGIN_SCREEN = "login_screen";
    public static final String EVENT_REGISTER_SCREEN = "register_screen";
    public static final String EVENT_DETECT_SUCCESS = "detect_success";
    public static final String EVENT_DETECT_ERROR_SCREEN = "detect_error_screen";
    public static final String EVENT_DETECT_ERROR_TIPS = "detect_error_tips";
    public static final String EVENT_DETECT_ERROR_SCAN_AGAIN = "detect_error_scan_again";
    public static final String EVENT_DETECT_ERROR_AVAILABLE_CHANNELS = "detect_error_available_channels";
    public static final String EVENT_DETECT_ERROR_CANCEL = "detect_error_cancel";
    public static final String EVENT_SCAN_SCREEN = "scan_screen";
    public static final String EVENT_DETECT_SCREEN = "detect_screen";
    public static final String EVENT_TIPS_SCREEN = "tips_screen";
    /**
     * Prefix form; appending 1 yields the same text as EVENT_TIPS_SCREEN_1.
     */
    public static final String EVENT_TIPS_SCREEN_ = "tips_screen_";
    public static final String EVENT_TIPS_SCREEN_1 = "tips_screen_1";
    public static final String EVENT_TUTORIAL_QUIT = "tutorial_quit";
    public static final String EVENT_TUTORIAL_BEGIN = "tutorial_begin";
    public static final String EVENT_TUTORIAL_SCREEN = "tutorial_screen";
    /**
     * Prefix form; appending 1 yields the same text as EVENT_TUTORIAL_SCREEN_1.
     */
    public static final String EVENT_TUTORIAL_SCREEN_PREFIX = "tutorial_screen_";
    public static final String EVENT_TUTORIAL_SCREEN_1 = "tutorial_screen_1";
    public static final String EVENT_PLAYER_SCREEN = "player_screen";
    public static final String EVENT_MENU = "menu";
    public static final String EVENT_REFERRAL = "referral_screen";
    public static final String EVENT_TIPS_QUIT = "tips_quit";
    public static final String EVENT_TIPS_COMPLETE = "tips_complete";
    public static final String EVENT_TIPS_BEGIN = "tips_begin";
    public static final String EVENT_SPLASH_SCREEN = "splash_screen";
    public static final String EVENT_TRY_NOW = "try_now";

    private EventUtils() {
    // This class is not publicly instantiable;
    }

    /**
     * Reports the screen to Firebase only; the CleverTap logger is not called here, matching its
     * no-op setCurrentScreen.
     */
    public static void setCurrentScreen(String screenName) {
        // Logged at info level, unlike the debug lines of logEvent and setUserProperty.
        Log.INSTANCE.i("welrevik-event                  ", "Current screen: " + screenName);
        sFirebaseLogger.setCurrentScreen(screenName);
    }

    /**
     * Sends the event with no parameters to both Firebase and CleverTap; the session id may still
     * be attached by the four-argument overload.
     */
    public static void logEvent(String eventName) {
        logEvent(eventName, true, true);
    }

    /**
     * Delegates with null params, so the event carries only the session id, or no Bundle at all
     * when the session id is empty.
     */
    public static void logEvent(String eventName, boolean sendFirebase, boolean sendClevertap) {
        // Sends only to the services whose flag is set.
        logEvent(eventName, null, sendFirebase, sendClevertap);
    }

    /**
     * Sends to both services; see the four-argument overload for how the session id is merged into
     * params.
     */
    public static void logEvent(String eventName, Bundle params) {
        logEvent(eventName, params, true, true);
    }

    /**
     * All logEvent overloads end here; both chosen loggers receive the same Bundle with identical
     * contents.
     */
    public static void logEvent(String eventName, Bundle params, boolean sendFirebase, boolean sendClevertap) {
        String currentSession = AudioSessionManager.getInstance().getSessionId();
        // A non-empty session id is put into params, creating a Bundle when params is null; a
        // caller's Bundle is changed in place and keeps session_id afterwards. Example: params
        // {channel=5} with session abc go out as {channel=5, session_id=abc}; with an empty id,
        // params goes out unchanged, even if null.
        if (!currentSession.isEmpty()) {
            if (null == params) {
                params = new Bundle();
            }
            params.putString(BUNDLE_SESSION_ID, currentSession);
        }
        // Logged before sending, so the line shows the final Bundle with any session id, whether
        // or not either flag is set.
        Log.INSTANCE.d("welrevik-event                  ", "Event: key=" + eventName + ", params=" + params);
        if (sendFirebase) {
            sFirebaseLogger.logEvent(eventName, params);
        }
        if (sendClevertap) {
            sClevertapLogger.logEvent(eventName, params);
        }
    }

    /**
     * Sets the property in both Firebase and CleverTap, with CleverTap receiving user_id and email
     * under its own names.
     */
    public static void setUserProperty(String key, String value) {
        setUserProperty(key, value, true, true);
    }

    /**
     * Logs the key, value and both flags, then forwards the pair unchanged to each logger whose
     * flag is set; any key renaming happens inside the CleverTap logger.
     */
    public static void setUserProperty(String key, String value,
                                       boolean sendFirebase, boolean sendClevertap) {
        Log.INSTANCE.d("welrevik-event                  ",
                String.format("Set user property: %s=%s (firebase=%s, clevertap=%s)",
                        key, value, sendFirebase, sendClevertap));
        if (sendFirebase) {
            sFirebaseLogger.setUserProperty(key, value);
        }
        if (sendClevertap) {
            sClevertapLogger.setUserProperty(key, value);
        }
    }

    /**
     * Operations each analytics backend implements; EventUtils holds one instance per backend and
     * calls them according to the flags.
     */
    private interface EventLogger {
        void logEvent(String eventName);
        void logEvent(String eventName, Bundle params);
        void setUserProperty(String name, String value);
        void setCurrentScreen(String screenName);
    }

    /**
     * Passes each call to the FirebaseAnalytics instance obtained once in the constructor from the
     * application context.
     */
    private static class FirebaseEventLogger implements EventLogger{
        private final FirebaseAnalytics mFirebaseAnalytics;
        FirebaseEventLogger() {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance().getApplicationContext());
        }

        @Override
        public void logEvent(String eventName) {
            logEvent(eventName, null);
        }

        /**
         * A null Bundle is passed through as is, giving an event without parameters.
         */
        @Override
        public void logEvent(String eventName, Bundle params) {
            mFirebaseAnalytics.logEvent(eventName, params);
        }

        @Override
        public void setUserProperty(String name, String value) {
            mFirebaseAnalytics.setUserProperty(name, value);
        }

        /**
         * Reports a screen by logging a screen_view event whose screen_name parameter holds the
         * name, rather than through a separate screen call.
         */
        @Override
        public void setCurrentScreen(String screenName) {
            // A fresh Bundle per call, so no parameters carry over between screens, and no session
            // id is added since this path bypasses EventUtils.logEvent.
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            mFirebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    /**
     * Adapts calls to CleverTap's map-based API using the default CleverTapAPI instance; when the
     * stored instance is null, every push is skipped without error.
     */
    private static class ClevertapEventLogger implements EventLogger{
        private final CleverTapAPI mCleverTapApi;
        /**
         * Stores whatever getDefaultInstance returns; the null checks below cover a missing
         * instance.
         */
        ClevertapEventLogger() {
            mCleverTapApi = CleverTapAPI.getDefaultInstance(App.getInstance().getApplicationContext());
        }

        @Override
        public void logEvent(String eventName) {
            logEvent(eventName,null);
        }

        /**
         * Copies each Bundle entry, including the session id added by EventUtils, into a HashMap
         * under its original key; a null Bundle gives an empty map, and the event is still pushed
         * with no properties.
         */
        @Override
        public void logEvent(String eventName, Bundle params) {
            final HashMap<String, Object> parameters = new HashMap<>();
            if (params != null) {
                for (String key : params.keySet()) {
                    parameters.put(key, params.get(key));
                }
            }
            if (mCleverTapApi != null) {
                mCleverTapApi.pushEvent(eventName, parameters);
            }
        }

        /**
         * Pushes a one-entry profile update per call. Two names are renamed first: user_id becomes
         * Identity and email becomes Email, the BUNDLE_CLEVERTAP_ values; every other name is sent
         * as given. The match is exact and case-sensitive, so User_Id is not renamed.
         */
        @Override
        public void setUserProperty(String name, String value) {
            Map<String, Object> profileArray = new HashMap<>(1);
            if (name.equals("user_id")) {
                //set Clevertap identity field instead of user_id
                name = "Identity";
            }
            if (name.equals("email")) {
                //set Clevertap Email field instead of email
                name = "Email";
            }
            profileArray.put(name, value);
            if (mCleverTapApi != null) {
                mCleverTapApi.pushProfile(profileArray);
            }
        }

        @Override
        public void  setCurrentScreen(String screenName) {
            // screen tracking is not sent to CleverTap
        }
    }
}
