package com.talvato.android.quinoa.lib.events;

import java.util.UUID;

/**
 * Gives every written event its own id.
 */
public class EventIdGenerator {

    public String generate() {
        return UUID.randomUUID().toString();
    }
}
