package com.talvato.android.quinoa.lib.events;

/**
 * The kinds of event storage, each a directory under the SDK's files directory.
 */
public enum EventType {
    // Visit detector events and the annotated sensor data of visits
    REGULAR("events"),
    // Events of the continuous components
    CONTINUOUS("continuous_events");

    private final String mLocalDirectory;

    EventType(String localDirectory) {
        mLocalDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return mLocalDirectory;
    }
}
