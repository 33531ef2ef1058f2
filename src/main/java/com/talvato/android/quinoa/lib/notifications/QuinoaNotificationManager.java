package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A {@link QuinoaNotification} manager that saves and loads from the shared preferences of the device
 */
public class QuinoaNotificationManager {

    /**
     * The name of the shared preferences store for the {@link QuinoaNotification}, which holds
     * id, title, text, ticker and url
     */
    static final String NOTIFICATION_STORE = "QuinoaNotification";

    static final String NOTIFICATION_ID_KEY = "notification_id";
    static final String NOTIFICATION_TITLE_KEY = "notification_title";
    static final String NOTIFICATION_TEXT_KEY = "notification_text";
    static final String NOTIFICATION_TICKER_KEY = "notification_ticker";
    static final String NOTIFICATION_URL_KEY = "notification_url";

    private SharedPreferences mReader;

    public QuinoaNotificationManager(QuinoaContext quinoaContext) {
        // The store holds a single notification. Each save overwrites the previous one.
        mReader = quinoaContext.getSharedPreferences(NOTIFICATION_STORE);
    }

    /**
     * Saves a {@link QuinoaNotification} to the store
     *
     * @param notification the notification
     * @return whether the notification was saved in the store
     */
    public boolean saveNotification(QuinoaNotification notification) {
        // Saving null writes null for every key, which removes them and so clears the stored
        // notification.
        if (notification != null) {
            return saveNotification(notification.getId(), notification.getTitle(), notification.getText(), notification.getTicker(), notification.getUrl());
        } else {
            return saveNotification(null, null, null, null, null);
        }
    }

    private boolean saveNotification(String id, String title, String text, String ticker, String url) {
        // commit writes synchronously and returns whether the write succeeded. That boolean is the
        // method's result.
        return mReader.edit()
                .putString(NOTIFICATION_ID_KEY, id)
                .putString(NOTIFICATION_TITLE_KEY, title)
                .putString(NOTIFICATION_TEXT_KEY, text)
                .putString(NOTIFICATION_TICKER_KEY, ticker)
                .putString(NOTIFICATION_URL_KEY, url)
                .commit();
    }

    /**
     * Load the {@link QuinoaNotification} from the store
     * @return the {@link QuinoaNotification}
     */
    public QuinoaNotification loadNotification() {
        // Missing keys read as null. A notification object is always returned, with all fields
        // null when nothing was saved.
        String id = mReader.getString(NOTIFICATION_ID_KEY, null);
        String title = mReader.getString(NOTIFICATION_TITLE_KEY, null);
        String text = mReader.getString(NOTIFICATION_TEXT_KEY, null);
        String ticker = mReader.getString(NOTIFICATION_TICKER_KEY, null);
        String url = mReader.getString(NOTIFICATION_URL_KEY, null);

        return new QuinoaNotification(id, title, text, ticker, url);
    }
}
