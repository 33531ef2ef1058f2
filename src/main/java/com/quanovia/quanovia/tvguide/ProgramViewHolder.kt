/*
 * Fills one channel-guide card from a program entry. createViewHolder inflates the card layout,
 * and onBind then styles the card as live or upcoming, shows or hides the image, title and season
 * marker by whether those fields are blank, and sets the texts. Time strings are parsed with one
 * fixed pattern. Live cards get elapsed progress and remaining time, and the others get the start
 * time in the device's zone.
 */
package com.quanovia.quanovia.tvguide

import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ProgramViewHolder(var view: View) :
    RecyclerView.ViewHolder(view) {

    /**
     * Never assigned in this class; as a lateinit property, reading it before a caller sets it
     * throws.
     */
    lateinit var onClickListener: View.OnClickListener
    lateinit var channelIcon: String
    lateinit var buttonText: String

    fun onBind(programData: ChannelGuideAdapterData.ProgramData, buttonText: String) {
        this.channelIcon = programData.channelIcon
        this.buttonText = buttonText
        val program = programData.program
        val isLive = programData.isLive
        when {
            isLive -> {
                view.findViewById<ConstraintLayout>(R.id.cardRootLayout)!!
                    .setBackgroundColor(Color.parseColor("#3F4D69"))
                view.findViewById<LinearLayout>(R.id.remainingTimeContainer)!!.visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.startTimeContainer)!!.visibility = View.GONE
                // The Z is quoted as a literal, so setting UTC on the next line is what makes the
                // string read as a UTC instant.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val endLong = sdf.parse(program.endTime)
                val durationLong = getDurationMillis(program.startTime, program.endTime)
                // Becomes negative once the end time has passed.
                val millisUntilFinished: Long = endLong.time - System.currentTimeMillis()
                // Elapsed minutes are the duration minus the time remaining; for example, a
                // 60-minute program with 45 minutes left gives progress 15, max 60 and a bar at
                // 25.
                val progress =
                    TimeUnit.MILLISECONDS.toMinutes(durationLong - millisUntilFinished)
                val max = TimeUnit.MILLISECONDS.toMinutes(durationLong).toFloat()

                // Elapsed minutes are shown as at least 1 so the bar is never empty
                view.findViewById<ProgressBar>(R.id.remainingTimeProgress)!!.progress =
                    ((if (progress == 0L) 1L else progress) / max * 100).toInt()

                // Shows the remaining time as hours and leftover minutes: 5,400,000 ms gives 1
                // hour and 90 − 60 = 30 minutes, shown as 1:30.
                view.findViewById<TextView>(R.id.remainingTimeText)!!.text = String.format(
                    "%01d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    )
                )
            }
            else -> {
                // Cards are recycled, so this branch must undo the background and container
                // visibility that a previous live bind may have left.
                view.findViewById<ConstraintLayout>(R.id.cardRootLayout)!!
                    .setBackgroundColor(Color.parseColor("#161B25"))
                view.findViewById<LinearLayout>(R.id.remainingTimeContainer)!!.visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.startTimeContainer)!!.visibility = View.VISIBLE
            }
        }

        // Picasso loads the image asynchronously; the else branch hides the image views so a
        // recycled card shows no earlier picture, and sets the black overlay to INVISIBLE so it
        // keeps its space.
        if (!program.episodeImage.isNullOrBlank()) {
            Picasso.get()
                .load(program.episodeImage)
                .into(view.findViewById<ImageView>(R.id.episodeImage)!!)
            view.findViewById<ImageView>(R.id.episodeImage)!!.visibility = View.VISIBLE
            view.findViewById<CardView>(R.id.episodeImageCard)!!.visibility = View.VISIBLE
            view.findViewById<View>(R.id.titleBlackView)!!.visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.episodeImage)!!.visibility = View.GONE
            view.findViewById<CardView>(R.id.episodeImageCard)!!.visibility = View.GONE
            view.findViewById<View>(R.id.titleBlackView)!!.visibility = View.INVISIBLE
        }
        val episodeTitle = view.findViewById<TextView>(R.id.episodeTitle)!!
        if (!program.episodeTitle.isNullOrBlank()) {
            episodeTitle.text = program.episodeTitle
            episodeTitle.visibility = View.VISIBLE
        } else {
            episodeTitle.visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.showName)!!.text = program.showName
        // A TextView only runs a marquee while selected, so this lets a long show name scroll if
        // the layout sets marquee ellipsizing.
        view.findViewById<TextView>(R.id.showName)!!.isSelected = true
        view.findViewById<TextView>(R.id.episodeNum)!!.text = program.episodeNum
        view.findViewById<TextView>(R.id.season)!!.text = program.season
        view.findViewById<TextView>(R.id.duration)!!.text =
            getDuration(program.startTime, program.endTime)
        view.findViewById<TextView>(R.id.description)!!.text = program.description
        view.findViewById<TextView>(R.id.startTime)!!.text =
            getFormattedStartTime(program.startTime)
        if (!program.season.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.blueCircle)!!.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.blueCircle)!!.visibility = View.GONE
        }
    }

    /**
     * Returns whole minutes, truncated: a span of 45 min 30 s yields "45 min".
     */
    private fun getDuration(startTime: String, endTime: String): String {
        val start = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(startTime).time
        val end = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(endTime).time
        return TimeUnit.MILLISECONDS.toMinutes(end - start).toString() + " min"
    }

    /**
     * Uses the same parse as getDuration but keeps milliseconds for the progress math.
     */
    private fun getDurationMillis(startTime: String, endTime: String): Long {
        val start = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(startTime).time
        val end = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(endTime).time
        return end - start
    }

    companion object {
        @LayoutRes
        private val LAYOUT_RES = R.layout.item_channel_guide

        /**
         * attachToRoot is false because RecyclerView adds the item view itself; parent is passed
         * only for layout params.
         */
        fun createViewHolder(parent: ViewGroup): ProgramViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(LAYOUT_RES, parent, false)
            return ProgramViewHolder(view)
        }
    }

    /**
     * Parses in UTC, then formats in the device's zone with a 24-hour or 12-hour pattern according
     * to the system setting; a start of T18:30:00.000Z in a UTC+2 zone shows 20:30 or 8:30 PM.
     */
    private fun getFormattedStartTime(startTime: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = sdf.parse(startTime)
        val fmt: SimpleDateFormat = if (DateFormat.is24HourFormat(App.getInstance())) {
            SimpleDateFormat("HH:mm", Locale.ENGLISH)
        } else {
            SimpleDateFormat("h:mm a", Locale.ENGLISH)
        }
        fmt.timeZone = TimeZone.getDefault()
        return fmt.format(date)
    }
}
