package com.quanovia.quanovia.appstate.model;

/**
 * The state's "listing" entry: the name of the program on air.
 */
public class ProgramInfo {
    private final String name;

    public ProgramInfo(String name) {
        this.name = name;
    }
}
