/*
 * Base activity for fragment-hosting screens that records whether the screen is resumed, registers
 * itself with App as the current screen, and hosts a countdown reward dialog whose callbacks
 * report to DisplayAdManager. onResume sets the current screen and the visible flag, onPause
 * clears the flag, and onDestroy clears the current screen only if it still points at this
 * activity. Sharing and activity results both go through ShareToAppUtils, and subclasses must
 * supply a screen name.
 */
package com.quanovia.quanovia.mainscreen;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.billing.PremiumActivity;
import com.quanovia.quanovia.managers.DisplayAdManager;
import com.quanovia.quanovia.ui.popup.ads.CountdownRewardDialog;
import com.quanovia.quanovia.utils.ShareToAppUtils;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Holds the most recently shown dialog, which closeCountdownDialog and
     * isCountdownDialogOnTheScreen read; each call to showCountdownRewardDialog replaces it.
     */
    private CountdownRewardDialog countdownRewardDialog;
    /**
     * True from onResume until onPause.
     */
    private boolean screenVisible;

    public void showCountdownRewardDialog(){
        countdownRewardDialog = new CountdownRewardDialog(new CountdownRewardDialog.CountdownRewardDialogListener() {
            @Override
            public void onCancelClick() {
                DisplayAdManager.getInstance().userCanceledCountdownDialog();
            }
            @Override
            public void onGoWelrevikProButtonClick() {

                // When this screen is itself the premium activity, the button starts nothing, so
                // the premium screen never opens another copy of itself.
                if (!(BaseFragmentActivity.this instanceof PremiumActivity)){
                    PremiumActivity.startFromCountDownDialog(BaseFragmentActivity.this);
                }
            }

            @Override
            public void onWatchVideo() {

            }

            @Override
            public void onCountDownFinished() {
                DisplayAdManager.getInstance().countdownFinished();
            }
        });
        countdownRewardDialog.show(getSupportFragmentManager(),"CountdownRewardDialog");
    }

    public void closeCountdownDialog(){
        if (isCountdownDialogOnTheScreen()){
            // Dismissing while allowing state loss lets the dialog close even after the activity
            // has saved its state.
            countdownRewardDialog.dismissAllowingStateLoss();
        }
    }

    public boolean isCountdownDialogOnTheScreen(){
        // Null before the first show; isAdded stays true only while the dialog is attached to the
        // fragment manager.
        return (countdownRewardDialog != null && countdownRewardDialog.isAdded());
    }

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

    private void clearReference(){
        // If another activity has resumed and become current first, that activity stays current.
        // For example, when A opens B, B.onResume sets B, and A.onDestroy later leaves B in place.
        if (this.equals(App.getInstance().getCurrentScreen()))
            App.getInstance().setCurrentScreen(null);
    }

    public boolean isScreenVisible() {
        return screenVisible;
    }

    public abstract String getScreenName();

    public void onShareClick() {

        ShareToAppUtils.shareAppFunc(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share flow can react to the result of the activity it started.
        ShareToAppUtils.onActivityResult(requestCode, resultCode, data, this);
    }

}
