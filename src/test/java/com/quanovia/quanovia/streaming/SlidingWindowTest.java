package com.quanovia.quanovia.streaming;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * B14: the older UDP audio path. SocketListener needs the native Opus decoder (libtunityopus),
 * which does not exist here and which nothing constructs; its sliding window runs without it.
 */
public class SlidingWindowTest {
    private final List<String> handed = new ArrayList<>();
    private final SlidingWindow window = new SlidingWindow(
            packet -> handed.add(packet.data == null ? packet.seqNumber + "?" : String.valueOf(packet.seqNumber)), 5);

    private void receive(int... seqNumbers) {
        for (int seq : seqNumbers) window.InsertPacket(new SlidingWindow.ParsedPacket(seq, new byte[]{1}));
    }

    @Test
    public void packetsAreHandedOnInOrderAndGapsAsLosses() {
        receive(10, 12, 11, 14);
        assertEquals(List.of("10", "11", "12"), handed);
        receive(19);                       // past the window: 13 is given up, 14 follows
        assertEquals(List.of("10", "11", "12", "13?", "14"), handed);
        receive(13);                       // too late
        receive(15, 16, 17, 18);
        assertEquals(List.of("10", "11", "12", "13?", "14", "15", "16", "17", "18", "19"), handed);
        assertEquals(10, window.getStats().getTotalPackets());
        assertEquals(1, window.getStats().getLostPackets());
        assertEquals(1, window.getStats().getOutOfWindowPackets());
    }

    @Test
    public void sequenceNumbersWrapAndBigJumpsRestartTheWindow() {
        receive(65534, 0, 65535, 1);
        assertEquals(List.of("65534", "65535", "0", "1"), handed);
        receive(3, 2000);                  // 2 missing, then a jump of ~2000: the window restarts there
        receive(2001);
        assertEquals(List.of("65534", "65535", "0", "1", "2?", "3", "2000", "2001"), handed);
        assertEquals(0, window.getStats().getOutOfWindowPackets());
    }
}
