package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Sense360Testing;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.helpers.NotificationHelper;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;

/**
 * A testing scenario of Sense360Testing. It runs only when all its constraints hold; otherwise the
 * first one that fails is shown. Progress and results are shown in one notification.
 */
public abstract class TestingScenario {

    static final int NOTIFICATION_ID = 360;

    protected final QuinoaContext mQuinoaContext;
    private final String mTitle;
    private final TestingConstraint[] mTestingConstraints;

    protected TestingScenario(QuinoaContext quinoaContext, String title, TestingConstraint[] testingConstraints) {
        mQuinoaContext = quinoaContext;
        mTitle = title;
        mTestingConstraints = testingConstraints;
    }

    public void start() {
        for (TestingConstraint testingConstraint : mTestingConstraints) {
            if (!testingConstraint.isSatisfied()) {
                showNotification(testingConstraint.getErrorMessage(), false);
                return;
            }
        }
        run();
    }

    public void showNotification(String text, boolean showProgress) {
        NotificationHelper.showNotification(mQuinoaContext, NOTIFICATION_ID, mTitle, text, showProgress);
    }

    /**
     * Downloads the config of the feature now; ConfigDownloadService then tells
     * ConfigDownloadedReceiver, which goes on with the feature.
     */
    protected void downloadTestConfig(TestingFeatureType testingFeatureType) {
        mQuinoaContext.startService(mQuinoaContext.createIntent(ConfigDownloadService.class)
                .setAction(BaseGcmTaskService.ACTION_INSTANT_RUN)
                .putExtra(Sense360Testing.EXTRA_TESTING_FEATURE, testingFeatureType));
    }

    protected abstract void run();
}
