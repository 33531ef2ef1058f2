package com.talvato.android.quinoa.lib.visit;

/**
 * Which end of a visit an event belongs to. The description is the value written to event files.
 */
public enum VisitType {
    ARRIVAL("arrival"),
    DEPARTURE("departure");

    public final String description;

    VisitType(String description) {
        this.description = description;
    }
}
