/*
 * Serializes a regular event item into one JSON object with Gson's JsonWriter. The object holds
 * the event type, a fresh event id, capture, event and write times, the GMT offset and app context
 * fields read from the source, followed by a details value the item writes itself. High-frequency
 * items are rejected with UnsupportedOperationException.
 */
package com.talvato.android.quinoa.lib.events;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.io.IOException;
import java.io.StringWriter;

public class EventItemJsonWriter implements IEventItemWriter {

    private TimeHelper mTimeHelper;
    private EventIdGenerator mEventIdGenerator;

    public EventItemJsonWriter(TimeHelper timeHelper, EventIdGenerator eventIdGenerator) {
        mTimeHelper = timeHelper;
        mEventIdGenerator = eventIdGenerator;
    }

    @Override
    public void write(StringWriter writer, IEventItemSource source, IEventItem eventItem) {
        try {
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.beginObject();

            jsonWriter.name("event_type").value(eventItem.getEventType().getValue());

            writeCommonAttributes(jsonWriter, source, eventItem);

            jsonWriter.endObject();
        } catch (IOException e) {
            // An IOException is wrapped in an unchecked exception, so callers only ever see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(StringWriter writer, IEventItemSource source, HighFrequencyEventItem eventItem) {
        // Always throws, so any recorder that sends high-frequency items through this writer gets
        // an exception for each one.
        throw new UnsupportedOperationException("Invalid operation");
    }

    private void writeCommonAttributes(JsonWriter jsonWriter, IEventItemSource source, IEventItem eventItem) throws IOException {
        // Each call draws a new id, so writing the same item twice gives two different ids.
        jsonWriter.name("event_id").value(mEventIdGenerator.generate());
        jsonWriter.name("capture_time").value(eventItem.getCaptureTime().getTime());
        jsonWriter.name("event_time").value(eventItem.getEventTime().getTime());
        jsonWriter.name("config_id").value(source.getAppContext().getConfigId());
        jsonWriter.name("user_id").value(source.getAppContext().getUserId());
        jsonWriter.name("ad_user_id").value(source.getAppContext().getAdUserIdIfLimitAdTrackingDisabled());
        jsonWriter.name("app_id").value(source.getAppContext().getAppId());
        // write_time is read at serialization time, so it can differ from capture_time and
        // event_time.
        jsonWriter.name("write_time").value(mTimeHelper.getCurrentTimeInMills());
        jsonWriter.name("seconds_from_gmt").value(mTimeHelper.getGMTOffsetInSeconds());
        jsonWriter.name("app_version").value(source.getAppContext().getAppVersion());
        jsonWriter.name("sdk_version").value(source.getAppContext().getSdkVersion());
        // Only the key is written here. writeDetails must supply exactly one value, or Gson's
        // JsonWriter throws when endObject runs.
        jsonWriter.name("details");
        eventItem.writeDetails(jsonWriter);
    }
}
