package com.talvato.android.quinoa.lib.testing;

/**
 * The testing features of Sense360Testing. The id is sent as the "test" parameter of the config
 * request, so the server answers with that feature's config.
 */
public enum TestingFeatureType {
    DATA_COLLECTION(1),
    SURVEY_NOTIFICATION(2),
    PERSONALIZED_PLACES(3);

    private final int mId;

    TestingFeatureType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
