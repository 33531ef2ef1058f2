/*
 * Pairs an analytics event name with a Bundle of parameters, and is built only through the nested
 * Builder. The Builder starts with an empty Bundle, and each add method returns the Builder itself
 * so calls can be chained. build hands the Builder's own Bundle to the event without copying it,
 * so anything added after build also shows up in events already built.
 */
package com.quanovia.quanovia.data.network.firebase;

import android.os.Bundle;


@SuppressWarnings("ALL")
public class FirebaseEvent {

    private final String key;
    private final Bundle bundle;

    private FirebaseEvent(String key, Bundle bundle) {
        this.key = key;
        this.bundle = bundle;
    }

    public String getKey() {
        return key;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static class Builder {
        private Bundle bundle;
        private String key;

        public Builder(String key) {
            bundle = new Bundle();
            this.key = key;
        }

        /**
         * Writing a key that is already present replaces the earlier value.
         */
        public Builder addParam(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        /**
         * The boxed Float is unboxed for putFloat, so a null value throws NullPointerException;
         * addDoubleParam has the same rule.
         */
        public Builder addFloatParam(String key, Float value) {
            bundle.putFloat(key, value);
            return this;
        }

        public Builder addDoubleParam(String key, Double value) {
            bundle.putDouble(key, value);
            return this;
        }

        public Builder addBooleanParam(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public Builder addIntParam(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public FirebaseEvent build() {
            return new FirebaseEvent(key, bundle);
        }
    }
}
