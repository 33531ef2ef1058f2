/*
 * Part of the stand-in back end: the audio CDN, over HTTPS. GET /channel/package/{channel}/{ts}
 * answers {"timestamp": ts, "data": ...}: the channel's 500 ms of audio starting at ts, as
 * Base64 of 16-bit little-endian mono PCM at 16 kHz. Each channel is a tone of its own pitch, and
 * the sound is a function of time, so packets join up seamlessly.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class AudioCdn {
    static final int SAMPLE_RATE = 16000;
    static final int PACKET_MILLIS = 500;

    private final Catalog catalog;

    AudioCdn(Catalog catalog) {
        this.catalog = catalog;
    }

    void register(Router router) {
        router.add("GET", "/channel/package/{channel}/{ts}", this::packet);
    }

    private Reply packet(Request request) {
        JsonObject channel = catalog.byId(request.path.get("channel"));
        if (channel == null) return Reply.error(404, "err_no_such_channel", "Unknown channel");
        long ts = Long.parseLong(request.path.get("ts"));
        JsonObject reply = new JsonObject();
        reply.addProperty("timestamp", ts);
        reply.addProperty("data", Base64.getEncoder().encodeToString(pcm(channel, ts)));
        return Reply.ok(reply);
    }

    /** The channel's samples from ts on; a short click every whole second marks the time. */
    static byte[] pcm(JsonObject channel, long ts) {
        double frequency = 220 * Math.pow(2, (Long.parseLong(channel.get("id").getAsString()) % 12) / 12.0);
        int samples = SAMPLE_RATE * PACKET_MILLIS / 1000;
        ByteBuffer buffer = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            long n = ts * SAMPLE_RATE / 1000 + i;
            double t = (double) n / SAMPLE_RATE;
            double value = 0.3 * Math.sin(2 * Math.PI * frequency * t);
            if (n % SAMPLE_RATE < SAMPLE_RATE / 100) value += 0.3 * Math.sin(2 * Math.PI * 1000 * t);
            buffer.putShort((short) Math.round(value * Short.MAX_VALUE));
        }
        return buffer.array();
    }
}
