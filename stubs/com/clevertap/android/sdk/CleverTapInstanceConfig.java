/*
 * Stand-in for the CleverTap SDK (not served by any registry): an account's credentials.
 */
package com.clevertap.android.sdk;

import android.content.Context;

public class CleverTapInstanceConfig {
    final String accountId;
    final String accountToken;

    private CleverTapInstanceConfig(String accountId, String accountToken) {
        this.accountId = accountId;
        this.accountToken = accountToken;
    }

    public static CleverTapInstanceConfig createInstance(Context context, String accountId, String accountToken) {
        return new CleverTapInstanceConfig(accountId, accountToken);
    }
}
