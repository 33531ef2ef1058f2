package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The visits the server identifies home and work from. The body is {"visits": [...]}.
 */
public class PersonalizedPlacesRequest {

    @SerializedName("visits")
    private final List<VisitEvent> mVisits;

    public PersonalizedPlacesRequest(List<VisitEvent> visits) {
        mVisits = new ArrayList<>(visits);
    }

    public String getBody() {
        return GlobalGson.INSTANCE.toJson(this);
    }

    @Override
    public String toString() {
        return "PersonalizedPlacesRequest{" +
                "mVisits=" + mVisits +
                '}';
    }
}
