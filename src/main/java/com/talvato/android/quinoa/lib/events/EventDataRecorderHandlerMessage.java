package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.IEventItemSource;

/**
 * One message for EventDataRecorderAsync: an event with its source, or the flush request.
 */
public class EventDataRecorderHandlerMessage {

    public static final EventDataRecorderHandlerMessage FLUSH =
            new EventDataRecorderHandlerMessage(null, null, null, true);

    private final IEventItemSource mSource;
    private final IEventItem mEventItem;
    private final HighFrequencyEventItem mHighFrequencyEventItem;
    private final boolean mFlush;

    private EventDataRecorderHandlerMessage(IEventItemSource source, IEventItem eventItem,
                                            HighFrequencyEventItem highFrequencyEventItem, boolean flush) {
        mSource = source;
        mEventItem = eventItem;
        mHighFrequencyEventItem = highFrequencyEventItem;
        mFlush = flush;
    }

    public EventDataRecorderHandlerMessage(IEventItemSource source, IEventItem eventItem) {
        this(source, eventItem, null, false);
    }

    public EventDataRecorderHandlerMessage(IEventItemSource source, HighFrequencyEventItem eventItem) {
        this(source, null, eventItem, false);
    }

    public boolean doFlush() {
        return mFlush;
    }

    public IEventItemSource getSource() {
        return mSource;
    }

    public IEventItem getEventItem() {
        return mEventItem;
    }

    public HighFrequencyEventItem getHighFrequencyEventItem() {
        return mHighFrequencyEventItem;
    }
}
