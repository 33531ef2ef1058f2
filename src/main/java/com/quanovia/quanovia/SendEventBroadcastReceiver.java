/*
 * On each broadcast, removes the "set_event_sending_timer" key from the private "t_unity_pref"
 * preferences and then asks ManageEvent to send the stored events.
 */
package com.quanovia.quanovia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quanovia.quanovia.data.db.ManageEvent;

public class SendEventBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SendEventBroad", "onReceive");
        SharedPreferences        pref = context.getSharedPreferences("t_unity_pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("set_event_sending_timer");
        // apply() writes asynchronously; the in-memory preferences drop the key at once, before
        // sendEvent runs.
        edit.apply();
        new ManageEvent(context).sendEvent();
    }
}
