package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import android.content.Context
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.internal.util.platform.PlatformLevel
import java.util.concurrent.TimeUnit

/**
 * Battery samples (level and charging) taken at most once an hour, sent in the daily report.
 */
internal class BatteryWatcherTable(database: DatabaseProvider) : FsqTable(database) {

    data class BatterySample(val timestamp: Long, val level: Int, val charging: Boolean)

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (timestamp INTEGER NOT NULL, level INTEGER NOT NULL, charging INTEGER NOT NULL)"

    /** Takes a sample unless the last one is less than an hour old. */
    fun takePeriodicBatterySample(context: Context, sdkPreferences: SdkPreferences) {
        val now = System.currentTimeMillis()
        if (now - sdkPreferences.lastBatterySampleTime < SAMPLE_INTERVAL) return
        database.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", now)
            put("level", DeviceUtils.getCurrentBatteryLevel(context))
            put("charging", if (PlatformLevel.get().isDeviceCharging(context)) 1 else 0)
        })
        sdkPreferences.lastBatterySampleTime = now
    }

    val samples: List<BatterySample>
        get() = DatabaseUtil.consumeCursor(
            readableDatabase.query(TABLE_NAME, arrayOf("timestamp", "level", "charging"), null, null, null, null, "timestamp ASC"),
            MAPPER
        )

    /** Drops the samples up to the time (included). */
    fun clearSamplesUntil(timestamp: Long) {
        database.delete(TABLE_NAME, "timestamp <= ?", arrayOf(timestamp.toString()))
    }

    companion object {
        const val TABLE_NAME = "battery_watcher"
        private val SAMPLE_INTERVAL = TimeUnit.HOURS.toMillis(1)
        private val MAPPER = object : RowMapper<BatterySample> {
            override fun map(c: android.database.Cursor) = BatterySample(
                DatabaseUtil.getLong(c, "timestamp"), DatabaseUtil.getInt(c, "level"), DatabaseUtil.getInt(c, "charging") == 1)
        }
    }
}
