/*
 * Completes a share intent once an invite link arrives. The subject is set at construction.
 * onResponse logs the share, fills the text from a remote template and starts the intent.
 * onResponseError only logs, so nothing opens.
 */
package com.quanovia.quanovia.utils

import android.app.Activity
import android.content.Intent
import com.appsflyer.CreateOneLinkHttpTask
import com.quanovia.quanovia.R
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.managers.AudioSessionManager
import timber.log.Timber

internal class OnShareLinkGenerated(val activity: Activity, val data: Intent) :
    CreateOneLinkHttpTask.ResponseListener {

    init {
        val channel = AudioSessionManager.getInstance().playingParams.channel
        if (channel != null && channel.isNotEmpty()) {
            val subject = String.format(activity.getString(R.string.share_subject_with_channel), channel)
            data.putExtra(Intent.EXTRA_SUBJECT, subject)
        } else {
            data.putExtra(Intent.EXTRA_SUBJECT, FirebaseCfg.getString("asset_share_subject_text"))
        }
    }

    override fun onResponse(link: String) {
        val text = FirebaseCfg.getString("asset_share_content_text")
        var suffix = ""
        try {
            // Keeps the piece after the first marker and before any second one. Without the
            // marker, index 1 throws, the catch logs it and the suffix stays empty.
            suffix = link.split("Pezc/".toRegex()).toTypedArray()[1].replace("\n","")
        } catch (e: Exception) {
            Timber.e(e)
        }
        logEvent("share") {
            putString("channel", data.getStringExtra("shareUsing"))
            putString("campaign", data.getStringExtra("af_campaign_name"))
            putString("af_suffix", suffix)
        }
        // Placeholders in the remote template become the link and real line breaks.
        val content = text.replace("{{share_link}}", link).replace("{{new_line}}", "\n")
        data.putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(data)
    }

    override fun onResponseError(s: String) {
        Timber.e("one link generate error$s")
    }
}
