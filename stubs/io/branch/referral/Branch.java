/*
 * Stand-in for the Branch SDK (not served by any registry). Branch's link service can't be had
 * here, so a session start reports the link data that the launching URI itself carries (its query
 * parameters), with no referral lookup.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    public static void enableTestMode() {
    }

    public static void enableLogging() {
    }

    public static String getSdkVersionNumber() {
        return "stand-in";
    }

    public static String getPluginVersion() {
        return "";
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", false);
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            callback.onInitFinished(null, new BranchError(e.getMessage(), -1));
            return false;
        }
        callback.onInitFinished(params, null);
        return true;
    }
}
