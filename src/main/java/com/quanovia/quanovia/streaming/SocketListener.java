/*
 * Receives one session's audio over UDP, orders it by sequence number through SlidingWindow,
 * decodes each Opus payload to 16 kHz mono PCM and offers the samples to a queue shared with the
 * caller. run drives the whole life: it builds the window and decoder and repeats streamDownload
 * against the current host. Between attempts it sleeps 500 ms, asks for a new host assignment when
 * a reconnect is pending, and stops after five minutes without data. streamDownload sends a
 * CONNECT command with an HMAC appended, then receives datagrams with a 2 s timeout, sending ALIVE
 * at most once a second and DISCONNECT on exit. After stopping, run records gaps, loss statistics
 * and analytics events.
 */
package com.quanovia.quanovia.streaming;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.OpusDecoder;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.db.ManageEvent;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.network.SyncRepository;
import com.quanovia.quanovia.utils.AppUtils;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.Welrevik;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import retrofit2.Response;

import timber.log.Timber;

class SocketListener implements Runnable {
    /**
     * Ends both the run loop and the receive loop; volatile, so a write from another thread is
     * seen by the thread running run.
     */
    public volatile boolean stop = false;
    private int port;
    private final String channelId;
    private final String channelName;
    private final String sessionId;
    private DatagramSocket socket;
    private final BlockingQueue<short[]> queue;
    private OpusDecoder opusDecoder;

    private SlidingWindow slidingWindow;
    private int mWindowSize; //How many packets the sliding window holds
    /**
     * Each datagram starts with a 10-byte header whose bytes 8 and 9 hold the little-endian
     * sequence number; the payload follows.
     */
    private final static int RTP_HEADER_SIZE = 10;
    private final static int RTP_SEQUENCE_NUMBER_OFFSET = 8;
    /**
     * Used in syncStopEvent as milliseconds per packet: one expected packet for every 10 ms of
     * session.
     */
    private static final int PACKET_PER_MILLIS = 10;

    /**
     * Scratch buffer reused by every decode; writeBuffer queues a copy trimmed to the decoded
     * length.
     */
    private final short[] pcmDecoded = new short[4000];
    private final boolean isMuted;
    private final double latency;
    private final long tunerId;
    /**
     * Zero while data is arriving; otherwise the time the current gap began, used for the
     * five-minute limit and for gap entries in socketStats.
     */
    private long disconnectTimeStamp = 0;

    /**
     * Contains statistics data about data under current processing
     */
    private ManageEvent.StreamingStatistics streamingStatistics;
    private final SocketDisconnectListener listener;
    private String host;
    /**
     * True from the first failed receive until the next datagram arrives; reconnectStartTime is
     * taken only at that first failure, so repeated failures extend one reconnect period.
     */
    private boolean isReconnecting = false;
    private long reconnectDurationMillis = 0;
    private long reconnectStartTime;
    private long sessionStartTimeMillis = 0;

    private int keepAliveSequenceNumber = 0;
    private ArrayList<ManageEvent.TimeOutEntry> socketStats;
    private String disconnectCause;
    /**
     * Keeps run from sending a second assignment request while one is pending; both callback paths
     * clear it.
     */
    private boolean isAssignmentRequestSent = false;
    /**
     * Set only once per run, so the start event and the initial silence come with the first
     * datagram only, not after reconnects.
     */
    private boolean firstPacket;
    private final long playBackDelay;
    private AssignmentCallback assignmentCallback = new AssignmentCallback();

    public SocketListener(String sessionId, String host, boolean isMuted, double latency, String channelId, String channelName, int port, long tunerId, int windowSize, SocketDisconnectListener listener, long playBackDelay, final BlockingQueue<short[]> queue) {
        this.sessionId = sessionId;
        this.host = host;
        this.port = port;
        this.isMuted = isMuted;
        this.latency = latency;
        this.channelId = channelId;
        this.channelName = channelName;
        this.tunerId = tunerId;
        this.playBackDelay = (int) playBackDelay; //just converting, we do not expect delay to be greater then int range
        this.queue = queue;
        this.listener = listener;
        //if windowSize is undefined -> set default = 5
        mWindowSize = windowSize == 0 ? 5 : windowSize;
    }

    @Override
    public void run() {
        // Window, statistics and decoder are created on the running thread; streamingStatistics is
        // the window's own object, so loss counts made by the window appear here.
        socketStats = new ArrayList<>();
        slidingWindow = new SlidingWindow(mPacketListener, mWindowSize);
        streamingStatistics = slidingWindow.getStats();
        streamingStatistics.setSessionId(sessionId);

        opusDecoder = new OpusDecoder();
        try {
            // 16000 Hz mono; AddSilenceToQueue assumes the same rate.
            opusDecoder.createDecoder(16000, 1);
        } catch (Exception e) {
            listener.onDisconnect("Failed to open decoder");
            Timber.e("failed to open opus decoder");
            return;
        }
        firstPacket = true;

        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStart(sessionId));
        sessionStartTimeMillis = System.currentTimeMillis();
        do {
            // host is null while an assignment request is pending, which skips connecting until
            // the callback supplies a new host and port.
            if (host != null) {
                streamDownload();
            }

            if (isReconnecting) {
                Timber.d("reconnecting");
                // requestAssignment clears host, so later passes wait for the callback; a failed
                // request clears the flag and is retried on a later pass.
                if (!isAssignmentRequestSent) {
                    requestAssignment();
                }
            }
            if (!stop) {
                try {
                    // The first disconnect time is kept across passes, so the duration below
                    // measures the whole gap: a gap starting at time t stops the session at t plus
                    // 300,000 ms, however many attempts happen in between.
                    disconnectTimeStamp = disconnectTimeStamp == 0 ? System.currentTimeMillis() : disconnectTimeStamp;
                    Thread.sleep(500);

                    //  if exceeds the time limit of 5 minutes, then stop the service and disconnect the socket
                    long disconnectDuration = System.currentTimeMillis() - disconnectTimeStamp;
                    if (disconnectDuration >= 300_000) {
                        stop(StopReason.Timeout);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (!stop);
        //In case of connection witch lead to stop streaming, last connection timeout should be collected to overall statistics
        if (disconnectTimeStamp > 0) {
            long endTimeStamp = System.currentTimeMillis();
            socketStats.add(new ManageEvent.TimeOutEntry(disconnectTimeStamp, endTimeStamp - disconnectTimeStamp));
        }

        // Duration and, below, loss rate are computed before the statistics object is posted as an
        // event.
        streamingStatistics.calculateDuration();
        opusDecoder.destroyDecoder();

        if (socketStats.size() > 0)
            streamingStatistics.setTimeOutEntryList(socketStats);

        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStop(sessionId));
        streamingStatistics.calculateLossRate();
        App.getInstance().getManageEvent().addEvent(streamingStatistics);

        syncStopEvent();

        Timber.e("Lost packets " + streamingStatistics.getLostPackets() + ", total: " + streamingStatistics.getTotalPackets() + ", loss rate: " + streamingStatistics.getLossRate() + " OutOfWindow: " + streamingStatistics.getOutOfWindowPackets());

        if (!stop) {
            listener.onDisconnect(disconnectCause);
        }
    }

    enum StopReason { Timeout, AssignmentNotFound }
    /**
     * Sets the flag first so the loops end, then broadcasts a local "AudioConnectionError" intent
     * carrying a user-facing reason text.
     */
    private void stop(StopReason reason) {
        stop = true;
        String message = "";
        switch (reason) {
            case Timeout:
                message = App.getInstance().getString(R.string.message_connection_time_out);
                break;
            case AssignmentNotFound:
                message = "Welrevik is unable to reconnect, please check your internet connection and try to rescan";
                break;
        }
        Intent intent = new Intent("AudioConnectionError");
        intent.putExtra("reason", message);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    private void requestAssignment() {
        // Clearing host keeps run from reconnecting to the old address until the callback answers.
        host = null;
        isAssignmentRequestSent = true;
        Timber.d("request new assignment");
        DataManager.getSyncRepository().requestAssignment(sessionId, channelId, assignmentCallback);
    }

    public interface SocketDisconnectListener {
        void onDisconnect(String cause);
    }

    private void syncStopEvent() {
        // The expected packet count comes from wall time: a 60,000 ms session expects 6000
        // packets, and 120 lost gives 2.0 percent, sent truncated to an int; zero expected avoids
        // dividing by zero.
        long sessionDuration = System.currentTimeMillis() - sessionStartTimeMillis;
        // count expected packets according to session duration
        int totalSeqNumber = (int) (sessionDuration / PACKET_PER_MILLIS);
        double packetLossPercent = totalSeqNumber == 0 ?  0 : ((double) streamingStatistics.getLostPackets() / totalSeqNumber) * 100;
        int durationSeconds = (int) (sessionDuration / 1000);
        sendStopEvent(totalSeqNumber, packetLossPercent, durationSeconds);
    }

    private void sendStopEvent(int totalPackets, double lostPacketsPercent, int duration) {
        Bundle params = new Bundle();
        params.putString("session_id", sessionId);
        params.putInt("received_packets", streamingStatistics.getTotalPackets());
        params.putInt("total_packets", totalPackets);
        params.putInt("lost_packets", streamingStatistics.getLostPackets());
        params.putInt("lost_packets_percent", (int) lostPacketsPercent);
        params.putInt("reconnect_duration_sec", (int)(reconnectDurationMillis / 1000));
        params.putInt("duration_sec", duration);
        params.putString("channel_id", channelId);
        params.putString("channel_name", channelName);
        params.putBoolean("has_audio", isMuted);
        params.putDouble("latency", latency);
        String network = getNetworkType();
        if (network != null) {
            params.putString("network", network);
        }
        params.putString("initiator", WelrevikService.syncStopReason.toString());

        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(App.getInstance());
        // The event is logged asynchronously from either listener, so it is sent whether or not a
        // last location exists; location fields are added only for a non-null location.
        locationProviderClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        params.putFloat("accuracy", location.getAccuracy());
                        params.putDouble("altitude", location.getAltitude());
                        // Vertical accuracy needs API level 26.
                        if (Build.VERSION.SDK_INT >= 26) {
                            params.putFloat("altitude_accuracy", location.getVerticalAccuracyMeters());
                        }
                        params.putDouble("latitude", location.getLatitude());
                        params.putDouble("longitude", location.getLongitude());
                    }
                    EventUtils.logEvent("sync_stop", params);
                })
                .addOnFailureListener(e -> EventUtils.logEvent("sync_stop", params));
    }

    private void streamDownload() {
        socket = null;
        int welrevikPort;
        disconnectCause = "";
        try {
            byte[] msg = new byte[2000];
            welrevikPort = port;
            InetSocketAddress address = new InetSocketAddress(host, welrevikPort);
            socket = new DatagramSocket();
            Timber.d("Connecting to: " + host + ":" + port);
            // Connecting the datagram socket fixes the peer, so SendControlCommand can send
            // without an address and receive accepts only that peer's datagrams.
            socket.connect(address);
            SendConnectCommand();

            streamingStatistics.setStart(System.currentTimeMillis() / 1000);
            // A 2 s receive timeout throws SocketTimeoutException, which ends this attempt and
            // starts a reconnect.
            socket.setSoTimeout(2000);
            long keepAliveTimer = System.currentTimeMillis();
            while (!stop) {
                DatagramPacket dp = new DatagramPacket(msg, msg.length);
                socket.receive(dp);

                // The first datagram after a failure closes the reconnect period, adds it to
                // reconnectDurationMillis and logs it.
                if (isReconnecting) {
                    isReconnecting = false;
                    long reconnectTime = System.currentTimeMillis() - reconnectStartTime;
                    reconnectDurationMillis += reconnectTime;
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("session_id", sessionId);
                    eventBundle.putString("new_assignment", "false");
                    eventBundle.putInt("duration_sec", (int)(reconnectTime / 1000));
                    EventUtils.logEvent("sync_reconnected", eventBundle);
                }

                if (firstPacket) {
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("session_id", sessionId);
                    eventBundle.putString("channel_id", channelId);
                    eventBundle.putDouble("latency", latency);
                    EventUtils.logEvent("sync_start", eventBundle);
                    AddSilenceToQueue();
                    firstPacket = false;
                }

                parsePacket(dp);

                // Checked only after a datagram arrives, so ALIVE goes out at most once per second
                // while data flows, numbered upward across the whole session.
                if (System.currentTimeMillis() - keepAliveTimer > 1000L) {
                    keepAliveSequenceNumber += 1;
                    SendControlCommand("ALIVE " + sessionId + " " + System.currentTimeMillis() + " " + keepAliveSequenceNumber);
                    keepAliveTimer = System.currentTimeMillis();
                }

                // The first datagram after a gap records the gap's start and length; resetting to
                // zero then keeps later datagrams from adding more entries.
                if (disconnectTimeStamp > 0) {
                    long timeOutEnded = System.currentTimeMillis();
                    socketStats.add(new ManageEvent.TimeOutEntry(disconnectTimeStamp, timeOutEnded - disconnectTimeStamp));
                }
                disconnectTimeStamp = 0;
            }

        } catch (SocketException e) {
            // Socket errors and timeouts mark a reconnect, so run will request a new assignment.
            Timber.e(e, "Connection error");
            disconnectCause = "Connection error";
            beginReconnect();
        } catch (SocketTimeoutException e) {
            Timber.e(e, "Connection timeout");
            disconnectCause = "Connection timeout. ";
            beginReconnect();
        } catch (IOException e) {
            // Other IO errors do not mark a reconnect, so run retries the same host on its next
            // pass unless a reconnect is already pending.
            Timber.e(e, "IO Exception");
            disconnectCause = "IO exception. " + e.getMessage();
        } finally {
            try {
                // DISCONNECT is sent only while the socket is still connected, as
                // SendControlCommand checks; the socket is then disconnected and closed if it was
                // created.
                SendControlCommand("DISCONNECT " + sessionId);
                if (socket != null && socket.isConnected()) socket.disconnect();
                if (socket != null) socket.close();
            } catch (IOException e) {
                Timber.e(e, "Socket closing error");
            }
        }
    }

    private void beginReconnect() {
        if (!isReconnecting) {
            reconnectStartTime = System.currentTimeMillis();
            isReconnecting = true;
        }
    }


    private void SendConnectCommand() throws IOException {
        double connectTimeStampSeconds = System.currentTimeMillis() / 1000.0;
        // Session id, tuner id and the current time in seconds with a fraction, followed by a
        // space and the HMAC of that whole text.
        SendControlCommand(AppendHmac("CONNECT " + sessionId + " " + tunerId + " " + String.format("%f", connectTimeStampSeconds)));
    }

    private String AppendHmac(String s) {
        return s + " " + Welrevik.CalculateHmac(s, "HMAC_SECRET_PLACEHOLDER");
    }

    private void parsePacket(DatagramPacket dp) {
        // getData returns the shared receive buffer, which the next receive overwrites, so the
        // payload is copied out before it enters the window.
        byte[] packet = dp.getData();

        // A datagram shorter than the header is dropped without touching statistics.
        if(dp.getLength() < RTP_HEADER_SIZE) {
            Timber.d("Malformed packet, smaller than RTP_HEADER_SIZE. " + dp.getLength() + " < " + RTP_HEADER_SIZE);
            return;
        }

        int sequenceNumber = getShortLE(packet, RTP_SEQUENCE_NUMBER_OFFSET);

        SlidingWindow.ParsedPacket parsedPacket = new SlidingWindow.ParsedPacket(
                sequenceNumber,
                Arrays.copyOfRange(packet, RTP_HEADER_SIZE, dp.getLength()));
        slidingWindow.InsertPacket(parsedPacket);
    }

    /**
     * It converts 2 bytes in subArray [index, index+1] to 16 bit int
     * @param arr -> Input array
     * @param index
     */
    int getShortLE(byte[] arr, int index) {
        // The byte at index is the low byte: bytes 0x34, 0x12 give 0x1234 (4660); masking with
        // 0xFF stops sign extension of negative bytes.
        return (arr[index + 1] & 0xFF) << 8 | (arr[index] & 0xFF);
    }

    private void writeBuffer(byte[] decodedOpus) {
        try {
            // Returns the decoded sample count; a negative value signals a decoder error and
            // nothing is queued.
            int decodedSize = opusDecoder.decodePcmFrame(decodedOpus, pcmDecoded, 160, 0);
            if (decodedSize < 0) {
                Timber.e("Decode fail! decodedSize = " + decodedSize);
            } else {
                // offer never blocks, so when a bounded queue is full the frame is dropped instead
                // of stalling the receive loop.
                queue.offer(Arrays.copyOf(pcmDecoded, decodedSize));
            }
        } catch(Exception e) {
            Timber.e(e, "Decoding and queuing failed");
        }
    }

    private void AddSilenceToQueue() {
        if (playBackDelay > 0) {
            // Delay in milliseconds times 16 samples per millisecond at 16 kHz: 250 ms gives 4000
            // zero samples queued ahead of the first decoded frame.
            long pbLenSamples = (playBackDelay * 16000L) / 1000;
            if (pbLenSamples > 0 && pbLenSamples < Integer.MAX_VALUE) {
                short[] pbArr = new short[(int) pbLenSamples];
                Arrays.fill(pbArr, (short) 0);
                queue.offer(pbArr);
            } else {
                Timber.e("playback silence arr length %d is more then max value, playback delay %d ", pbLenSamples, playBackDelay);
            }
        } else {
            Timber.e("playback delay is negative! delay=%s", playBackDelay);
        }
    }

    /**
     * Called by the window from inside InsertPacket, so decoding happens on the receive thread in
     * sequence order; lost slots arrive with null data and are passed to the decoder as they are.
     */
    private final SlidingWindow.HandlePacketListener mPacketListener = new SlidingWindow.HandlePacketListener() {
        @Override
        public void HandlePacket(SlidingWindow.ParsedPacket packet) {
            byte[] data = null;
            if (packet != null) {
                data = packet.data;
            }
            writeBuffer(data);
        }
    };

    private void SendControlCommand(String command) throws IOException {
        // Commands are dropped silently when there is no open, connected socket, so the DISCONNECT
        // in streamDownload's finally does nothing after a failed connect.
        if (socket == null || socket.isClosed() || !socket.isConnected())
            return;

        byte[] bytes = command.getBytes(Charset.forName("UTF-8"));
        DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
        socket.send(dp);
    }

    public String getNetworkType() {
        // Returns only "wifi" or null; null leaves the network key out of the stop event.
        return AppUtils.getConnectedWifiName() != null ? "wifi" : null;
    }

    private class AssignmentCallback extends Callback<SyncRepository.SyncResponse> {
        @Override
        public void success(SyncRepository.SyncResponse body, Response response) {
            // Any exception while reading the assignment, such as a missing assignment or a
            // non-numeric port, ends the session with AssignmentNotFound.
            try {
                host = body.assignment.host;
                port = Integer.parseInt(body.assignment.port);
            } catch (Exception e){
                Timber.e("assignment == null -> there is no associated assignment to the session we are stopping streaming");
                SocketListener.this.stop(StopReason.AssignmentNotFound);
            }
            Timber.d("request new assignment success");
            // Cleared on success and failure alike, so run can send a fresh request if the
            // reconnect is still pending.
            isAssignmentRequestSent = false;
        }

        @Override
        public void failure(CallError error) {
            Timber.e("request new assignment failed: %s", error.getMessage());
            isAssignmentRequestSent = false;
        }
    }
}
