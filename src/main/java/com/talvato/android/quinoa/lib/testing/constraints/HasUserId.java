package com.talvato.android.quinoa.lib.testing.constraints;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.UserDataManager;

public class HasUserId implements TestingConstraint {

    private final QuinoaContext mQuinoaContext;

    public HasUserId(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
    }

    @Override
    public boolean isSatisfied() {
        return new UserDataManager(mQuinoaContext).hasUserId();
    }

    @Override
    public String getErrorMessage() {
        return "The SDK has no user id yet";
    }
}
