/*
 * Opens the system share chooser for plain text, and adds a subject only when it is non-empty.
 */
@file:JvmName("ShareViaOtherAppKt")

package com.quanovia.quanovia.ui.system

import android.content.Context
import android.content.Intent

fun showSystemShareViaOtherApp(context: Context, chooserTitle: String, subject: String = "", body: String) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        setType("text/plain")

        if (subject.isNotEmpty()) {
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        putExtra(Intent.EXTRA_TEXT, body)
    }

    val shareIntent = Intent.createChooser(sendIntent, chooserTitle)

    // The new-task flag lets this start from any Context, not only from an Activity.
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // If no installed app handles the send intent, nothing is shown and no error is raised.
    if (sendIntent.resolveActivity(context.packageManager) != null) {
        context.startActivity(shareIntent)
    }
}
