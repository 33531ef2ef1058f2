/*
 * Persists the home and work places as JSON strings in a multi-process shared-preferences store,
 * one key each. Saving stamps the place's type from its key before serialising, and commits
 * synchronously, returning whether the write succeeded. Loading falls back to "{}" when a key is
 * absent, so callers get a place with zero coordinates, zero radius and a null type instead of
 * null.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;

public class PersonalizedPlacesManager {
    
    static final String PERSONALIZED_PLACES_STORE = "PersonalizedPlaces";
    static final String HOME_KEY = "home";
    static final String WORK_KEY = "work";

    private SharedPreferences mReader;

    public PersonalizedPlacesManager(QuinoaContext context) {
        mReader = context.getMultiProcessSharedPreferences(PERSONALIZED_PLACES_STORE);
    }

    public boolean saveHomePlace(PersonalizedPlace personalizedPlace) {
        return savePersonalizedPlace(HOME_KEY, personalizedPlace);
    }

    public PersonalizedPlace loadHomePlace() {
        return loadPersonalizedPlace(HOME_KEY);
    }

    public boolean saveWorkPlace(PersonalizedPlace personalizedPlace) {
        return savePersonalizedPlace(WORK_KEY, personalizedPlace);
    }

    public PersonalizedPlace loadWorkPlace() {
        return loadPersonalizedPlace(WORK_KEY);
    }

    private boolean savePersonalizedPlace(String key, PersonalizedPlace personalizedPlace) {
        // Any key other than HOME_KEY is stamped as Work, and the type is written onto the
        // caller's own object.
        personalizedPlace.setType(key.equals(HOME_KEY) ? PersonalizedPlace.TYPE_HOME : PersonalizedPlace.TYPE_WORK);
        String json = GlobalGson.INSTANCE.toJson(personalizedPlace);
        return mReader.edit().putString(key, json).commit();
    }

    private PersonalizedPlace loadPersonalizedPlace(String key) {
        // The default "{}" is what makes an absent key load as an all-default place rather than as
        // null.
        String homeString = mReader.getString(key, "{}");
        return GlobalGson.INSTANCE.fromJson(homeString, PersonalizedPlace.class);
    }
}
