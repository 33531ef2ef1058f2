package com.talvato.android.quinoa.lib.components;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.events.IEventItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages querying of a component at a fixed interval.
 * When the fixed interval has passed, an event occurs with the results
 */
public class FixedIntervalComponentQuerier implements ISensorEventProducer {
    private static final int MESSAGE_WHAT = 1;
    private static final Tracer TRACER = new Tracer("FixedIntervalEventProducer");
    /**
     * The first query runs one second after start, not a full polling interval later.
     */
    private static long INITIAL_DELAY = TimeConstants.SECOND.numMs(1);

    private final AppContext mAppContext;
    private final ISensorComponentQueryable mSensorComponent;
    private final List<ISensorEventCallback> mCallbacks;
    private final long mPollingInterval;
    private final PrivateHandler mPrivateHandler;
    private final QuinoaContext mQuinoaContext;
    private boolean mIsStarted = false;

    public FixedIntervalComponentQuerier(AppContext appContext, QuinoaContext quinoaContext, ISensorComponentQueryable sensorComponent,
                                         long pollingInterval) {
        mAppContext = appContext;
        mSensorComponent = sensorComponent;
        mPollingInterval = pollingInterval;
        mCallbacks = new CopyOnWriteArrayList<>();
        mQuinoaContext = quinoaContext;

        // Each instance owns a dedicated thread named after its component. Queries and callbacks
        // run on that thread.
        final HandlerThread thread = new HandlerThread("FixedIntervalComponentQuerier-"
                + sensorComponent.getName());
        thread.start();
        mPrivateHandler = new PrivateHandler(thread);
    }

    /**
     * The work that is done by this class.
     * In this class, it is a query
     */
    protected void queryInnerComponent(QuinoaContext quinoaContext) {
        try {
            if (mIsStarted) {
                final IEventItem eventItem = mSensorComponent.query(quinoaContext);
                for (final ISensorEventCallback callback : mCallbacks) {
                    callback.onEventOccured(mSensorComponent, eventItem);
                }
                // The next query is scheduled only after the query and all callbacks finish, so
                // the period is the interval plus the query time. With a 60000 ms interval and a
                // 200 ms query, about 60200 ms pass between starts. An exception above still
                // reaches the schedule in the finally block, so polling continues.
            }
        } catch (Exception e) {
            TRACER.traceError(e);
        } finally {
            sendEventMessageDelayed();
        }
    }

    /**
     * Schedule a delayed event with a {@link Handler}
     */
    protected void sendEventMessageDelayed() {
        if (mIsStarted) {
            mPrivateHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, mPollingInterval);
        }
    }

    @Override
    public void addCallback(ISensorEventCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public String getName() {
        return mSensorComponent.getName();
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        // A repeated start is ignored, so the component is started and scheduled only once.
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        mSensorComponent.start(quinoaContext);
        mPrivateHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, INITIAL_DELAY);
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        mSensorComponent.stop(quinoaContext);
        // Removing pending messages drops the next scheduled query. Quitting the looper ends the
        // thread, so this instance cannot poll again after stop.
        mPrivateHandler.removeMessages(MESSAGE_WHAT);
        mPrivateHandler.getLooper().quit();
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mSensorComponent.getStatus();
    }

    @Override
    public SensorComponentType getType() {
        return mSensorComponent.getType();
    }

    @Override
    public String toString() {
        return "FixedIntervalComponentQuerier{" +
                "mPollingInterval=" + mPollingInterval +
                ", mIsStarted=" + mIsStarted +
                ", mSensorComponent=" + mSensorComponent +
                '}';
    }

    /**
     * Every message runs one query, whatever its what value.
     */
    private class PrivateHandler extends Handler {

        public PrivateHandler(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            queryInnerComponent(mQuinoaContext);
        }
    }
}
