package com.talvato.android.quinoa.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where the SDK's back end is. The base URL and the path of each endpoint are the package's
 * settings, read once from quinoa-settings.properties beside this class.
 */
public class QuinoaSettingsManager {

    static final String SETTINGS_FILE = "quinoa-settings.properties";

    private static final Tracer TRACER = new Tracer("QuinoaSettingsManager");
    private static QuinoaSettingsManager sInstance;

    private final Properties mSettings;

    QuinoaSettingsManager(Properties settings) {
        mSettings = settings;
    }

    public static synchronized QuinoaSettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new QuinoaSettingsManager(loadSettings());
        }
        return sInstance;
    }

    private static Properties loadSettings() {
        Properties settings = new Properties();
        InputStream inputStream = QuinoaSettingsManager.class.getResourceAsStream(SETTINGS_FILE);
        if (inputStream == null) {
            TRACER.traceError(new IllegalStateException(SETTINGS_FILE + " is missing"));
            return settings;
        }
        try {
            settings.load(inputStream);
        } catch (IOException e) {
            TRACER.traceError(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                TRACER.traceError(e);
            }
        }
        return settings;
    }

    public String getConfigurationEndpoint() {
        return getEndpoint("config_path");
    }

    public String getNotificationEventUploadEndpoint() {
        return getEndpoint("notification_event_path");
    }

    public String getPersonalizedPlacesEndpoint() {
        return getEndpoint("personalized_places_path");
    }

    public String getEventUploadEndpoint() {
        return getEndpoint("event_upload_path");
    }

    /**
     * The base URL followed by the endpoint's path. Throws when either setting is missing.
     */
    private String getEndpoint(String pathKey) {
        String baseUrl = mSettings.getProperty("base_url", "").trim();
        String path = mSettings.getProperty(pathKey, "").trim();
        if (baseUrl.isEmpty() || path.isEmpty()) {
            throw new IllegalStateException("base_url and " + pathKey + " must be set in " + SETTINGS_FILE);
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }
}
