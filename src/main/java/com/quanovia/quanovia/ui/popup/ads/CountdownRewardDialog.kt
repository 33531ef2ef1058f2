/*
 * Runs a non-cancelable countdown dialog that offers subscribing, watching a video or cancelling,
 * with its length read in seconds from remote config. A RewardCountDownTimer started in
 * onActivityCreated ticks every 50 ms, writing the time left into fields, the timer text and a
 * circular progress bar. On finish it tells the listener onCountDownFinished.
 * isCountDownTimerFinished is the shared switch: buttons, dismissal and onFinish set it. onResume
 * restarts the timer only while it is false, and onDestroyView fires onFinish itself if the dialog
 * goes away with no outcome.
 */
package com.quanovia.quanovia.ui.popup.ads

import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.quanovia.quanovia.R
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.SizeUtils

import timber.log.Timber

import kotlin.math.roundToInt

class CountdownRewardDialog(private val listener: CountdownRewardDialogListener) : DialogFragment() {

    /**
     * Assigned in onActivityCreated; dismiss or onDestroyView before that point would touch an
     * uninitialized lateinit property.
     */
    private lateinit var countDownTimer: CountDownTimer

    /**
     * Once true, onResume no longer restarts the timer and onDestroyView no longer reports a
     * finish.
     */
    private var isCountDownTimerFinished = false

    /** The value filled by OnTick */
    private var millisUntilFinished: Long = 0 // filled in onTick
    /**
     * Rounded whole seconds as a string, shown in the timer text and sent by logCountDownElapsed;
     * before the first tick it still holds its initial value.
     */
    private var secondsUntilFinished = "" // filled in onTick

    interface CountdownRewardDialogListener {
        fun onGoWelrevikProButtonClick()

        fun onWatchVideo()

        fun onCancelClick()

        fun onCountDownFinished()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ad_timer, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
    }

    override fun onStart() {
        super.onStart()

        EventUtils.logEvent("countdown_reward_screen")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // fixed width of 320 dp, height wraps the content
        if (dialog != null) {
            val width = SizeUtils.dpToPx(320f)

            dialog?.window?.setLayout(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Back presses and outside touches no longer close the dialog, so it ends only through a
        // button, the timer or a dismiss call from code.
        isCancelable = false

        requireView().findViewById<TextView>(R.id.body).text = FirebaseCfg.getString("asset_explain_genral_descripiton_text")

        requireView().findViewById<TextView>(R.id.title).text = FirebaseCfg.getString("asset_ads_or_premium_choose_title")
        requireView().findViewById<TextView>(R.id.textview_watch_video).text = FirebaseCfg.getString("asset_see_ads_text")
        requireView().findViewById<TextView>(R.id.textview_watch_video_cancel).text = FirebaseCfg.getString("asset_cancel_ads_text")
        requireView().findViewById<TextView>(R.id.skip_ads_description_text).text = FirebaseCfg.getString("asset_get_reward_sub_title")
        requireView().findViewById<TextView>(R.id.text_free_welrevik_pro).text = FirebaseCfg.getString("asset_premium_text")


        val textView = requireView().findViewById<TextView>(R.id.textview_watch_video_cancel)
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        /** the timer that marks free countdown to see a video for free */
        val countDownLimitSeconds = FirebaseCfg.getString("parameter_ads_or_premium_timeout").toInt()

        // type: we need Long to pass as argument.
        val countDownLimit = countDownLimitSeconds * 1000L // param is in seconds, converted to ms

        // The limit comes from toInt on the config string, which throws NumberFormatException for
        // a non-numeric value. For example, 15 seconds gives 15000 ms stored here before any tick.
        this.millisUntilFinished = countDownLimit

        /** Set the intial time showed in the textview */
        requireView().findViewById<TextView>(R.id.textview_timer).text = countDownLimitSeconds.toString()

        val countDownInterval = 50 // interval val in ms

        countDownTimer = RewardCountDownTimer(
            countDownLimit,
            countDownInterval.toLong()
        ).start()

        // Cancelling and setting the flag come before dismissAllowingStateLoss, which repeats both
        // and also logs the dismissed event.
        requireView().findViewById<TextView>(R.id.text_free_welrevik_pro).setOnClickListener {
            Timber.d("CountDownReweardDialog: text_free_welrevik_pro was clicked")

            EventUtils.logEvent("countdown_subscribe")

            listener.onGoWelrevikProButtonClick()
            this.countDownTimer.cancel()
            isCountDownTimerFinished = true
            dismissAllowingStateLoss()
        }
        // Unlike the other two buttons, this handler does not dismiss the dialog. It only stops
        // the timer and sets the flag, so onDestroyView later reports no finish.
        requireView().findViewById<TextView>(R.id.textview_watch_video).setOnClickListener {
            listener.onWatchVideo()
            logCountDownElapsed()
            this.countDownTimer.cancel()
            isCountDownTimerFinished = true
            Timber.d("CountDownReweardDialog: textview_watch_video was clicked")

            EventUtils.logEvent("countdown_show_ad")
        }
        // Here the dialog is dismissed before the listener hears onCancelClick.
        requireView().findViewById<TextView>(R.id.textview_watch_video_cancel).setOnClickListener {
            Timber.d("CountDownReweardDialog: textview_watch_video_cancel was clicked")

            EventUtils.logEvent("countdown_show_ad_canceled")

            logCountDownElapsed()

            this.countDownTimer.cancel()
            isCountDownTimerFinished = true
            dismissAllowingStateLoss()
            listener.onCancelClick()
        }
    }

    /**
     * Every dismissal route passes here, so each one logs the dismissed event and marks the
     * countdown finished. This keeps onDestroyView from calling onFinish afterwards.
     */
    override fun dismissAllowingStateLoss() {
        Timber.d("CountDownReweardDialog: dismissAllowingStateLoss() invoked")
        EventUtils.logEvent("countdown_show_ad_dismissed")
        countDownTimer.cancel()
        isCountDownTimerFinished = true
        super.dismissAllowingStateLoss()

    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        Timber.d("CountDownReweardDialog: onDestroyView() invoked, isCountDownTimerFinished=%s", isCountDownTimerFinished)
        // If no outcome was given, for example when the host tears the dialog down mid-count,
        // onFinish is called directly so the listener still gets onCountDownFinished. It runs
        // before super, while requireView still works.
        if (!isCountDownTimerFinished) {
            countDownTimer.onFinish()
            this.countDownTimer.cancel()
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // CountDownTimer.start restarts from the full limit, so each resume begins the countdown
        // again unless an outcome was already given.
        if (!isCountDownTimerFinished) {
            this.countDownTimer.start()
        }
        Timber.d("CountDownReweardDialog: onResume() invoked, countDownTimer.start() invoked.")
    }

    /**
     * Sends secondsUntilFinished, the rounded seconds left at the latest tick, under the "seconds"
     * key.
     */
    private fun logCountDownElapsed() {
        val params = Bundle().apply {
            putString("seconds", secondsUntilFinished)
        }
        EventUtils.logEvent("countdown_elapsed", params)
    }

    inner class RewardCountDownTimer(
        var countDownLimit: Long,
        countDownInterval: Long
    ) : CountDownTimer(countDownLimit, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

            Timber.d("countDown onTick: $millisUntilFinished")

            this@CountdownRewardDialog.millisUntilFinished = millisUntilFinished

            // roundToInt rounds to the nearest whole number, with halves going up: 2500 ms gives
            // 2.5 and shows "3", while 1499 ms shows "1".
            this@CountdownRewardDialog.secondsUntilFinished =
                (millisUntilFinished / 1000.0).roundToInt().toString()

            // A missing timer view is recorded as a non-fatal Crashlytics report, and the tick
            // skips the text and progress updates.
            if (requireView().findViewById<TextView>(R.id.textview_timer) == null) {
                val crashlytics = FirebaseCrashlytics.getInstance()

                val exception = WelrevikNonFatalException("trying access textview_timer while is null.")

                crashlytics.recordException(exception)

                return
            }

            requireView().findViewById<TextView>(R.id.textview_timer).text =
                this@CountdownRewardDialog.secondsUntilFinished

            val progressbar =
                requireView().findViewById<CircularProgressBar>(R.id.circularprogressbar)
            // Progress runs from 0 to 100 as time passes: with a 10000 ms limit and 2500 ms left,
            // 1 - 0.25 gives 75.
            progressbar.progress = (1 - millisUntilFinished.toDouble() / countDownLimit).toFloat() * 100

        }

        /**
         * Reached when the timer runs out or when onDestroyView calls it directly. Setting the
         * flag first stops onResume from restarting the count.
         */
        override fun onFinish() {
            this@CountdownRewardDialog.isCountDownTimerFinished = true
            logCountDownElapsed()
            val progressbar =
                requireView().findViewById<CircularProgressBar>(R.id.circularprogressbar)
            progressbar.progress = 100f
            countDownTimer.cancel()
            listener.onCountDownFinished()
        }
    }
}
