/*
 * Records when this guard last ran, then starts the ordered user-id broadcast that gathers ids
 * from other apps. The save is stored under this receiver's TAG. Only receivers holding the
 * request permission get the broadcast. UserIdResultReceiver is the final receiver, with initial
 * result code 100 and no initial data or extras.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;

public class UserIdGuardReceiver extends BaseReceiver {

    static final String TAG = "UserIdGuardReceiver";

    public UserIdGuardReceiver() {
        super(TAG);
    }

    @Override
    public void receive(final Context context, final Intent intent) {
        mTracer.trace("Running UserId Guard");

        ScheduledServiceManager scheduledServiceManager = getScheduledServiceManager(new QuinoaContext(context));
        scheduledServiceManager.saveLastExecutionTime(TAG);

        Intent userIdRequestIntent = new Intent(UserIdRequestReceiver.ACTION_GET_USER_ID);
        context.sendOrderedBroadcast(userIdRequestIntent, UserIdRequestReceiver.PERMISSION_GET_USER_ID, new UserIdResultReceiver(), null, 100, null, null);
    }

    /**
     * Overridable factory, so a subclass can supply its own manager instead of building one from
     * the context.
     */
    protected ScheduledServiceManager getScheduledServiceManager(QuinoaContext quinoaContext) {
        return new ScheduledServiceManager(quinoaContext);
    }
}
