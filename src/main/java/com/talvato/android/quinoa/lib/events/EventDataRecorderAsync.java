/*
 * Queues every recording request as a message and replays it on the handler's side into an inner
 * recorder, keeping a count of pending events. A flush is queued like any event, so it runs only
 * after the events sent before it. When handled, it flushes the inner recorder and stops message
 * listening. getActiveFile reads the inner recorder directly rather than going through the queue.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.ImmediateMessageHandler;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An {@link IEventDataRecorder} to record {@link IEventItem}s
 * <p>
 * This implementation hands entries to a message handler which records them
 * with the inner recorder.
 */
public class EventDataRecorderAsync extends ImmediateMessageHandler<EventDataRecorderHandlerMessage> implements IEventDataRecorder {

    private static final Tracer TRACER = new Tracer("EventDataRecorderAsync");
    /**
     * Seeded from the clock and used only to sample which entries get traced.
     */
    private static final Random logRandom = new Random(System.currentTimeMillis());

    private final IEventDataRecorder mInnerRecorder;

    /**
     * Events sent but not yet handled. It is incremented after each event send and decremented at
     * the start of each receive.
     */
    private final AtomicInteger mSize;

    public EventDataRecorderAsync(IEventDataRecorder innerRecorder) {
        super("EventDataRecorderHandler");
        mInnerRecorder = innerRecorder;
        mSize = new AtomicInteger(0);
    }

    @Override
    public void onEventOccured(IEventItemSource eventItemSource, IEventItem eventItem) {
        sendMessage(new EventDataRecorderHandlerMessage(eventItemSource, eventItem));
        mSize.incrementAndGet();
    }

    @Override
    public void onEventOccurred(IEventItemSource source, HighFrequencyEventItem eventItem) {
        sendMessage(new EventDataRecorderHandlerMessage(source, eventItem));
        mSize.incrementAndGet();
    }

    @Override
    protected void receiveMessage(EventDataRecorderHandlerMessage msg) {
        mSize.decrementAndGet();

        // A flush message carries no event, so it ends in flushing the inner recorder and stopping
        // message listening instead of recording anything.
        if (msg.doFlush()) {
            TRACER.trace("Flush");
            mInnerRecorder.flush();
            stopListeningForMessages();
        } else {
            // Log 20% of entries (1 in 5)
            if (logRandom.nextInt(10) < 2) {
                // nextInt(10) returns 0 to 9 and only 0 or 1 pass, so about 2 in 10 entries are
                // traced.
                if (msg.getEventItem() != null) {
                    TRACER.trace("Record event (" + msg.getSource().getName() + "): " + msg.getEventItem());
                } else if (msg.getHighFrequencyEventItem() != null) {
                    TRACER.trace("Record high frequency event (" + msg.getSource().getName() + "): " + msg.getHighFrequencyEventItem());
                }
            }
            // A message holds either a regular or a high-frequency item. A message with neither is
            // dropped without recording.
            if (msg.getEventItem() != null) {
                mInnerRecorder.onEventOccured(msg.getSource(), msg.getEventItem());
            } else if (msg.getHighFrequencyEventItem() != null) {
                mInnerRecorder.onEventOccurred(msg.getSource(), msg.getHighFrequencyEventItem());
            }
        }
    }

    @Override
    public void flush() {
        sendMessage(EventDataRecorderHandlerMessage.FLUSH);
    }

    @Override
    public File getActiveFile() {
        return mInnerRecorder.getActiveFile();
    }

    public int size() {
        return mSize.get();
    }
}
