/*
 * Holds one shared channel guide and fills it from the server in two asynchronous steps.
 * getChannelGuideData posts the base guide to channelGuideList. Only on success does it call
 * getChannelGuideDataByTime, which requests programs from now until one day later and appends them
 * to the guide already held. If that second request fails in a flavor whose name contains "dev",
 * bundled JSON programs replace the held guide's programs instead. clearTvGuideList resets the
 * holder to null.
 */
package com.quanovia.quanovia.data.network

import androidx.lifecycle.MutableLiveData
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.quanovia.quanovia.BuildConfig
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogChannelGuideDataFetchFailure
import com.quanovia.quanovia.tvguide.ChannelGuideResponse
import com.quanovia.quanovia.tvguide.Program
import retrofit2.Response
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChannelGuideRepository private constructor(){

    companion object {
        private var singleton: ChannelGuideRepository? = null
        /**
         * Creates the instance on the first call and returns that same one afterwards. The private
         * constructor makes this the only way to get one.
         */
        fun getInstance(): ChannelGuideRepository {
            if (singleton == null) {
                singleton = ChannelGuideRepository()
            }

            return singleton!!
        }

        /**
         * A JSON array of program objects that Gson parses into a List<Program>, used only in the
         * dev-flavor failure path of getChannelGuideDataByTime.
         */
        private const val FAKE_TV_GUID_FOR_DEV_BUILDS =
            "[{\"show_name\":\"America's Newsroom\",\"show_picture_url\":\"https://cdn.tvpassport.com/image/show/1920x1080/v2/p186463_b_h8_ao.jpg\",\"start_time\":\"2024-11-13T14:00:00.000Z\",\"end_time\":\"2024-11-13T15:00:00.000Z\",\"description\":\"Bill Hemmer and Dana Perino cover current events happening around the nation and the world; guests pertinent to the news topics are interviewed and viewer emails are also answered by the anchors and guests.\",\"episode_title\":\"\",\"live\":true},{\"show_name\":\"America's Newsroom\",\"show_picture_url\":\"https://cdn.tvpassport.com/image/show/1920x1080/v2/p186463_b_h8_ao.jpg\",\"start_time\":\"2024-11-13T15:00:00.000Z\",\"end_time\":\"2024-11-13T16:00:00.000Z\",\"description\":\"Bill Hemmer and Dana Perino cover current events happening around the nation and the world; guests pertinent to the news topics are interviewed and viewer emails are also answered by the anchors and guests.\",\"episode_title\":\"\",\"live\":true}, {\"show_name\":\"Fútbol picante\",\"show_picture_url\":\"https://cdn.tvpassport.com/image/show/1920x1080/v2/p390567_b_v8_ac.jpg\",\"start_time\":\"2024-11-13T13:00:00.000Z\",\"end_time\":\"2024-11-13T14:00:00.000Z\",\"description\":\"La mesa más picante discute las últimas novedades del fútbol mexicano y analiza la actuación de los futbolistas mexicanos en el exterior.\",\"episode_title\":\"\",\"live\":false},{\"show_name\":\"SportsCenter\",\"show_picture_url\":\"https://cdn.tvpassport.com/image/show/1920x1080/v2/p186674_b_v11_ak.jpg\",\"start_time\":\"2024-11-13T14:00:00.000Z\",\"end_time\":\"2024-11-13T15:00:00.000Z\",\"description\":\"El noticiero de ESPN con la más amplia cobertura y noticias de los eventos deportivos.\",\"episode_title\":\"\",\"live\":false},{\"show_name\":\"Fútbol picante\",\"show_picture_url\":\"https://cdn.tvpassport.com/image/show/1920x1080/v2/p390567_b_v8_ac.jpg\",\"start_time\":\"2024-11-13T15:00:00.000Z\",\"end_time\":\"2024-11-13T16:00:00.000Z\",\"description\":\"La mesa más picante discute las últimas novedades del fútbol mexicano y analiza la actuación de los futbolistas mexicanos en el exterior.\",\"episode_title\":\"\",\"live\":false}]"
    }

    // LiveData hoster for the most up-todate fetched channel guide
    val channelGuideList = MutableLiveData<ChannelGuideResponse>()

    fun getChannelGuideData(channelId:String) {
        ServerAccess.getInstance().api.getChannelGuide(channelId).enqueue(object :
                Callback<ChannelGuideResponse>() {
                override fun success(
                    serverResponse: ChannelGuideResponse?,
                    response: Response<ChannelGuideResponse>?
                ) {
                    // Replaces the whole held guide with the response body, which may be null. The
                    // time-window request starts only after this, so its programs have a guide to
                    // be appended to.
                    channelGuideList.postValue(serverResponse)

                    // Get more guide data.
                    getChannelGuideDataByTime(channelId)
                }

                override fun failure(error: CallError) {
                    // Failure is only logged. The held guide keeps its previous value and no
                    // time-window request is made.
                    Log.record(LogChannelGuideDataFetchFailure("Failed to fetch channel guide data: $error"))
                }
            })
    }

    fun getChannelGuideDataByTime(channelId:String) {
        // Get today's UTC timestamp.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        // Both ends of the window use this UTC formatter with milliseconds and a literal Z, the
        // same shape as the start_time and end_time values in the dev JSON.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = Date()
        val nowUtc = sdf.format(date)
        val timeCal = Calendar.getInstance()
        timeCal.setTime(date)
        // The end is one calendar day after now, counted by Calendar in the device's default time
        // zone and then formatted in UTC like the start.
        timeCal.add(Calendar.DAY_OF_MONTH, 1)
        val tomorrowUtc = sdf.format(timeCal.time)

        ServerAccess.getInstance().api.getChannelGuideByDate(channelId, nowUtc, tomorrowUtc, 10).enqueue(object :
            Callback<List<Program>>() {
            override fun success(serverResponse: List<Program>?, response: Response<List<Program>>?) {
                Log.i("welrevik-session-guide          ", "Successfully fetched TV guide")

                // Need to add new fetched values to the current guide.
                if (serverResponse != null) {
                    // Appends to the programs of the guide already held rather than replacing
                    // them. If no guide or no program list is held, the safe calls skip the
                    // append, and the next line posts the unchanged or null value again.
                    channelGuideList.value?.channelPrograms?.addAll(serverResponse)
                    channelGuideList.postValue(channelGuideList.value)
                }
            }

            override fun failure(error: CallError) {
                // First if we are a dev build, we should load in from the fake data.
                Log.e("welrevik-session-guide          ", "Failed to fetch TV guide for the day")
                // Any flavor name containing the substring dev takes this path. Other builds only
                // log the failure and leave the held guide as it was.
                if(BuildConfig.FLAVOR.contains("dev")) {
                    Log.i("welrevik-session-guide          ", "    Dev build, using fake TV guide")

                    // TypeToken carries the generic List<Program> type, so Gson builds Program
                    // elements instead of plain maps.
                    val listType: Type = object : TypeToken<List<Program?>?>() {}.type
                    val fakePrograms: List<Program> = Gson().fromJson(
                        FAKE_TV_GUID_FOR_DEV_BUILDS,
                        listType
                    )
                    // copy keeps the held guide's other fields and swaps in the parsed programs.
                    // The cast relies on Gson building an ArrayList for a List type. With no guide
                    // held, copy is skipped and null is posted.
                    channelGuideList.postValue(channelGuideList.value?.copy(channelPrograms = fakePrograms as ArrayList<Program>))
                }
            }
        })
    }

    fun clearTvGuideList() {
        // Posting null clears the guide for observers. Later appends then find nothing to add to
        // until getChannelGuideData posts a new guide.
        channelGuideList.postValue(null)
    }
}
