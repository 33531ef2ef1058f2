package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;

/**
 * Shows a survey notification: downloads the survey test config, whose notification is then shown
 * (see ConfigDownloadedReceiver).
 */
public class SurveyNotificationTesting extends TestingScenario {

    public SurveyNotificationTesting(QuinoaContext quinoaContext, TestingConstraint[] testingConstraints) {
        super(quinoaContext, "Survey notification test", testingConstraints);
    }

    @Override
    protected void run() {
        showNotification("Downloading the test survey...", true);
        downloadTestConfig(TestingFeatureType.SURVEY_NOTIFICATION);
    }
}
