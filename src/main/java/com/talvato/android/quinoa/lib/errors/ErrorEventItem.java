/*
 * Wraps an ErrorEvent as an ERROR-typed event item, so it can be handled like other event items,
 * and writes the event as that item's JSON details.
 */
package com.talvato.android.quinoa.lib.errors;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;

public class ErrorEventItem extends BaseEventItem {

    private static final Tracer TRACER = new Tracer("ErrorEventItem");

    private ErrorEvent mErrorEvent;

    public ErrorEventItem(Date now, ErrorEvent errors) {
        // The start and end times are both the moment of creation.
        super(now, now, SensorEventType.ERROR, "", "", -1L);
        mErrorEvent = errors;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        // A serialization failure is traced rather than thrown, so the caller carries on writing.
        try {
            GlobalGson.INSTANCE.toJson(mErrorEvent, ErrorEvent.class, writer);
        } catch (Exception e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality needs the exact same class and equal base-class state before the wrapped events
        // are compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ErrorEventItem that = (ErrorEventItem) o;

        return mErrorEvent != null ? mErrorEvent.equals(that.mErrorEvent) : that.mErrorEvent == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (mErrorEvent != null ? mErrorEvent.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ErrorEventItem{" +
                "mErrorEvent=" + mErrorEvent +
                '}';
    }
}
