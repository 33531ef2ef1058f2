/*
 * Adds extensions for view visibility, inflation and permission checks, and wraps EventUtils
 * logging.
 */
package com.quanovia.quanovia.helpers

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.quanovia.quanovia.utils.EventUtils

/**
 * GONE also removes the view's space from layout.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * The group supplies layout params; with attach false the caller must add the returned view.
 */
fun ViewGroup.inflate(resource: Int, attach: Boolean = false): View {
    return LayoutInflater.from(context).inflate(resource, this, attach)
}

fun Activity.areAllPermissionsGranted(permissions: Array<String>) : Boolean {
    permissions.forEach {
        // Stops at the first denied permission; an empty array returns true.
        if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

fun logEvent(key: String, extras: Bundle.() -> Unit) {
    // The extras lambda fills a fresh Bundle as its receiver before logging.
    EventUtils.logEvent(key, Bundle().apply(extras))
}

fun logEvent(key: String) {
    EventUtils.logEvent(key)
}

/**
 * Runs the block with the text only when it holds something; null and "" are skipped.
 */
inline fun String?.ifNotEmpty(block: (String) -> Unit) {
    if (!isNullOrEmpty()) block(this)
}
