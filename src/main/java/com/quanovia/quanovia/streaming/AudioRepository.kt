/*
 * Streams audio for one channel by requesting one packet per 500 ms step over Cronet and
 * publishing each decoded AudioPacketResponse on audioPacketFlow. startStreaming launches a loop
 * that turns a step counter into a packet timestamp, first fetching a burst of up to three packets
 * ahead when the burst size is positive. adjustSync, mute and unmute change the burst size and the
 * step counter that the loop reads. The loop and adjustSync hold the same mutex, so a step change
 * never lands in the middle of an iteration. Each request gets its own AudioRequestCallback, which
 * gathers the body in memory, recycles its read buffer through a small pool and decodes the JSON
 * on the IO scope before emitting it.
 */
package com.quanovia.quanovia.streaming

import android.content.Context
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.Welrevik
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import org.chromium.net.CronetEngine
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * One instance can be started again after stopStreaming, because only the scope's children are
 * cancelled and the scope itself stays alive.
 */
class AudioRepository(
    context: Context
){

    companion object {
        const val DEBUG_CACHE_STATUS = false
        const val CDN_ENDPOINT_TEMPLATE = "https://%s/channel/package"
        const val AUDIO_PACKET_MILLIS = 500
        const val MAX_BUFFERING_PACKETS = 3
    }

    /**
     * The host is filled in once here, and the two remaining %s placeholders take the channel id
     * and the timestamp per request, so channel "abc" at timestamp 1000 gives
     * ".../channel/package/abc/1000".
     */
    private val baseUrl: String = String.format(CDN_ENDPOINT_TEMPLATE, Welrevik.cdnHostName) + "/%s/%s"

    /**
     * All Cronet callbacks run on this one thread, so each callback's fields are touched by one
     * thread at a time.
     */
    private val executor: Executor = java.util.concurrent.Executors.newSingleThreadExecutor()

    private val coroutineScope: CoroutineScope

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings, and stopStreaming
     * cancels only the children.
     */
    private val coroutineSupervisorJob: CompletableJob = SupervisorJob()

    /**
     * Guards stepCount, millisUntilFurthestFuture and the burst size between the fetch loop and
     * adjustSync.
     */
    private val mutex = Mutex()

    // Pool of reusable ByteBuffers to avoid repeated allocation
    private val bufferPool = Channel<ByteBuffer>(capacity = 10)

    /**
     * There is no replay or buffer, so emit suspends until current subscribers take the packet,
     * and with no subscribers the packet is dropped.
     */
    private val _audioPacketFlow = MutableSharedFlow<AudioPacketResponse>()

    val audioPacketFlow: SharedFlow<AudioPacketResponse> = _audioPacketFlow.asSharedFlow()

    /**
     * The empty string is what stopStreaming leaves behind when no channel is active.
     */
    private var activeChannelId = AtomicReference("")

    // True while muted; no packets are fetched while muted.
    private var isMuted = AtomicBoolean(false)

    // Steps incremented with chunks of 0.5 seconds between them
    private var stepCount = AtomicLong(0)

    // Offset in millis that decides how many packets to buffer ahead on the next loop
    private var millisUntilFurthestFuture = AtomicInteger(0)

    /**
     * The burst size for the next loop pass. Zero or negative means no burst, because repeat with
     * such a count does nothing. The loop resets it to 0 after each burst.
     */
    private val numberOfPacketsToBufferOnNextLoop = AtomicInteger(0)

    /**
     * Counts packets fetched in bursts since the last adjustSync or stopStreaming, so adjustSync
     * can pull the step back by that many.
     */
    private val numberOfPacketsCurrentlyBuffered = AtomicInteger(0)

    /**
     * When this is null, fetchAudioPackage only logs and no request is made.
     */
    private var cronetEngine: CronetEngine? = CronetEngine.Builder(context)
        .enableQuic(true)
        .build()

    init {
        coroutineScope = CoroutineScope(Dispatchers.IO + coroutineSupervisorJob)
    }

    /**
     * Stays true after stopStreaming, since that cancels only the children and not the supervisor
     * job.
     */
    val isActive: Boolean
        get() {
            return coroutineScope.isActive
        }

    /**
     * startTime is the packet timestamp in ms for step 0. With delayMillis 0 the offset becomes
     * -2000, so the burst is min(-2000/500, 3) = -4 and no packets are fetched ahead.
     */
    fun startStreaming(channelId: String, startTime: Long, delayMillis: Int = 0) {
        Log.i("welrevik-session-audio          ",
            "Audio repository start streaming channel $channelId from")
        activeChannelId.set(channelId)
        // set the initial furthest future to 2 seconds (plus the delay) in the past
        this.millisUntilFurthestFuture.set(-delayMillis - 2000)
        Log.d("welrevik-session-audio          ",
            "Millis to reach furthest future: ${this.millisUntilFurthestFuture.get()}")

        // this method will use the variable millisUntilFurthestFuture,
        // which we just set above
        calculateAndRegisterNumberOfPacketsToBufferOnNextLoop()
        Log.d("welrevik-session-audio          ",
            "Going to buffer ${numberOfPacketsToBufferOnNextLoop.get()} packets")

        // Each pass handles one step 500 ms apart: step 0 fetches startTime, step 1 fetches
        // startTime+500, and so on, after any burst has advanced the step first.
        coroutineScope.launch {
            try {
                while (isActive) {
                    // Use mutex so that adjustSync does not update the step count
                    // while this loop is using it.
                    mutex.withLock {
                        if (!isMuted.get()) {
                            val numberToBuffer = numberOfPacketsToBufferOnNextLoop.get()
                            repeat(numberToBuffer) {
                                // For example, startTime 1000 at step 3 gives timestamp 2500.
                                val elementTimeStamp = startTime + stepCount.get() * 500
                                Log.v("welrevik-session-audio          ", "BUFFERING: #${stepCount.get()}")
                                launch { fetchAudioPackage(elementTimeStamp) }
                                numberOfPacketsCurrentlyBuffered.incrementAndGet()
                                // Spaces the burst requests 10 ms apart. Because the lock is still
                                // held, a pending adjustSync waits until the whole burst is done.
                                delay(10)
                                stepCount.incrementAndGet()
                            }
                            // Reset so that the following loops fetch a single packet
                            // and wait a full 500 ms in between.
                            numberOfPacketsToBufferOnNextLoop.set(0)

                            val timestamp = startTime + stepCount.get() * 500
                            Log.v(
                                "welrevik-session-audio          ",
                                "Fetching: #${stepCount.get()}    CurBufd: ${numberOfPacketsCurrentlyBuffered.get()}",
                            )
                            launch { fetchAudioPackage(timestamp) }
                        }
                        // The step advances even while muted, so unmuting resumes at the current
                        // position in time instead of where muting began.
                        stepCount.incrementAndGet()
                        Log.v("welrevik-session-audio          ", "Set next step: #${stepCount.get()}")
                    }
                    // The delay sits outside the lock so adjustSync can run between passes.
                    // Cancellation surfaces here as an exception.
                    delay(500)
                }
            } catch (e: CancellationException) {
                // Cancellation from stopStreaming ends the loop with only this log.
                Log.v("welrevik-session-audio          ","Coroutine was cancelled: fetch audio package loop")
            }
        }
    }

    fun stopStreaming() {
        // Cancels the fetch loop, any pending emits and any queued adjustSync. Cronet requests
        // already started keep running, and their results can still be emitted through the
        // still-active scope.
        coroutineSupervisorJob.cancelChildren()
        activeChannelId.set("")
        // millisUntilFurthestFuture and the mute state are left as they are. startStreaming resets
        // the offset itself.
        stepCount.set(0)
        numberOfPacketsCurrentlyBuffered.set(0)
    }

    fun mute() {
        Log.d("welrevik-session-audio          ", "AudioRepository.mute()")
        // Muting cancels nothing: the loop keeps running and stepping but stops issuing requests.
        if (!isMuted.get()) {
            numberOfPacketsToBufferOnNextLoop.set(0)
            isMuted.set(true)
        }
    }
    fun unmute() {
        Log.d("welrevik-session-audio          ", "AudioRepository.unmute()")
        if (isMuted.get()) {
            // Recomputes the burst from the last offset so the stream can refill ahead. This
            // happens before the flag clears, so the loop sees the new burst on its first unmuted
            // pass.
            calculateAndRegisterNumberOfPacketsToBufferOnNextLoop()
            isMuted.set(false)
        }
    }

    fun adjustSync(delayMillis: Int) {
        Log.i("welrevik-session-audio          ","AudioRepository.adjustSync($delayMillis)")
        // Delays reported while muted are not applied to the offset or to the step.
        if (isMuted.get()) {
            // If we are muted, none of the parameters are used so skipping this call
            return
        }
        coroutineScope.launch {
            mutex.withLock {
                // Shift the furthest future by the reported delay;
                // a negative delayMillis increases it.
                millisUntilFurthestFuture.set(millisUntilFurthestFuture.get() - delayMillis)
                Log.d("welrevik-session-audio          ",
                    "Millis to reach furthest future: ${millisUntilFurthestFuture.get()}")

                // this method will use the variable millisUntilFurthestFuture,
                // which we just updated above
                calculateAndRegisterNumberOfPacketsToBufferOnNextLoop()
                Log.d("welrevik-session-audio          ",
                    "Going to buffer ${numberOfPacketsToBufferOnNextLoop.get()} packets")

                // Calculate the new step and set as current step
                // Subtract the number of currently buffered packets
                // (this number might be larger than 0 when this method is called)
                val adjustedStep =
                    stepCount.get() + (delayMillis / AUDIO_PACKET_MILLIS)
                Log.d("welrevik-session-audio          ",
                    "    adjusted step: ${adjustedStep - numberOfPacketsCurrentlyBuffered.get()}" +
                            " (${adjustedStep} - ${numberOfPacketsCurrentlyBuffered.get()} buffered)")
                // Example: step 10, delayMillis 1250 and 2 buffered give 1250/500 = 2 (truncated),
                // so adjustedStep is 12 and the new step is 10. An offset of -2000 becomes -3250,
                // so the burst is -6 and nothing is fetched ahead.
                stepCount.set(adjustedStep - numberOfPacketsCurrentlyBuffered.get())
                numberOfPacketsCurrentlyBuffered.set(0)
            }
        }
    }

    private fun calculateAndRegisterNumberOfPacketsToBufferOnNextLoop() {
        // Integer division truncates toward zero: an offset of 1700 gives 3, 2600 gives 5, which
        // is capped to 3, and -499 gives 0.
        val bufferNextFullSeconds = millisUntilFurthestFuture.get() / AUDIO_PACKET_MILLIS
        numberOfPacketsToBufferOnNextLoop.set(Math.min(bufferNextFullSeconds, MAX_BUFFERING_PACKETS))
    }

    private fun fetchAudioPackage(timestamp: Long) {
        // activeChannelId is passed as the AtomicReference itself. String.format uses its
        // toString, which prints the value it holds.
        val url = java.lang.String.format(
            baseUrl,
            activeChannelId,
            java.lang.String.valueOf(timestamp)
        )
        // Each request needs its own callback, because the callback keeps per-request buffer and
        // body state.
        val callback = AudioRequestCallback()
        val requestBuilder = cronetEngine?.newUrlRequestBuilder(url, callback , executor)

        val urlRequest = requestBuilder?.let {
            it.build()
        }

        Log.v(
            "welrevik-session-audio          ",
            "*** Fetching:    audio ts = $timestamp    (real ts = ${System.currentTimeMillis()})")
        urlRequest?.run {
            start()
        } ?: Log.d("welrevik-session-audio          ", "UrlRequest is null")
    }

    inner class AudioRequestCallback : UrlRequest.Callback() {

        /**
         * Borrowed from bufferPool in onResponseStarted and handed back on success or failure.
         */
        private var byteBuffer: ByteBuffer? = null
        /**
         * Starts at 6000 bytes and grows as needed for larger bodies.
         */
        private val responseData = ByteArrayOutputStream(6000)

        override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
            Log.v("welrevik-session-audio          ",
                "    onRedirectReceived:    newUrl = $newLocationUrl")
            request?.followRedirect()
        }

        override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
            logCacheStatus(info)


            // tryReceive does not suspend. When the pool is empty, a new 6000-byte direct buffer
            // is allocated instead.
            byteBuffer = bufferPool.tryReceive().getOrNull() ?: ByteBuffer.allocateDirect(6000)
            byteBuffer?.clear()
            request?.read(byteBuffer)
        }

        @Throws(IOException::class)
        override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, buffer: ByteBuffer?) {
            val debugMessage = "    received request response packet:    $buffer"
            Log.v("welrevik-session-audio          ",
                debugMessage)

            var buffer = buffer ?: return
            // Flips the buffer to read what Cronet wrote. Clearing it lets the same buffer be
            // reused for the next read, and Cronet keeps calling here until the body ends, then
            // calls onSucceeded.
            buffer.flip()
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            responseData.write(data) // Collect received data
            buffer.clear()
            request?.read(buffer) // Continue reading
        }

        override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
            // The full body is gathered across all reads before it is decoded as UTF-8 text.
            val fullResponse = responseData.toString("UTF-8")
            val excerptOfResponse = fullResponse.take(50)
            Log.v(
                "welrevik-session-audio          ",
                "    Got full response:    $excerptOfResponse")
            responseData.reset()

            // Return byte buffer to pool for reuse
            byteBuffer?.let { bufferPool.trySend(it) }
            byteBuffer = null  // Clear reference

            // Decoding and emitting run on the IO scope rather than the callback thread, since
            // emit may suspend while waiting for subscribers.
            coroutineScope.launch {
                try {
                    val deserializationResult = try {
                        Json.decodeFromString<AudioPacketResponse?>(fullResponse)
                    } catch (exception: Exception) {
                        val urlPostfix = info?.url?.substringAfterLast("/")
                        Log.v(
                            "welrevik-session-audio          ",
                            "        Decode failed:    $urlPostfix    $exception"
                        )
                        // A body that fails to decode yields null, so nothing is emitted for that
                        // timestamp.
                        null
                    }

                    deserializationResult?.let { audioPackageResponse ->
                        _audioPacketFlow.emit(audioPackageResponse)
                    }
                } catch (e: CancellationException) {
                    Log.v("welrevik-session-audio          ","Coroutine was cancelled: emit audio packet after good response")
                }
            }
        }

        /**
         * A failed request emits nothing, so the packet for that step is skipped.
         */
        override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, error: CronetException?) {
            Log.d("welrevik-session-audio          ",
                "    onFailed:    error = $error")

            // Return byte buffer to pool on failure
            byteBuffer?.let { bufferPool.trySend(it) }
            byteBuffer = null  // Clear reference
        }

        private fun logCacheStatus(info: UrlResponseInfo?) {
            // The constant is false, so this block does nothing unless the flag is changed.
            if(DEBUG_CACHE_STATUS) {
                info?.let { info ->
                    with(info) {
                        Log.v("welrevik-session-audio          ","    headers after request:    $allHeadersAsList")
                    }
                    if (info.wasCached()) {
                        Log.v("welrevik-session-audio          ","    Response from cache")
                    } else {
                        Log.v("welrevik-session-audio          ","    Response from network")
                    }

                    // A 304 status means the cached copy was revalidated with the server and not
                    // downloaded again.
                    if (info.httpStatusCode == 304) {
                        // Revalidation was performed, response not modified
                        Log.v("welrevik-session-audio          ","    Response not modified, used cached version")
                    }
                }
            }
        }
    }
}
