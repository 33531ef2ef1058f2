package com.quanovia.quanovia.streaming

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.util.Base64
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.CurrentTime
import java.util.TreeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Plays the audio packets that AudioRepository fetches from the CDN through an AudioTrack.
 *
 * A packet holds AUDIO_PACKET_MILLIS (500 ms) of audio starting at its timestamp (epoch millis of
 * the broadcast); its data is Base64 of 16-bit little-endian mono PCM at SAMPLE_RATE, so a full
 * packet is 16000 bytes. Packets may arrive out of order: they are kept sorted by timestamp.
 *
 * The audio heard at wall time T is the one stamped T + delayMillis (delayMillis is negative: the
 * session's latency plus every sync adjustment). The playback thread writes, a little ahead of
 * the wall clock, the part of the packet that covers that moment; a packet that is late is entered
 * at the right offset, and a missing one is bridged with silence, so the audio stays in sync.
 */
class AudioPlayer {

    companion object {
        private const val TAG = "welrevik-session-audio          "
        const val SAMPLE_RATE = 16000
        private const val BYTES_PER_MILLI = SAMPLE_RATE * 2 / 1000
        private const val PACKET_MILLIS = AudioRepository.AUDIO_PACKET_MILLIS
        // How far ahead of the wall clock audio is handed to the AudioTrack.
        private const val WRITE_AHEAD_MILLIS = 200L
        private const val SILENCE_CHUNK_MILLIS = 20L

        /**
         * Volume boost in percent (0 = none, 100 = twice as loud), set by the boost volume slider;
         * process-wide, so it applies to every session.
         */
        @JvmField
        var volumeValue: Int = 0
    }

    private val packets = TreeMap<Long, ByteArray>()

    @Volatile private var delayMillis = 0
    @Volatile private var muted = false
    @Volatile private var running = false
    // Set when the timeline moved (start, sync adjustment, unmute): audio already handed to the
    // track is dropped and the wall-clock mapping starts again.
    @Volatile private var resync = true

    private var track: AudioTrack? = null
    private var thread: Thread? = null
    private var collectScope: CoroutineScope? = null

    /**
     * Starts playing the packets of the flow. Subscribe before the repository starts streaming:
     * the flow has no replay, so earlier packets are lost.
     */
    fun start(packetFlow: Flow<AudioPacketResponse>, delayMillis: Int, muted: Boolean = false) {
        stop()
        Log.i(TAG, "AudioPlayer.start(delay = $delayMillis, muted = $muted)")
        this.delayMillis = delayMillis
        this.muted = muted
        resync = true
        running = true
        track = createTrack()
        collectScope = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope ->
            scope.launch { packetFlow.collect { enqueue(it) } }
        }
        thread = Thread({ playbackLoop() }, "welrevik-audio-player").also {
            it.isDaemon = true
            it.start()
        }
    }

    fun stop() {
        if (!running) return
        Log.i(TAG, "AudioPlayer.stop()")
        running = false
        collectScope?.cancel()
        collectScope = null
        // Stopping the track first releases a write that is blocked on it.
        try {
            track?.stop()
        } catch (e: IllegalStateException) {
            Log.d(TAG, "AudioTrack stop: $e")
        }
        thread?.let {
            it.interrupt()
            it.join(1000)
        }
        thread = null
        track?.release()
        track = null
        synchronized(packets) { packets.clear() }
    }

    fun mute() {
        Log.d(TAG, "AudioPlayer.mute()")
        muted = true
        synchronized(packets) { packets.clear() }
    }

    fun unmute() {
        Log.d(TAG, "AudioPlayer.unmute()")
        if (muted) {
            muted = false
            resync = true
        }
    }

    /** Moves the playback by delayMillis against the live audio; ignored while muted, as in AudioRepository. */
    fun adjustSync(delayMillis: Int) {
        if (muted) return
        Log.i(TAG, "AudioPlayer.adjustSync($delayMillis)")
        this.delayMillis += delayMillis
        resync = true
    }

    /** Decodes the packet and queues it; a packet whose time has passed is dropped. */
    fun enqueue(packet: AudioPacketResponse) {
        if (!running || muted) return
        val pcm = try {
            Base64.decode(packet.data, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Undecodable audio packet ${packet.timestamp}: $e")
            return
        }
        val playingNow = CurrentTime.inMilliseconds() + delayMillis
        if (packet.timestamp + pcm.size / BYTES_PER_MILLI <= playingNow) {
            Log.v(TAG, "Late audio packet dropped: ${packet.timestamp}")
            return
        }
        synchronized(packets) { packets[packet.timestamp] = pcm }
    }

    private fun createTrack(): AudioTrack {
        val minBuffer = AudioTrack.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        return AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(SAMPLE_RATE)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(maxOf(minBuffer, PACKET_MILLIS * BYTES_PER_MILLI))
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
    }

    private fun playbackLoop() {
        val track = track ?: return
        // Wall time at which the next byte written is heard.
        var nextWallMillis = 0L
        var paused = true
        try {
            while (running) {
                if (muted) {
                    if (!paused) {
                        track.pause()
                        track.flush()
                        paused = true
                    }
                    Thread.sleep(SILENCE_CHUNK_MILLIS)
                    continue
                }
                if (resync) {
                    resync = false
                    if (!paused) {
                        track.pause()
                        track.flush()
                    }
                    track.play()
                    paused = false
                    nextWallMillis = 0L
                }
                val now = CurrentTime.inMilliseconds()
                // On the first write, or after the track ran dry, the timeline restarts at now.
                if (nextWallMillis < now) nextWallMillis = now
                val ahead = nextWallMillis - now
                if (ahead > WRITE_AHEAD_MILLIS) {
                    Thread.sleep(ahead - WRITE_AHEAD_MILLIS)
                    continue
                }
                val chunk = takeChunk(nextWallMillis + delayMillis)
                write(track, chunk)
                nextWallMillis += chunk.size / BYTES_PER_MILLI
            }
        } catch (e: InterruptedException) {
            Log.v(TAG, "Audio player thread interrupted")
        }
    }

    /**
     * The audio that starts at the given broadcast timestamp: the rest of the packet that covers
     * it, or silence up to the next packet (at most SILENCE_CHUNK_MILLIS). Passed packets are dropped.
     */
    private fun takeChunk(timestamp: Long): ByteArray {
        synchronized(packets) {
            while (packets.isNotEmpty()) {
                val first = packets.firstEntry()!!
                val end = first.key + first.value.size / BYTES_PER_MILLI
                if (end <= timestamp) {
                    packets.pollFirstEntry()
                    continue
                }
                if (first.key <= timestamp) {
                    packets.pollFirstEntry()
                    val offset = ((timestamp - first.key) * BYTES_PER_MILLI).toInt()
                    return first.value.copyOfRange(offset, first.value.size)
                }
                val gap = minOf(first.key - timestamp, SILENCE_CHUNK_MILLIS)
                return ByteArray((gap * BYTES_PER_MILLI).toInt())
            }
        }
        return ByteArray((SILENCE_CHUNK_MILLIS * BYTES_PER_MILLI).toInt())
    }

    private fun write(track: AudioTrack, pcm: ByteArray) {
        val boost = volumeValue
        if (boost > 0) {
            val gain = 1f + boost / 100f
            var i = 0
            while (i + 1 < pcm.size) {
                val sample = (pcm[i].toInt() and 0xFF) or (pcm[i + 1].toInt() shl 8)
                val boosted = (sample * gain).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                pcm[i] = boosted.toByte()
                pcm[i + 1] = (boosted shr 8).toByte()
                i += 2
            }
        }
        var offset = 0
        while (offset < pcm.size && running && !muted && !resync) {
            val written = track.write(pcm, offset, pcm.size - offset)
            if (written <= 0) {
                Log.d(TAG, "AudioTrack write failed: $written")
                return
            }
            offset += written
        }
    }
}
