package com.quanovia.quanovia.appstate.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ads of one place in the app (its target, e.g. "curatedContent"), in waterfall order; one
 * entry of the state's "ads" array.
 */
public class AdTargetStateValue {
    @SerializedName("target")
    private String target;

    @SerializedName("ads")
    private List<AdStateValue> adStateValueList;

    public String getTarget() {
        return target;
    }

    public List<AdStateValue> getAdStateValueList() {
        return adStateValueList;
    }
}
