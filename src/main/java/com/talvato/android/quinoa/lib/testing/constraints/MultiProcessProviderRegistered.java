package com.talvato.android.quinoa.lib.testing.constraints;

import android.content.Context;

import com.talvato.android.quinoa.lib.preferences.MultiProcessPreferencesProvider;

/**
 * The SDK keeps its state through MultiProcessPreferencesProvider, which the app's manifest must
 * declare.
 */
public class MultiProcessProviderRegistered implements TestingConstraint {

    private final Context mContext;

    public MultiProcessProviderRegistered(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSatisfied() {
        String authority = MultiProcessPreferencesProvider.getContentUri(mContext, "check", "key", "type").getAuthority();
        return mContext.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    @Override
    public String getErrorMessage() {
        return MultiProcessPreferencesProvider.class.getName() + " is not declared in the manifest";
    }
}
