package com.quanovia.quanovia.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One supported channel of the GET /channels list: its id and name, the venue it is tied to, the
 * show now on air, and whether it can be quick-tuned from where the user is.
 */
public class ChannelsResponse {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("show_name")
    private String showName;

    @SerializedName("quick_tune")
    private boolean quickTune;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getShowName() {
        return showName;
    }

    public boolean isQuickTune() {
        return quickTune;
    }

    public void setQuickTune(boolean quickTune) {
        this.quickTune = quickTune;
    }
}
