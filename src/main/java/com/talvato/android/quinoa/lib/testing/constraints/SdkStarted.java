package com.talvato.android.quinoa.lib.testing.constraints;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;

public class SdkStarted implements TestingConstraint {

    private final QuinoaContext mQuinoaContext;

    public SdkStarted(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
    }

    @Override
    public boolean isSatisfied() {
        return new SdkManager(mQuinoaContext).isSdkStarted();
    }

    @Override
    public String getErrorMessage() {
        return "The SDK is not started";
    }
}
