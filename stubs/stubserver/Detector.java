/*
 * Part of the stand-in back end: tells which channel a scan shows. The channel names the app
 * read on screen (the frames' "userchannel" and the logos' "channel") are matched against the
 * catalogue first; otherwise the uploaded clip's mean colour (decoded with Debian's ffmpeg) is
 * compared with each channel's reference colour.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Detector {
    static final String NO_TV = "ERR_NO_TV";
    static final String NO_MATCH = "ERR_NO_MATCH";
    private static final double MAX_COLOUR_DISTANCE = 60;

    /** The outcome: candidate channels, best first, or the failure reason. */
    static class Result {
        final List<JsonObject> channels = new ArrayList<>();
        String failureReason;
    }

    private final Catalog catalog;

    Detector(Catalog catalog) {
        this.catalog = catalog;
    }

    Result detect(String framesJson, File clip) {
        Result result = new Result();
        JsonArray frames = parseFrames(framesJson);
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        boolean tvSeen = false;
        for (JsonElement element : frames) {
            JsonObject frame = element.getAsJsonObject();
            addByName(byName, Store.string(frame, "userchannel"));
            for (String box : new String[]{"logos", "tvs"}) {
                JsonArray boxes = frame.has(box) ? frame.getAsJsonArray(box) : new JsonArray();
                if (box.equals("tvs") && boxes.size() > 0) tvSeen = true;
                for (JsonElement item : boxes) addByName(byName, Store.string(item.getAsJsonObject(), "channel"));
            }
        }
        if (!byName.isEmpty()) {
            result.channels.addAll(byName.values());
            return result;
        }
        int[] colour = meanColour(clip);
        if (colour != null) {
            double best = Double.MAX_VALUE;
            for (JsonObject channel : catalog.all()) best = Math.min(best, distance(colour, channel));
            for (JsonObject channel : catalog.all()) {
                double d = distance(colour, channel);
                // Channels about as close as the best one are all offered to the user.
                if (d <= MAX_COLOUR_DISTANCE && d <= best + 10) result.channels.add(channel);
            }
            result.channels.sort((a, b) -> Double.compare(distance(colour, a), distance(colour, b)));
        }
        if (result.channels.isEmpty()) result.failureReason = tvSeen ? NO_MATCH : NO_TV;
        return result;
    }

    private void addByName(Map<String, JsonObject> byName, String name) {
        for (JsonObject channel : catalog.byName(name)) byName.put(channel.get("id").getAsString(), channel);
    }

    private static JsonArray parseFrames(String json) {
        try {
            JsonElement element = Router.GSON.fromJson(json, JsonElement.class);
            return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static double distance(int[] colour, JsonObject channel) {
        JsonArray reference = channel.getAsJsonArray("color");
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double d = colour[i] - reference.get(i).getAsInt();
            sum += d * d;
        }
        return Math.sqrt(sum);
    }

    /** The clip's mean RGB over all its frames, or null when ffmpeg can't read it. */
    static int[] meanColour(File clip) {
        if (clip == null || !clip.exists()) return null;
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", clip.getPath(),
                    "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            byte[] pixels = out.toByteArray();
            int count = pixels.length / 3;
            if (count == 0) return null;
            long[] sum = new long[3];
            for (int i = 0; i < count * 3; i++) sum[i % 3] += pixels[i] & 0xff;
            return new int[]{(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count)};
        } catch (Exception e) {
            return null;
        }
    }
}
