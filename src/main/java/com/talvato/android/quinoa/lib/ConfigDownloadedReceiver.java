package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.notifications.NotificationCheckerReceiver;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorService;

/**
 * Told by ConfigDownloadService that the config of a testing feature (see Sense360Testing) was
 * downloaded, and goes on with that feature: data collection verification collects for a minute
 * with the test config and then annotates and uploads; the survey notification test shows the
 * notification the config carried.
 */
public class ConfigDownloadedReceiver extends BaseReceiver {

    static final long DATA_COLLECTION_WINDOW_START_SECS = 60;
    static final long DATA_COLLECTION_WINDOW_END_SECS = 120;

    public ConfigDownloadedReceiver() {
        super("ConfigDownloadedReceiver");
    }

    @Override
    public void receive(Context context, Intent intent) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        TestingFeatureType testingFeatureType = (TestingFeatureType) intent.getSerializableExtra(Sense360Testing.EXTRA_TESTING_FEATURE);
        DataCollectionVerification notifier = new DataCollectionVerification(quinoaContext);

        if (!intent.getBooleanExtra("extra_success", false)) {
            notifier.showNotification("Downloading the test configuration failed", false);
            return;
        }
        if (testingFeatureType == TestingFeatureType.DATA_COLLECTION) {
            notifier.showNotification("Collecting data...", true);
            Bundle extras = new Bundle();
            extras.putBoolean("data_collection_verification_extra", true);
            quinoaContext.getGcmNetworkManager().schedule(GcmNetworkManagerHelper.buildOneoffTask(
                    VisitAnnotatorService.class, VisitAnnotatorService.TAG, extras,
                    DATA_COLLECTION_WINDOW_START_SECS, DATA_COLLECTION_WINDOW_END_SECS, true));
        } else if (testingFeatureType == TestingFeatureType.SURVEY_NOTIFICATION) {
            context.sendBroadcast(new Intent(context, NotificationCheckerReceiver.class));
        }
    }
}
