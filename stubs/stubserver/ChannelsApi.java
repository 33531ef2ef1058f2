/*
 * Part of the stand-in back end: the supported channels, which of them can be quick-tuned from
 * the caller's location, and each channel's programme guide.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class ChannelsApi {
    private final Catalog catalog;

    ChannelsApi(Catalog catalog) {
        this.catalog = catalog;
    }

    void register(Router router) {
        router.add("GET", "/channels", this::channels);
        router.add("GET", "/channels/{channel_id}", this::guide);
        router.add("GET", "/channels/{channel_id}/program_guide", this::programGuide);
    }

    private Reply channels(Request request) {
        String latitude = request.query.get("latitude");
        String longitude = request.query.get("longitude");
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject channel : catalog.all()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", channel.get("id").getAsString());
            item.addProperty("name", channel.get("name").getAsString());
            item.addProperty("place_id", channel.get("place_id").getAsString());
            item.addProperty("show_name", catalog.programs(channel, now, now + 1, 1).get(0).get("show_name").getAsString());
            boolean near = latitude != null && longitude != null
                    && Catalog.nearVenue(channel, Double.parseDouble(latitude), Double.parseDouble(longitude));
            item.addProperty("quick_tune", near);
            list.add(item);
        }
        return Reply.ok(list);
    }

    private Reply guide(Request request) {
        JsonObject channel = catalog.byId(request.path.get("channel_id"));
        if (channel == null) return Reply.error(404, "err_no_such_channel", "Unknown channel");
        JsonObject guide = new JsonObject();
        guide.addProperty("id", channel.get("id").getAsString());
        guide.addProperty("name", channel.get("name").getAsString());
        guide.addProperty("icon", channel.get("icon").getAsString());
        // The programmes come from program_guide, which the app appends to this list.
        guide.add("program_guide", new JsonArray());
        return Reply.ok(guide);
    }

    private Reply programGuide(Request request) {
        JsonObject channel = catalog.byId(request.path.get("channel_id"));
        if (channel == null) return Reply.error(404, "err_no_such_channel", "Unknown channel");
        long from = Catalog.parse(request.query.getOrDefault("from_ts", ""));
        long to = Catalog.parse(request.query.getOrDefault("to_ts", ""));
        if (from < 0 || to < from) return Reply.error(400, "err_invalid_range", "from_ts and to_ts are needed");
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "10"));
        JsonArray programs = new JsonArray();
        catalog.programs(channel, from, to, limit).forEach(programs::add);
        return Reply.ok(programs);
    }
}
