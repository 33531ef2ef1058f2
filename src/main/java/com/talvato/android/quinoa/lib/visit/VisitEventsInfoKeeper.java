package com.talvato.android.quinoa.lib.visit;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps, in the multi-process store, the RelatedVisitsInfo of the latest visits keyed by parent
 * correlation id. The oldest visit is dropped past MAX_VISITS.
 */
public class VisitEventsInfoKeeper {

    static final String VISIT_EVENTS_INFO_STORE = "VisitEventsInfo";
    static final String VISITS_INFO_KEY = "visits_info";
    static final int MAX_VISITS = 20;

    private static final Type VISITS_INFO_TYPE = new TypeToken<LinkedHashMap<String, RelatedVisitsInfo>>() { }.getType();
    private static final Object LOCK = new Object();

    private final SharedPreferences mReader;

    public VisitEventsInfoKeeper(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getMultiProcessSharedPreferences(VISIT_EVENTS_INFO_STORE);
    }

    /**
     * Null when nothing was saved yet. The map is in the order the visits were first saved.
     */
    @Nullable
    public LinkedHashMap<String, RelatedVisitsInfo> getVisitsInfoByParentCorrelationIds() {
        String json = mReader.getString(VISITS_INFO_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GlobalGson.INSTANCE.fromJson(json, VISITS_INFO_TYPE);
    }

    /**
     * Records the visit id and, when given, the file name of the arrival or departure.
     */
    public void saveVisitInfo(String parentCorrelationId, long visitId, VisitType visitType, @Nullable String fileName) {
        synchronized (LOCK) {
            LinkedHashMap<String, RelatedVisitsInfo> visitsInfo = getVisitsInfoByParentCorrelationIds();
            if (visitsInfo == null) {
                visitsInfo = new LinkedHashMap<>();
            }
            RelatedVisitsInfo relatedVisitsInfo = visitsInfo.get(parentCorrelationId);
            if (relatedVisitsInfo == null) {
                relatedVisitsInfo = new RelatedVisitsInfo(visitId);
                visitsInfo.put(parentCorrelationId, relatedVisitsInfo);
            }
            if (fileName != null) {
                if (visitType == VisitType.ARRIVAL) {
                    relatedVisitsInfo.setArrivalVisitFilename(fileName);
                } else {
                    relatedVisitsInfo.setDepartureVisitFilename(fileName);
                }
            }
            Iterator<String> oldest = visitsInfo.keySet().iterator();
            while (visitsInfo.size() > MAX_VISITS && oldest.hasNext()) {
                oldest.next();
                oldest.remove();
            }
            mReader.edit().putString(VISITS_INFO_KEY, GlobalGson.INSTANCE.toJson(visitsInfo, VISITS_INFO_TYPE)).commit();
        }
    }
}
