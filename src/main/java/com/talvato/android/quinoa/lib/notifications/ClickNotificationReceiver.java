/*
 * Handles a tap on the notification posted by NotificationCheckerReceiver. It reads the survey URL
 * from the intent, appends user id, app id and a fixed link parameter, and opens the result in a
 * browser activity. It then broadcasts a clicked action to clients and records a clicked event for
 * the notification id carried in the same intent.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.UserDataManager;

/**
 * A receiver see {@link BaseNotificationReceiver} that gets triggered when a Notification is clicked
 */
public class ClickNotificationReceiver extends BaseNotificationReceiver {

    static final String PARAM_USER_ID = "user_id";
    static final String PARAM_APP_ID = "app_id";
    /**
     * Query parameter name and fixed value appended to every opened link.
     */
    static final String PARAM_LINK = "p";
    static final String VALUE_LINK = "2";

    private static final Tracer TRACER = new Tracer(ClickNotificationReceiver.class.getSimpleName());

    public ClickNotificationReceiver() {
        super(ClickNotificationReceiver.class.getSimpleName());
    }

    @Override
    public void receive(Context context, Intent intent) {
        TRACER.trace("Notification clicked");

        String surveyUrl = intent.getStringExtra(NotificationCheckerReceiver.EXTRA_SURVEY_URL);
        String surveyUrlWithParams = appendParamsToUrl(context, surveyUrl);


        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrlWithParams));
        // NEW_TASK is required because the activity is started from a receiver's context rather
        // than from an activity.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(browserIntent);

        notifyClients(context, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CLICKED");

        QuinoaContext quinoaContext = new QuinoaContext(context);
        String notificationId = intent.getStringExtra(NotificationCheckerReceiver.EXTRA_NOTIFICATION_ID);
        saveAndLogEventAction(quinoaContext, notificationId, QuinoaNotificationEvent.ACTION_CLICKED);
    }

    protected String appendParamsToUrl(Context context, String url) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        String userId = getUserId(quinoaContext);
        return url + "?" + PARAM_USER_ID + "=" + userId + "&" + PARAM_APP_ID + "=" + quinoaContext.getAppId() + "&" + PARAM_LINK + "=" + VALUE_LINK;
    }

    private String getUserId(QuinoaContext quinoaContext) {
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        return userDataManager.getUserId();
    }
}
