package com.ixtaren.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.ixtaren.pilgrim.PilgrimSdk

/**
 * Sets the SDK up when the process starts: WorkManager then has the SDK's worker factory (the
 * app's own workers fall back to the default one), and the scheduled work and the activity
 * updates of an SDK started before can wake a new process. It serves no data.
 */
class PilgrimInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val context = context ?: return false
        PilgrimSdk.init(context)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
