/*
 * Stand-in for Instacart TrueTime with RxJava 2 (not served by any registry): a small SNTP client.
 * initializeNtp asks each given address over UDP (port 123), up to 1 + retryCount rounds, keeps
 * the answer with the shortest round trip and emits it once as {originate, receive, transmit,
 * response} times in milliseconds since 1970 (client, server, server, client) followed by the
 * SystemClock.elapsedRealtime() of the response; after that now() is the NTP time carried forward by
 * SystemClock.elapsedRealtime(). When no server answers (offline)
 * the Flowable ends with the last error. With withSharedPreferencesCache the result is also kept in
 * SharedPreferences, so a later process of the same boot is initialised without asking again.
 */
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class TrueTimeRx {
    private static final String TAG = "TrueTimeRx";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final long SECONDS_FROM_1900_TO_1970 = 2_208_988_800L;
    private static final String CACHE_FILE = "com.instacart.library.truetime";
    private static final String KEY_NTP_TIME = "ntp_time";
    private static final String KEY_ELAPSED_REALTIME = "elapsed_realtime";

    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static long ntpTimeAtSync;
    private static long elapsedRealtimeAtSync;
    private static SharedPreferences cache;

    private int connectionTimeoutMillis = 30_000;
    private int retryCount = 0;
    private boolean loggingEnabled;

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public TrueTimeRx withConnectionTimeout(int timeoutMillis) {
        connectionTimeoutMillis = timeoutMillis;
        return this;
    }

    public TrueTimeRx withRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TrueTimeRx withSharedPreferencesCache(Context context) {
        if (context != null) {
            synchronized (LOCK) {
                cache = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
            }
        }
        return this;
    }

    public TrueTimeRx withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public Flowable<long[]> initializeNtp(final List<InetAddress> addresses) {
        return Flowable.create(emitter -> {
            Exception lastError = new IOException("No NTP server address given");
            long[] best = null;
            for (int round = 0; round <= retryCount && best == null; round++) {
                for (InetAddress address : addresses) {
                    if (emitter.isCancelled()) return;
                    try {
                        long[] times = requestTime(address);
                        log("NTP answer from " + address + ": round trip " + roundTrip(times) + " ms");
                        if (best == null || roundTrip(times) < roundTrip(best)) best = times;
                    } catch (IOException e) {
                        log("NTP request to " + address + " failed: " + e);
                        lastError = e;
                    }
                }
            }
            if (best == null) {
                emitter.tryOnError(lastError);
                return;
            }
            store(best[3] + offset(best), best[4]);
            emitter.onNext(best);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            if (!initialized && cache != null && cache.contains(KEY_NTP_TIME)) {
                long elapsed = cache.getLong(KEY_ELAPSED_REALTIME, Long.MAX_VALUE);
                // A smaller elapsed realtime than at the sync means the device has restarted since.
                if (elapsed <= SystemClock.elapsedRealtime()) {
                    ntpTimeAtSync = cache.getLong(KEY_NTP_TIME, 0);
                    elapsedRealtimeAtSync = elapsed;
                    initialized = true;
                }
            }
            return initialized;
        }
    }

    public static Date now() {
        if (!isInitialized()) {
            throw new IllegalStateException("TrueTime was not initialized: initializeNtp has not succeeded");
        }
        synchronized (LOCK) {
            return new Date(ntpTimeAtSync + SystemClock.elapsedRealtime() - elapsedRealtimeAtSync);
        }
    }

    private static void store(long ntpTime, long elapsedRealtime) {
        synchronized (LOCK) {
            ntpTimeAtSync = ntpTime;
            elapsedRealtimeAtSync = elapsedRealtime;
            initialized = true;
            if (cache != null) {
                cache.edit().putLong(KEY_NTP_TIME, ntpTime).putLong(KEY_ELAPSED_REALTIME, elapsedRealtime).apply();
            }
        }
    }

    /**
     * One SNTP exchange (RFC 4330): {originate, receive, transmit, response} in ms since 1970, and
     * the elapsed realtime of the response.
     */
    private long[] requestTime(InetAddress address) throws IOException {
        byte[] buffer = new byte[NTP_PACKET_SIZE];
        // Leap indicator 0, version 3, mode 3 (client).
        buffer[0] = 0x1B;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(connectionTimeoutMillis);
            long requestElapsed = SystemClock.elapsedRealtime();
            long originate = System.currentTimeMillis();
            writeTimestamp(buffer, 40, originate);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(new byte[NTP_PACKET_SIZE], NTP_PACKET_SIZE);
            socket.receive(response);
            long responseElapsed = SystemClock.elapsedRealtime();
            long responseTime = originate + responseElapsed - requestElapsed;
            byte[] answer = response.getData();
            int mode = answer[0] & 0x7;
            int stratum = answer[1] & 0xff;
            if ((mode != 4 && mode != 5) || stratum < 1 || stratum > 15) {
                throw new IOException("Unusable NTP answer: mode " + mode + ", stratum " + stratum);
            }
            if (readTimestamp(answer, 24) != readTimestamp(buffer, 40)) {
                throw new IOException("NTP answer does not match the request");
            }
            return new long[]{originate, readTimestamp(answer, 32), readTimestamp(answer, 40), responseTime,
                    responseElapsed};
        }
    }

    private static long offset(long[] times) {
        return ((times[1] - times[0]) + (times[2] - times[3])) / 2;
    }

    private static long roundTrip(long[] times) {
        return (times[3] - times[0]) - (times[2] - times[1]);
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        return (seconds - SECONDS_FROM_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_FROM_1900_TO_1970;
        long fraction = ((millis % 1000) << 32) / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    private void log(String message) {
        if (loggingEnabled) Log.d(TAG, message);
    }
}
