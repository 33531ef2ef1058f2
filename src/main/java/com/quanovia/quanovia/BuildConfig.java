package com.quanovia.quanovia;

/**
 * The build constants that the Android Gradle build generates for the app. This Maven build has a
 * single flavour, the production one.
 */
public final class BuildConfig {
    public static final String FLAVOR = "production";

    private BuildConfig() {
    }
}
