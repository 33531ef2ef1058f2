/*
 * IntentService base that passes each intent to handleIntent on the worker thread and traces,
 * rather than rethrows, any Exception or IncompatibleClassChangeError, using a tracer named after
 * the service; other Errors still propagate.
 */
package com.talvato.android.quinoa.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class BaseIntentService extends IntentService {

    protected final Tracer mTracer;

    public BaseIntentService(String name) {
        super(name);
        mTracer = new Tracer(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            handleIntent(intent);
        }
        catch (Exception e) {
            mTracer.traceError(e);
        } catch (IncompatibleClassChangeError error) {
            mTracer.traceError(new Exception(error));
        }
    }

    protected Context getContext() {
        return getApplicationContext();
    }

    protected abstract void handleIntent(Intent intent);

}
