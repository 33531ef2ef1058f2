package com.quanovia.quanovia.scaffold;

import androidx.fragment.app.FragmentActivity;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.ui.system.ShareViaOtherAppKt;
import com.quanovia.quanovia.utils.FirebaseCfg;

/**
 * Base for activities that report themselves to App as the current screen while resumed and clear
 * that reference when destroyed.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private boolean screenVisible;

    public abstract String getScreenName();

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the most recently resumed activity always wins the
        // current-screen slot.
        App.getInstance().setCurrentScreen(this);
        screenVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReference();
    }

    /**
     * Clears the shared reference only when it still points at this activity, so destroying an
     * older activity never wipes out a newer one that registered since.
     */
    private void clearReference() {
        if (this.equals(App.getInstance().getCurrentScreen()))
            App.getInstance().setCurrentScreen(null);
    }

    public void onShareClick() {
        // Uses the application context, not this activity, as the context handed to the share
        // helper.
        ShareViaOtherAppKt.showSystemShareViaOtherApp(getApplicationContext(), FirebaseCfg.getString("asset_share_app_chooser_title_text"),
                FirebaseCfg.getString("asset_share_app_subject_text"),
                FirebaseCfg.getString("asset_share_app_body_text") +
                        "\n\nhttps://play.google.com/store/apps/details?id=com.quanovia.quanovia");
    }
}
