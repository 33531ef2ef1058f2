/*
 * Part of the stand-in back end: the channel catalogue (channels.json): each channel's name,
 * language, sync latency, reference picture colour, venue, and the shows it runs in a daily loop
 * from midnight UTC, from which the programme guide is computed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class Catalog {
    private static final long MINUTE = 60_000L;
    private final List<JsonObject> channels = new ArrayList<>();

    Catalog() {
        try (InputStream in = Catalog.class.getResourceAsStream("channels.json")) {
            for (JsonElement element : Router.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class)) {
                channels.add(element.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    List<JsonObject> all() {
        return channels;
    }

    JsonObject byId(String id) {
        for (JsonObject channel : channels) {
            if (channel.get("id").getAsString().equals(id)) return channel;
        }
        return null;
    }

    /** Channels whose name equals the text, ignoring case and surrounding spaces. */
    List<JsonObject> byName(String name) {
        List<JsonObject> found = new ArrayList<>();
        if (name == null) return found;
        for (JsonObject channel : channels) {
            if (channel.get("name").getAsString().trim().equalsIgnoreCase(name.trim())) found.add(channel);
        }
        return found;
    }

    /** Whether a point lies within the channel's venue, so it can be tuned without a scan. */
    static boolean nearVenue(JsonObject channel, double latitude, double longitude) {
        JsonObject venue = channel.getAsJsonObject("venue");
        return distanceMeters(latitude, longitude, venue.get("latitude").getAsDouble(), venue.get("longitude").getAsDouble())
                <= venue.get("radius_m").getAsDouble();
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The channel as the sync answers name it (AudioChannel), with the programmes around now. */
    JsonObject audioChannel(JsonObject channel, long now) {
        JsonObject audio = new JsonObject();
        audio.addProperty("id", channel.get("id").getAsString());
        audio.addProperty("name", channel.get("name").getAsString());
        audio.addProperty("language", channel.get("language").getAsString());
        audio.addProperty("latency", channel.get("latency").getAsDouble());
        JsonArray guide = new JsonArray();
        for (JsonObject program : programs(channel, now, now + 3 * 60 * MINUTE, 3)) {
            JsonObject tv = new JsonObject();
            tv.add("show_name", program.get("show_name"));
            tv.add("start_time", program.get("start_time"));
            tv.add("end_time", program.get("end_time"));
            tv.addProperty("live", isLive(program, now));
            guide.add(tv);
        }
        audio.add("program_guide", guide);
        return audio;
    }

    /** The shows that overlap [from, to), at most limit of them, in time order. */
    List<JsonObject> programs(JsonObject channel, long from, long to, int limit) {
        JsonArray shows = channel.getAsJsonArray("shows");
        long cycle = 0;
        for (JsonElement show : shows) cycle += show.getAsJsonArray().get(1).getAsLong() * MINUTE;
        long dayStart = from - Math.floorMod(from, 24 * 60 * MINUTE);
        long start = dayStart + ((from - dayStart) / cycle) * cycle;
        List<JsonObject> found = new ArrayList<>();
        int index = 0;
        while (start < to && found.size() < limit) {
            JsonArray show = shows.get(index).getAsJsonArray();
            long end = start + show.get(1).getAsLong() * MINUTE;
            if (end > from) {
                JsonObject program = new JsonObject();
                program.addProperty("show_name", show.get(0).getAsString());
                program.addProperty("start_time", format(start));
                program.addProperty("end_time", format(end));
                program.addProperty("duration", show.get(1).getAsLong() * 60);
                program.addProperty("description", show.get(0).getAsString() + " on " + channel.get("name").getAsString());
                found.add(program);
            }
            start = end;
            index = (index + 1) % shows.size();
        }
        return found;
    }

    private static boolean isLive(JsonObject program, long now) {
        return parse(program.get("start_time").getAsString()) <= now && now < parse(program.get("end_time").getAsString());
    }

    static String format(long millis) {
        return utc().format(new Date(millis));
    }

    static long parse(String text) {
        try {
            return utc().parse(text).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
