/*
 * Part of the stand-in back end: the visit server of the bundled visit SDK (com.ixtaren), under
 * /pilgrim/. A search at a stop names the venues of venues.json whose area holds the location
 * (nearest first) and opens a visit; reported visits update it, and a departure still inside the
 * venue's area is answered "still at venue". Geofences are the venues within 5 km. Trails, reports
 * and the other uploads are kept as received.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class PilgrimApi {
    private static final double GEOFENCE_AREA_M = 5_000;

    private final Store store;
    private final List<JsonObject> venues = new ArrayList<>();

    PilgrimApi(Store store) {
        this.store = store;
        try (InputStream in = PilgrimApi.class.getResourceAsStream("venues.json")) {
            for (JsonElement venue : Router.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class)) {
                venues.add(venue.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register(Router router) {
        router.add("POST", "/pilgrim/search", this::search);
        router.add("POST", "/pilgrim/visits", this::visits);
        router.add("GET", "/pilgrim/geofences", this::geofences);
        router.add("POST", "/pilgrim/geofences/confirm", this::confirm);
        for (String upload : new String[]{"trail", "multistop", "geofences/events", "stillsailing", "report", "clear"}) {
            router.add("POST", "/pilgrim/" + upload, request -> keep("pilgrim_" + upload.replace('/', '_'), request));
        }
    }

    /** The venue at the stop: a new visit with the nearest venue whose area holds the location. */
    private Reply search(Request request) {
        JsonObject body = request.json();
        JsonObject location = body.getAsJsonObject("location");
        if (location == null) return Reply.error(400, "err_no_location", "The location is missing");
        double lat = location.get("lat").getAsDouble();
        double lng = location.get("lng").getAsDouble();
        List<JsonObject> found = venuesHolding(lat, lng);

        JsonObject visit = new JsonObject();
        visit.addProperty("install_id", request.header("X-Pilgrim-Install-Id"));
        visit.addProperty("user_id", request.header("X-Pilgrim-User-Id"));
        visit.add("location", location);
        visit.addProperty("venue_id", found.isEmpty() ? null : Store.string(found.get(0), "id"));
        store.insert("pilgrim_visits", visit);

        JsonObject answer = new JsonObject();
        answer.addProperty("pilgrimVisitId", Store.string(visit, "id"));
        if (found.isEmpty()) {
            answer.addProperty("locationType", "none");
            answer.addProperty("confidence", "none");
        } else {
            JsonObject top = found.get(0);
            answer.add("topVenue", venue(top));
            JsonArray others = new JsonArray();
            for (JsonObject other : found.subList(1, found.size())) others.add(venue(other));
            answer.add("otherPossibleVenues", others);
            answer.addProperty("locationType", "venue");
            double share = distance(top, lat, lng) / top.get("radius_m").getAsDouble();
            answer.addProperty("confidence", share < 0.25 ? "high" : share < 0.5 ? "medium" : "low");
        }
        return Reply.ok(answer);
    }

    /** An arrival or departure of a visit; a departure still inside the venue's area is no departure. */
    private Reply visits(Request request) {
        JsonObject body = request.json();
        JsonObject reported = body.getAsJsonObject("visit");
        JsonObject location = body.getAsJsonObject("location");
        if (reported == null || location == null) return Reply.error(400, "err_no_visit", "The visit and location are needed");
        JsonObject visit = store.byId("pilgrim_visits", Store.string(reported, "pilgrimVisitId"));
        if (visit == null) visit = store.insert("pilgrim_visits", new JsonObject());
        String venueId = body.has("nearbyVenueId") && !body.get("nearbyVenueId").isJsonNull()
                ? body.get("nearbyVenueId").getAsString() : Store.string(reported, "venueId");
        visit.addProperty("venue_id", venueId);
        visit.add("arrival", reported.get("arrival"));
        boolean departure = body.has("isDeparture") && body.get("isDeparture").getAsBoolean();
        JsonObject venue = venueId == null ? null : byId(venueId);
        boolean stillThere = departure && venue != null
                && distance(venue, location.get("lat").getAsDouble(), location.get("lng").getAsDouble())
                <= venue.get("radius_m").getAsDouble();
        if (departure && !stillThere) visit.add("departure", reported.get("departure"));
        store.update("pilgrim_visits", visit);

        JsonObject answer = new JsonObject();
        answer.addProperty("pilgrimVisitId", Store.string(visit, "id"));
        if (venue != null) {
            answer.add("topVenue", venue(venue));
            answer.addProperty("locationType", "venue");
        }
        answer.addProperty("stillAtVenue", stillThere);
        return Reply.ok(answer);
    }

    /** The venues within 5 km of ll=lat,lng as circular geofences, and that area. */
    private Reply geofences(Request request) {
        String[] ll = request.query.getOrDefault("ll", "").split(",");
        if (ll.length != 2) return Reply.error(400, "err_no_location", "ll=lat,lng is needed");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        JsonArray geofences = new JsonArray();
        for (JsonObject venue : venues) {
            if (distance(venue, lat, lng) > GEOFENCE_AREA_M) continue;
            JsonObject fence = new JsonObject();
            fence.addProperty("id", "fence-" + Store.string(venue, "id"));
            fence.addProperty("name", Store.string(venue, "name"));
            fence.addProperty("venueId", Store.string(venue, "id"));
            fence.add("venue", venue(venue));
            fence.addProperty("type", "venue");
            fence.add("lat", venue.get("lat"));
            fence.add("lng", venue.get("lng"));
            fence.add("radius", venue.get("radius_m"));
            fence.addProperty("dwellTime", 5);
            geofences.add(fence);
        }
        JsonObject area = new JsonObject();
        area.addProperty("lat", lat);
        area.addProperty("lng", lng);
        area.addProperty("threshold", GEOFENCE_AREA_M / 2);
        JsonObject answer = new JsonObject();
        answer.add("area", area);
        answer.add("geofences", geofences);
        return Reply.ok(answer);
    }

    /** A dwell in a venue's geofence is a visit when the location lies in the venue's area. */
    private Reply confirm(Request request) {
        JsonObject body = request.json();
        JsonObject venue = byId(Store.string(body, "venueId"));
        JsonObject location = body.getAsJsonObject("location");
        boolean confirmed = venue != null && location != null
                && distance(venue, location.get("lat").getAsDouble(), location.get("lng").getAsDouble())
                <= venue.get("radius_m").getAsDouble();
        JsonObject answer = new JsonObject();
        answer.addProperty("confirmed", confirmed);
        return Reply.ok(answer);
    }

    private Reply keep(String collection, Request request) {
        JsonObject record = request.json();
        record.addProperty("install_id", request.header("X-Pilgrim-Install-Id"));
        store.insert(collection, record);
        return Reply.ok(new JsonObject());
    }

    private List<JsonObject> venuesHolding(double lat, double lng) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject venue : venues) {
            if (distance(venue, lat, lng) <= venue.get("radius_m").getAsDouble()) found.add(venue);
        }
        found.sort(Comparator.comparingDouble(venue -> distance(venue, lat, lng)));
        return found;
    }

    private JsonObject byId(String id) {
        for (JsonObject venue : venues) {
            if (Store.string(venue, "id").equals(id)) return venue;
        }
        return null;
    }

    private static double distance(JsonObject venue, double lat, double lng) {
        return Catalog.distanceMeters(lat, lng, venue.get("lat").getAsDouble(), venue.get("lng").getAsDouble());
    }

    /** The venue as the SDK reads it: id, name and categories. */
    private static JsonObject venue(JsonObject venue) {
        JsonObject answer = new JsonObject();
        answer.add("id", venue.get("id"));
        answer.add("name", venue.get("name"));
        answer.add("categories", venue.get("categories"));
        return answer;
    }
}
