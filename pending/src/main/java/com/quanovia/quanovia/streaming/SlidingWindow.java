package com.quanovia.quanovia.streaming;

import com.quanovia.quanovia.data.db.ManageEvent;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Reorders packets by 16-bit sequence number before handing them to the listener in order. Slot i
 * always stands for sequence windowStart + i (mod 65536); empty slots are null and become loss
 * reports when they reach the head.
 */
public class SlidingWindow {
    private final ArrayList<ParsedPacket> packets = new ArrayList<>();
    private int windowStart = 0;

    /**
     * Contains statistics data about data under current processing
     */
    private final ManageEvent.StreamingStatistics streamingStatistics = new ManageEvent.StreamingStatistics();

    private final int mWindowSize;
    private final HandlePacketListener listener;

    /**
     * Called once per sequence number in order; data is null for a packet that never arrived.
     */
    interface HandlePacketListener {
        void HandlePacket(ParsedPacket packet);
    }

    static class ParsedPacket {
        final int seqNumber;
        final byte[] data;

        public ParsedPacket(int seqNumber, byte[] data) {
            this.seqNumber = seqNumber;
            this.data = data;
        }
    }

    public ManageEvent.StreamingStatistics getStats() {
        return streamingStatistics;
    }

    /**
     * The list is pre-filled with windowSize nulls and every removal is paired with an add, so its
     * size never changes. A windowSize of 0 leaves it empty and later get(0) calls throw.
     */
    public SlidingWindow(HandlePacketListener listener, int windowSize) {
        mWindowSize = windowSize;
        for (int i = 0; i < mWindowSize; i++) {
            packets.add(null);
        }
        this.listener = listener;
    }

    public void InsertPacket(ParsedPacket newPacket) {
        // The first packet ever seen fixes the start of the window, so it lands in slot 0.
        if (streamingStatistics.getTotalPackets() == 0) {
            windowStart = newPacket.seqNumber;
        }
        streamingStatistics.setTotalPackets(streamingStatistics.getTotalPackets() + 1);
        // Wraps mod 65536: seq 3 against start 65534 gives 5, while seq 65530 against start 2
        // gives 65528.
        int windowPos = RotatedDiff(newPacket.seqNumber, windowStart);

        // Distances above 65280 (within 256 below the start) are treated as late packets that were
        // already emitted or reported lost.
        if (windowPos > 65280) {
            // Disregard packets which arrive too late
            streamingStatistics.setOutOfWindowPackets(streamingStatistics.getOutOfWindowPackets() + 1);
            return;
        } else if (windowPos < mWindowSize) {
            if (!InsertToWindow(newPacket, windowPos)) {
                Timber.e("Inserting packet tto window failed!");
            }
        } else if (windowPos >= mWindowSize) { //Packet outside of window
            // A gap over 500 flushes the whole window and restarts at this packet rather than
            // reporting each skipped number as lost.
            if (windowPos > 500) {
                Timber.d("Major window jump! windowStart = " + windowStart + " windowPos=" + windowPos + " packetSeq=" + newPacket.seqNumber);
                MajorWindowJump(newPacket);
            } else { //Packet isn't too far in the future, existing packets in window can be lost
                // Shifts just enough that the packet fits the last slot; for size 5 and position
                // 7, three head slots are emitted, empty ones as losses.
                AdvanceWindow(windowPos - mWindowSize + 1);
                InsertToWindow(newPacket, mWindowSize - 1);
            }
        }
        HandleReadyPackets();
    }

    /**
     * Drains until no packet is left, so trailing empty slots are not reported; the restart then
     * makes this packet the head.
     */
    private void MajorWindowJump(ParsedPacket newPacket) {
        //Handle and clear all existing packets in window
        while (!PacketsEmpty()) {
            HandleFirstPacket();
        }
        windowStart = newPacket.seqNumber;
        InsertToWindow(newPacket, 0);
    }

    private boolean PacketsEmpty() {
        for (ParsedPacket p : packets) {
            if (p != null) {
                return false;
            }
        }
        return true;
    }

    private void AdvanceWindow(int count) {
        for (int i = 0; i < count; i++) {
            HandleFirstPacket();
        }
    }

    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append("{ Start: ").append(windowStart).append(", packets: [");

        for (int i = 0; i < packets.size(); i++) {
            ParsedPacket p = packets.get(i);
            s.append(p != null ? p.seqNumber : "null ");
            if (i < packets.size() - 1) {
                s.append(", ");
            }
        }
        s.append("] }");
        return s.toString();
    }

    /**
     * A slot already holding the same sequence number is overwritten, so duplicates are delivered
     * once. A different number in the slot means the slot-to-sequence mapping broke; the packet is
     * dropped and false returned.
     */
    private boolean InsertToWindow(ParsedPacket newPacket, int windowPos) {
        ParsedPacket existingPacket = packets.get(windowPos);

        if (existingPacket != null && existingPacket.seqNumber != newPacket.seqNumber) {
            Timber.e("Internal error! window mechanism contains invalid sequence numbers." +
                    " Existing=" + existingPacket.seqNumber + " New=" + newPacket.seqNumber);
            return false;
        } else {
            packets.set(windowPos, newPacket);
        }
        return true;
    }

    /**
     * Stops at the first gap so later packets wait for the missing one until the window is pushed
     * forward.
     */
    void HandleReadyPackets() {
        //Handle all closely following packets at the head of the window
        while (!packets.isEmpty() && packets.get(0) != null) {
            HandleFirstPacket();
        }
    }

    private boolean SinglePacketAtHeadOfWindow() {
        if (packets.get(0) == null) return false;
        for (int i = 1; i < packets.size(); i++) {
            if (packets.get(i) != null) return false;
        }
        if (packets.get(0).seqNumber != windowStart) return false;
        return true;
    }

    /**
     * Removing index 0 and appending null shifts every slot down by one, keeping slot i tied to
     * windowStart + i. windowStart advances even with no listener, so the mapping holds either
     * way.
     */
    private void HandleFirstPacket() {
        ParsedPacket packet = packets.remove(0);
        packets.add(null); //keep buffer size

        if (listener != null) {
            if (packet == null) {
                streamingStatistics.setLostPackets(streamingStatistics.getLostPackets() + 1);
                packet = new ParsedPacket(windowStart, null);
            } else {
                if (windowStart != packet.seqNumber) {
                    Timber.e("Window start and sequence number mismatch! " + windowStart + ", " + packet.seqNumber);
                }
            }
            listener.HandlePacket(packet);
        }
        windowStart = RotatedIncrement(windowStart);
    }

    /**
     * Masked to 16 bits, so the result is always 0..65535 even when a is below b.
     */
    int RotatedDiff(int a, int b) {
        return (a - b) & 0xFFFF;
    }

    int RotatedIncrement(int a) {
        return (a + 1) & 0xFFFF;
    }
}
