package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;

/**
 * Verifies data collection end to end: downloads the data collection test config, collects with
 * it, then annotates and uploads the events (see ConfigDownloadedReceiver). Also the notification
 * the other steps report through.
 */
public class DataCollectionVerification extends TestingScenario {

    public DataCollectionVerification(QuinoaContext quinoaContext, TestingConstraint[] testingConstraints) {
        super(quinoaContext, "Data collection verification", testingConstraints);
    }

    public DataCollectionVerification(QuinoaContext quinoaContext) {
        this(quinoaContext, new TestingConstraint[0]);
    }

    @Override
    protected void run() {
        showNotification("Downloading the test configuration...", true);
        downloadTestConfig(TestingFeatureType.DATA_COLLECTION);
    }
}
