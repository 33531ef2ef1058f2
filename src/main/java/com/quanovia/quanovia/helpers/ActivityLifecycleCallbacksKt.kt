/*
 * Runs a block on the last resumed activity tracked by ActivityLifecycleCallbacks, only when it is
 * a BaseFragmentActivity.
 */
package com.quanovia.quanovia.helpers

import com.quanovia.quanovia.scaffold.BaseFragmentActivity

fun runOnCurrentActivity(block : (activity: BaseFragmentActivity) -> Unit) {
    val activity = ActivityLifecycleCallbacks.instance.lastStartedActivity
    if (activity != null && activity is BaseFragmentActivity) {
        block(activity)
    }
}
