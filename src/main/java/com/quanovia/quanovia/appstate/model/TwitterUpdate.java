package com.quanovia.quanovia.appstate.model;

/**
 * The state's "twitter" entry: the name of the Twitter list to show.
 */
public class TwitterUpdate {
    private final String listName;

    public TwitterUpdate(String listName) {
        this.listName = listName;
    }
}
