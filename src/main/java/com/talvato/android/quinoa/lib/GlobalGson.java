package com.talvato.android.quinoa.lib;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvato.android.quinoa.lib.helpers.gson.Exclude;

/**
 * The one Gson of the SDK. Fields marked with {@link Exclude} are skipped.
 */
public final class GlobalGson {

    public static final Gson INSTANCE = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    return fieldAttributes.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private GlobalGson() {
    }
}
