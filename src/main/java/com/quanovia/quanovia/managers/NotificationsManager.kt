/*
 * Posts and removes one local notification under a fixed id. Its title and body come from remote
 * config, and tapping it opens LoginActivity. On Android O and later it first creates a
 * high-importance channel with vibration, lights and an alarm-usage sound, then posts on that
 * channel. Older versions set vibration and lights on the notification itself. Because show and
 * clear use the same id, a new post replaces the previous one and clear removes whatever is shown.
 */
package com.quanovia.quanovia.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.loginfragments.LoginActivity
import com.quanovia.quanovia.utils.FirebaseCfg

private const val WELREVIK_MUTE_AUDIO_CHANNEL_ID = "welrevik_mute_audio"
private const val WELREVIK_MUTE_AUDIO_CHANNEL = "welrevik mute audio channel"
/**
 * The same id is used to post and to cancel; changing it in only one place would leave
 * notifications that can't be cleared.
 */
private const val EXPAT_MUTE_NOTIFICATION_ID = 19890417

class NotificationsManager private constructor(private val applicationContext: Context) {


    fun showExpatMuteNotification() {


        // CLEAR_TOP with SINGLE_TOP reuses a running LoginActivity and closes the activities above
        // it, instead of stacking a new copy.
        val loginIntent = Intent(applicationContext, LoginActivity::class.java)
        loginIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val mNotificationManager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent rather
        // than creating more.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            loginIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val bm = BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_launcher)

        val title = FirebaseCfg.getString("asset_expat_local_notification_reward_title")
        val text = FirebaseCfg.getString("asset_expat_local_notification_reward_body_text")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Called on every show. Re-creating an existing channel leaves its sound, vibration
            // and importance unchanged, so edits to those settings reach only new installs or a
            // new channel id.
            createWelrevikMuteAudioChannel(mNotificationManager)

            val builder = Notification.Builder(applicationContext, WELREVIK_MUTE_AUDIO_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(
                    R.drawable.ic_welrevik_quick_tune
                )
                .setLargeIcon(bm)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setChannelId(WELREVIK_MUTE_AUDIO_CHANNEL_ID)
            // Posting under the same id replaces any expat notification already shown.
            mNotificationManager.notify(EXPAT_MUTE_NOTIFICATION_ID, builder.build())

        } else {

            val builder = Notification.Builder(applicationContext)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_welrevik_quick_tune)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(longArrayOf(2000, 2000))
                .setLights(Color.BLUE, 1000, 1000)
            mNotificationManager.notify(EXPAT_MUTE_NOTIFICATION_ID, builder.build())
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createWelrevikMuteAudioChannel(notificationManager: NotificationManager) {

        val importance = NotificationManager.IMPORTANCE_HIGH
        val chan = NotificationChannel(
            WELREVIK_MUTE_AUDIO_CHANNEL_ID,
            WELREVIK_MUTE_AUDIO_CHANNEL, importance
        )
        chan.lightColor = Color.BLUE
        chan.vibrationPattern = longArrayOf(2000, 2000)
        chan.enableVibration(true)

        chan.setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
        )
        chan.enableLights(true)

        // Set the notification channel for the Notification Manager.
        notificationManager.createNotificationChannel(chan)
    }

    fun clearExpatMuteNotification() {

        val mNotificationManager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Does nothing if no notification with this id is shown.
        mNotificationManager.cancel(EXPAT_MUTE_NOTIFICATION_ID)
    }

    companion object {
        @Volatile
        private var mInstance: NotificationsManager? = null

        val instance: NotificationsManager
            get() {
                if (mInstance == null) {
                    synchronized(this) {
                        if (mInstance == null) {
                            // Holds the application context, so the singleton never keeps an
                            // activity alive.
                            mInstance = NotificationsManager(App.getInstance().applicationContext)
                        }
                    }
                }
                return mInstance!!
            }
    }

}
