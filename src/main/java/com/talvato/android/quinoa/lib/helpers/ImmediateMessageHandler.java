package com.talvato.android.quinoa.lib.helpers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Use to send immediate messages with objects of type T.
 * Does not care about the state of threads so will send whether the receiving side is
 * active or not.
 *
 * IMPORTANT: Once instantiated, a new thread is listening continuously, so when you no longer
 * need this instance, remember to call stopListeningForMessages() to stop the new thread from
 * listening.
 */
public abstract class ImmediateMessageHandler<T> {

    private HandlerThread mHandlerThread;
    private ImmediateMessageHandlerImpl mImmediateMessageHandler;

    public ImmediateMessageHandler(String name) {
        // The thread must be started before the handler is built, since the handler needs its
        // looper.
        mHandlerThread = new HandlerThread(name);
        mHandlerThread.start();
        mImmediateMessageHandler = new ImmediateMessageHandlerImpl(mHandlerThread);
    }

    /**
     * receiveMessage runs later on the handler thread, not on the caller's thread.
     */
    public void sendMessage(T message) {
        // create the Message object that holds the message
        Message msg = new Message();

        // add the message to the Message object as "obj"
        msg.obj = message;

        // tell the handler to process the Message object
        mImmediateMessageHandler.sendMessage(msg);
    }

    private class ImmediateMessageHandlerImpl extends Handler {

        public ImmediateMessageHandlerImpl(HandlerThread backgroundThread) {
            super(backgroundThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // extract the message from the Message object
            T message = (T) msg.obj;
            receiveMessage(message);
        }

    }

    protected abstract void receiveMessage(T message);

    /**
     * Stops the thread that this instance is listening to messages on.
     * Call when this instance is no longer required.
     */
    protected void stopListeningForMessages() {
        // quit() drops messages not yet delivered. Later sendMessage calls are not delivered.
        mHandlerThread.quit();
    }
}
