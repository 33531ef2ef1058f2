/*
 * Drives a trigger-style component on a fixed schedule through its own HandlerThread. start marks
 * the producer started, starts the component and posts the first message after INITIAL_DELAY. Each
 * handled message calls trigger on the component and posts the next one, forming a self-renewing
 * chain. stop breaks the chain by clearing the flag, removing pending messages and quitting the
 * looper. Events are not delivered here: callbacks are registered directly on the component.
 */
package com.talvato.android.quinoa.lib.components;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;

public class FixedIntervalComponentTrigger implements ISensorEventProducer {
    /**
     * One message code is used both to schedule triggers and to remove them in stop; the handler
     * ignores which code a message carries.
     */
    protected static final int TRIGGER_COMPONENT_MSG = 1;
    private static final Tracer TRACER = new Tracer("FixedIntervalComponentTrigger");
    private static long INITIAL_DELAY = TimeConstants.SECOND.numMs(1);

    private final AppContext mAppContext;
    private final ISensorComponentTrigger mSensorComponent;
    private final long mPollingInterval;
    private final PrivateHandler mPrivateHandler;
    private final QuinoaContext mQuinoaContext;
    private boolean mIsStarted = false;

    public FixedIntervalComponentTrigger(AppContext appContext, QuinoaContext quinoaContext,
                                         ISensorComponentTrigger sensorComponent, long pollingInterval) {
        mAppContext = appContext;
        mSensorComponent = sensorComponent;
        mPollingInterval = pollingInterval;
        mQuinoaContext = quinoaContext;

        // The thread must be started before the handler is built, because a HandlerThread has a
        // looper only once it is running.
        final HandlerThread thread = new HandlerThread("FixedIntervalComponentTrigger-"
                + sensorComponent.getName());
        thread.start();
        mPrivateHandler = new PrivateHandler(thread);
    }

    /**
     * The work that is done by this class.
     * In this class, it is a trigger
     */
    protected void triggerInnerComponent(QuinoaContext quinoaContext) {
        try {
            // When stopped, returning without rescheduling ends the chain, so a message already
            // dequeued while stop runs produces no further triggers.
            if (!mIsStarted) {
                return;
            }

            mSensorComponent.trigger(quinoaContext);
            // The next trigger is scheduled after this one returns, so each interval is measured
            // from the end of a trigger. An exception schedules it from the catch block instead.
            sendTriggerMessageDelayed(mPollingInterval);
        } catch (Exception e) {
            TRACER.traceError(e);
            sendTriggerMessageDelayed(mPollingInterval);
        }
    }

    /**
     * Schedule a delayed event with a {@link Handler}
     */
    protected void sendTriggerMessageDelayed(long delay) {
        mPrivateHandler.sendEmptyMessageDelayed(TRIGGER_COMPONENT_MSG, delay);
    }

    @Override
    public void addCallback(ISensorEventCallback callback) {
        mSensorComponent.addCallback(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback) {
        mSensorComponent.removeCallback(callback);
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
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        mSensorComponent.start(quinoaContext);
        // The first trigger waits INITIAL_DELAY rather than the polling interval; every later
        // trigger uses mPollingInterval.
        sendTriggerMessageDelayed(INITIAL_DELAY);
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        mSensorComponent.stop(quinoaContext);
        mPrivateHandler.removeMessages(TRIGGER_COMPONENT_MSG);
        // Quitting ends the thread created in the constructor, and nothing in this class creates
        // another one.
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
        return "FixedIntervalComponentTrigger{" +
                ", mSensorComponent=" + mSensorComponent +
                ", mPollingInterval=" + mPollingInterval +
                ", mIsStarted=" + mIsStarted +
                '}';
    }

    /**
     * Exposed so tests can read the interval passed to the constructor.
     */
    @VisibleForTesting
    public long getPollingInterval() {
        return mPollingInterval;
    }

    private class PrivateHandler extends Handler {

        public PrivateHandler(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            triggerInnerComponent(mQuinoaContext);
        }
    }

}
