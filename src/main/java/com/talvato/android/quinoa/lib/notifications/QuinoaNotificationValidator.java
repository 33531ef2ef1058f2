package com.talvato.android.quinoa.lib.notifications;

import android.text.TextUtils;

/**
 * A stored notification can be shown when it has an id, a title, a text and a survey URL.
 */
public class QuinoaNotificationValidator {

    private final QuinoaNotification mNotification;

    public QuinoaNotificationValidator(QuinoaNotification notification) {
        mNotification = notification;
    }

    public boolean isValid() {
        return mNotification != null
                && !TextUtils.isEmpty(mNotification.getId())
                && !TextUtils.isEmpty(mNotification.getTitle())
                && !TextUtils.isEmpty(mNotification.getText())
                && !TextUtils.isEmpty(mNotification.getUrl());
    }
}
