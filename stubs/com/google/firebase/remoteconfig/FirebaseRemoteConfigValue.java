/*
 * Stand-in for Firebase Remote Config (not served by any registry): one value of the config.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
