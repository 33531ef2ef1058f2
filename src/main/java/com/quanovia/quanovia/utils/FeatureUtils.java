/*
 * Answers on/off questions about app features by reading a boolean from FirebaseCfg under a fixed
 * key for each feature. Each public check passes its own key to one private helper, which fetches
 * the value, logs whether it is on or off, and returns it. Nothing is cached, so every call reads
 * FirebaseCfg again.
 */
package com.quanovia.quanovia.utils;

import com.quanovia.quanovia.logging.Log;

public class FeatureUtils {
    /**
     * All the public checks share this path; the debug line carries the key, so each lookup can be
     * traced to the feature that asked for it.
     */
    private static boolean isFeatureEnabled(String key) {
        boolean isEnabled = FirebaseCfg.getBoolean(key);

        if(isEnabled) {
            Log.INSTANCE.d("welrevik-config-feature         ", "Feature is enabled: " + key);
        } else {
            Log.INSTANCE.d("welrevik-config-feature         ", "Feature is disabled: " + key);
        }

        return isEnabled;
    }

    public static boolean isQuickTuneEnabled() {
        return isFeatureEnabled("feature_quick_tune");
    }

    public static boolean isGeofencingEnabled() {
        return isFeatureEnabled("feature_use_geofencing");
    }

    public static boolean isPowerSaveAlertEnabled() { return isFeatureEnabled("feature_power_save_alert"); }
    public static boolean isReferralEnabled() {
        return isFeatureEnabled("feature_referral");
    }
    public static boolean isReferralOpenAccessEnabled() { return isFeatureEnabled("feature_referral_open_access"); }
    public static boolean isDeepTvEnabled() { return isFeatureEnabled("feature_deep_tv_auto"); }
    public static boolean isDeepLogoFeedbackEnabled() { return isFeatureEnabled("feature_deep_logo_feedback"); }
    public static boolean isRateUsEnabled() { return isFeatureEnabled("feature_rate_us"); }
    public static boolean isAudioFeedbackEnabled() { return isFeatureEnabled("feature_audio_feedback"); }
    public static boolean isSharePromotionEnabled() { return isFeatureEnabled("feature_share_promotion"); }
    public static boolean isLiveChatEnabled() { return isFeatureEnabled("feature_live_chat"); }
}
