/*
 * Shows a MuteExpatCountdownDialog on a weakly held activity and forwards its subscribe, cancel
 * and countdown-finished events to MuteExpatManager. When the object is registered as a lifecycle
 * observer, ON_DESTROY runs destroy. A cancel click also runs destroy, which dismisses the dialog,
 * clears it and reports to the manager through destroyedDelegate.
 */
package com.quanovia.quanovia.managers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.quanovia.quanovia.billing.PremiumXActivity
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.ui.popup.expat.MuteExpatCountdownDialog

import java.lang.ref.WeakReference

class MuteExpatCountDownDelegateImpl(
        var weakReferenceActivity: WeakReference<BaseFragmentActivity>,
        var manager: MuteExpatManager
) : MuteExpatCountDownDelegate, LifecycleObserver {

    //DIALOGS
    private var muteExpatCountdownDialog: MuteExpatCountdownDialog? = null


    override fun showCountDownExpat() {
        // If the activity has already been collected, nothing is shown and the dialog field keeps
        // its old value.
        val ac = weakReferenceActivity.get() ?: return
        muteExpatCountdownDialog = MuteExpatCountdownDialog()
        muteExpatCountdownDialog?.listener = object : MuteExpatCountdownDialog.MuteExpatCountdownDialogListener {
            override fun onSubscribeButtonClick() {
                // Subscribing does nothing when the host is already a PremiumXActivity.
                if (ac !is PremiumXActivity) {
                    PremiumXActivity.start(ac)
                }
            }

            override fun onCancelClick() {
                manager.userCanceledCountdownDialog()
                destroy()
            }

            override fun onCountDownFinished() {
                manager.dialogCountDownFinished()
            }
        }
        muteExpatCountdownDialog?.show(ac.supportFragmentManager, null)
    }

    override fun closeCountdownExpat() {
        if (isExpatCountDownDialogOnTheScreen()) {
            // Dismissing while allowing state loss avoids an exception when the activity state has
            // already been saved.
            muteExpatCountdownDialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * This is false when the dialog is null or not added to a fragment manager.
     */
    override fun isExpatCountDownDialogOnTheScreen(): Boolean =
            muteExpatCountdownDialog?.isAdded == true


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        closeCountdownExpat()
        muteExpatCountdownDialog = null
        manager.destroyedDelegate(this)
    }
}
