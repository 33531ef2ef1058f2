/*
 * Tracks which activity is in the foreground: onResume registers the instance with App as the
 * current screen and sets a visibility flag, onPause clears the flag, and onDestroy drops the App
 * reference only if it still points here. The same base can show a countdown dialog whose buttons
 * forward to DisplayAdManager or open PremiumActivity. Callers can ask whether that dialog is
 * attached and close it. The class also builds a share message from configured strings.
 */
package com.quanovia.quanovia.scaffold;

import androidx.fragment.app.FragmentActivity;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.billing.PremiumActivity;
import com.quanovia.quanovia.managers.DisplayAdManager;
import com.quanovia.quanovia.ui.popup.ads.CountdownRewardDialog;
import com.quanovia.quanovia.ui.system.ShareViaOtherAppKt;
import com.quanovia.quanovia.utils.FirebaseCfg;

/**
 * Base for activities that report themselves to App as the current screen while resumed and clear
 * that reference when destroyed. It can also show the countdown dialog that comes before an ad.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * True only between onResume and onPause; callers read it through isScreenVisible.
     */
    private boolean screenVisible;
    private CountdownRewardDialog countdownRewardDialog;

    public abstract String getScreenName();

    @Override
    protected void onResume() {
        super.onResume();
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
     * The check comes before clearing because a newer activity is resumed before this one is
     * destroyed, and it must keep its place as the current screen.
     */
    private void clearReference() {
        if (this.equals(App.getInstance().getCurrentScreen()))
            App.getInstance().setCurrentScreen(null);
    }

    public boolean isScreenVisible() {
        return screenVisible;
    }

    public void showCountdownRewardDialog() {
        countdownRewardDialog = new CountdownRewardDialog(new CountdownRewardDialog.CountdownRewardDialogListener() {
            @Override
            public void onCancelClick() {
                DisplayAdManager.getInstance().userCanceledCountdownDialog();
            }

            @Override
            public void onGoWelrevikProButtonClick() {
                // Skipped when this activity already is PremiumActivity, so the dialog never
                // stacks a second copy of it on top of itself.
                if (!(BaseFragmentActivity.this instanceof PremiumActivity)) {
                    PremiumActivity.startFromCountDownDialog(BaseFragmentActivity.this);
                }
            }

            @Override
            public void onWatchVideo() {
                // The dialog stays open on this button; the manager closes it as the video starts.
                DisplayAdManager.getInstance().countdownFinished();
            }

            @Override
            public void onCountDownFinished() {
                DisplayAdManager.getInstance().countdownFinished();
            }
        });
        countdownRewardDialog.show(getSupportFragmentManager(), "CountdownRewardDialog");
    }

    /**
     * dismissAllowingStateLoss lets the close go through even after the activity has saved its
     * state, where a plain dismiss would throw.
     */
    public void closeCountdownDialog() {
        if (isCountdownDialogOnTheScreen()) {
            countdownRewardDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The field keeps the last dialog even after it is dismissed, so isAdded is what decides
     * whether it is still shown.
     */
    public boolean isCountdownDialogOnTheScreen() {
        return (countdownRewardDialog != null && countdownRewardDialog.isAdded());
    }

    /**
     * The body is the configured body text, then a blank line, then the store page address of this
     * app.
     */
    public void onShareClick() {
        ShareViaOtherAppKt.showSystemShareViaOtherApp(getApplicationContext(), FirebaseCfg.getString("asset_share_app_chooser_title_text"),
                FirebaseCfg.getString("asset_share_app_subject_text"),
                FirebaseCfg.getString("asset_share_app_body_text") +
                        "\n\nhttps://play.google.com/store/apps/details?id=com.quanovia.quanovia");
    }
}
