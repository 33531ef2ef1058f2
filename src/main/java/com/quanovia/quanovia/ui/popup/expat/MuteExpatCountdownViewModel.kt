/*
 * Keeps the countdown in a PauseableTimer that outlives the dialog's views and republishes the
 * timer's callbacks as LiveData for the dialog to observe. The timer is created only by the first
 * startCountDown, so pause, resume and stop must not be called before it.
 */
package com.quanovia.quanovia.ui.popup.expat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quanovia.quanovia.helpers.PauseableTimer
import com.quanovia.quanovia.helpers.TimerListener
import timber.log.Timber

class MuteExpatCountdownViewModel : ViewModel(), TimerListener {

    private lateinit var timer: PauseableTimer;

    val onTickLiveData = MutableLiveData<Long>()
     val onFinishLiveData = MutableLiveData<Boolean>()

    fun startCountDown(totalTimeToCount: Long){
        Timber.d("start countdown")
        // Because a ViewModel is retained, a later start reuses the existing timer and ignores the
        // new total.
        if (!this::timer.isInitialized){
            timer = PauseableTimer(totalTimeToCount, 500L, this)
        }
        timer.start()
    }

    fun pauseCountDown(){
        Timber.d("pause countdown")
        timer.pause()
    }

    fun resumeCountDown(){
        Timber.d("resume countdown")
        timer.resume()
    }

    fun stopCountdown() {
        Timber.d("stop countdown")
        timer.stopCountdown()
    }

    override fun onTick(millisUntilFinished: Long) {
        // postValue delivers on the main thread, so callbacks from any thread reach observers
        // there; values posted close together may collapse into the last one.
        onTickLiveData.postValue(millisUntilFinished)
    }

    override fun onFinish() {
        Timber.d("onFinish")
        onFinishLiveData.postValue(true)
    }

}
