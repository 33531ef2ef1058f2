/*
 * Shows a fixed-width countdown dialog that cannot be cancelled. Its texts and duration come from
 * remote config strings, and it reports the outcome to a MuteExpatCountdownDialogListener. The
 * countdown lives in MuteExpatCountdownViewModel. onActivityCreated starts it and observes its
 * tick and finish LiveData, which drive the number and the circular progress bar. onPause and
 * onResume pause and resume it, and dismissal or view destruction stops it. Because viewModel is
 * lateinit and set in onActivityCreated, the lifecycle overrides that use it rely on that method
 * having run first.
 */
package com.quanovia.quanovia.ui.popup.expat

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.quanovia.quanovia.R
import com.quanovia.quanovia.helpers.ifNotEmpty
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.SizeUtils
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * The listener may be null; every callback goes through ?., so nothing is called when it is null.
 */
class MuteExpatCountdownDialog(
    var listener: MuteExpatCountdownDialogListener? = null
) : DialogFragment() {

    interface MuteExpatCountdownDialogListener {
        fun onCountDownFinished()
        fun onSubscribeButtonClick()
        fun onCancelClick()
    }

    private lateinit var mView: View
    /**
     * Whole seconds remaining at the latest tick. It stays 0 until the first tick arrives, and it
     * is the value the elapsed event reports.
     */
    private var secondsUntilFinished = 0

    /**
     * Views are looked up lazily from mView, so none may be read before onCreateView has assigned
     * it.
     */
    private val titleTextView: TextView by lazy { mView.findViewById<TextView>(R.id.titleTextView) }
    private val bodyTextView: TextView by lazy { mView.findViewById<TextView>(R.id.bodyTextView) }
    private val circularProgressBar: CircularProgressBar by lazy { mView.findViewById<CircularProgressBar>(R.id.circularProgressBar) }
    private val timerTextView: TextView by lazy { mView.findViewById<TextView>(R.id.timerTextView) }
    private val subscribeButton: TextView by lazy { mView.findViewById<TextView>(R.id.subscribeButton) }
    private val cancelButton: TextView by lazy { mView.findViewById<TextView>(R.id.cancelButton) }
    private val skipDescriptionTextView: TextView by lazy { mView.findViewById<TextView>(R.id.skipDescriptionTextView) }

    private lateinit var viewModel: MuteExpatCountdownViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_mute_expat_timer, container, false)

        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
    }

    override fun onStart() {
        super.onStart()
        logEvent("countdown_reward_screen");

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.d("onActivityCreated")
        // Set fixed width
        if (dialog != null) {
            // 320 dp converted to pixels; the height wraps the content.
            val dialogWidth = SizeUtils.dpToPx(320f)
            dialog?.window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        // With this false, back presses and outside taps do not close the dialog; only the buttons
        // and dismiss calls do.
        isCancelable = false

        // The title, body and skip description keep their layout state unless their config string
        // is non-empty, in which case the text is set and the view shown.
        FirebaseCfg.getString("asset_expat_title").ifNotEmpty {
                titleTextView.text = it
                titleTextView.show()
            }

        FirebaseCfg.getString("asset_see_expat_ads_text").ifNotEmpty {
            bodyTextView.text = it
            bodyTextView.show()
        }

        FirebaseCfg.getString("asset_ads_or_premium_x_choose_text").ifNotEmpty {
            skipDescriptionTextView.text = it
            skipDescriptionTextView.show()
        }


        subscribeButton.text = FirebaseCfg.getString("asset_premium_x_text")
        cancelButton.text = FirebaseCfg.getString("asset_cancel_ads_text")
        cancelButton.paintFlags = cancelButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG


        // The timeout in seconds is stored as a string and must hold an integer, since toInt
        // throws otherwise.
        val secondsToWait: Int = FirebaseCfg.getString("parameter_stop_premium_x_timeout").toInt()
        timerTextView.text = secondsToWait.toString()

        viewModel = ViewModelProviders.of(this).get(MuteExpatCountdownViewModel::class.java)

        viewModel.onTickLiveData.observe(this, Observer {
            // Milliseconds are rounded to the nearest second, and progress is the share already
            // counted down. For example, with secondsToWait 10 and a tick of 7400 ms, 7400/1000.0
            // rounds to 7, and 1 - 7/10.0 gives 0.3, so the bar shows 30.
            secondsUntilFinished = (it / 1000.0).roundToInt()
            timerTextView.text = secondsUntilFinished.toString()
            val progress = (1 - (secondsUntilFinished / secondsToWait.toDouble())).toFloat()
            val progressPercent = progress * 100
            circularProgressBar.progress = progressPercent
            Timber.d("ExpatCountDown: Left ${it} from ${secondsToWait *1000}, progress is $progressPercent" )
        })

        viewModel.onFinishLiveData.observe(this, Observer {
            Timber.d("ExpatCountDown: Finished")
            onCountDownFinish()
        })


        // The duration is converted to milliseconds as a Long; the ViewModel builds a timer only
        // on its first start.
        viewModel.startCountDown(secondsToWait * 1000L)

        subscribeButton.setOnClickListener {
            Timber.d("user pressed subscribe button.")
            logEvent("countdown_subscribe")
            // This pauses rather than stops, so the countdown can still be resumed, for example by
            // onResume.
            viewModel.pauseCountDown()
            listener?.onSubscribeButtonClick()
        }

        cancelButton.setOnClickListener {
            Timber.d("user pressed cancel button.")
            logEvent("countdown_show_ad_canceled")
            // The timer is stopped again inside dismissAllowingStateLoss, and the elapsed event is
            // logged before the listener reacts.
            viewModel.stopCountdown()
            logCountDownElapsed()
            listener?.onCancelClick()
            dismissAllowingStateLoss()
        }



    }

    /**
     * Forces the bar to full, since the last tick may leave it short of 100; the dialog is not
     * dismissed here.
     */
    private fun onCountDownFinish() {
        circularProgressBar.progress = 100f
        logCountDownElapsed()
        listener?.onCountDownFinished()
    }

    /**
     * Both dismiss paths end here, so every dismissal logs the dismissed event and stops the
     * timer.
     */
    override fun dismissAllowingStateLoss() {
    Timber.d("dismissAllowingStateLoss()")
        logEvent("countdown_show_ad_dismissed")
        viewModel.stopCountdown()
        super.dismissAllowingStateLoss()
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        Timber.d("CountDownReweardDialog: onDestroyView() invoked, secondsUntilFinished=%s", secondsUntilFinished)
        viewModel.stopCountdown()
        super.onDestroyView()
    }

    /**
     * Runs after onActivityCreated, so viewModel is set, and resumes whatever onPause paused.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("onResume()")
        viewModel.resumeCountDown()
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause()")
        viewModel.pauseCountDown()
    }

    /**
     * Sends the seconds remaining at the last tick under the key "seconds".
     */
    private fun logCountDownElapsed(){
        logEvent("countdown_elapsed") {
            putString("seconds", secondsUntilFinished.toString())
        }
    }
}
