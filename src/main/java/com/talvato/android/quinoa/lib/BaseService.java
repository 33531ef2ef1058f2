/*
 * Service base that turns the Android lifecycle callbacks into abstract hooks, each wrapped so
 * exceptions are traced instead of thrown. onCreate builds the tracer and QuinoaContext used by
 * every later hook, then calls create. Start commands reach startCommand only while the SDK
 * reports itself started; otherwise the service stops itself. The factory methods can be
 * overridden to substitute the tracer, context or SDK manager.
 */
package com.talvato.android.quinoa.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

public abstract class BaseService extends Service {

    protected Tracer mTracer;
    protected QuinoaContext mQuinoaContext;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The tracer is built first because the catch below and every later callback use it.
            mTracer = createTracer();
            mQuinoaContext = createQuinoaContext();
            create();
        }
        catch (Exception e) {
            mTracer.traceError(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A new SdkManager is built on each start, so the started state is read at start time.
            if(getSdkManager(mQuinoaContext).isSdkStarted()) {
                return startCommand(intent, flags, startId);
            }
            mTracer.trace("SDK is in stopped state but service was started. Stopping...");
            // Both the stopped-SDK path and the exception path stop the service and return
            // START_NOT_STICKY, so the system does not recreate it after it is killed.
            stopSelf();
        }
        catch (Exception e) {
            mTracer.traceError(e);
            stopSelf();
        }
        return START_NOT_STICKY;
    }
    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        try {
            mTracer.trace("Received onDestroy");
            destroy();
        }
        catch (Exception e) {
            mTracer.traceError(e);
        }
        finally {
            // The super call sits in finally, so the framework callback always runs even when the
            // hook throws.
            super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            mTracer.trace("Received onLowMemory");
            lowMemory();
        }
        catch (Exception e) {
            mTracer.traceError(e);
        }
        finally {
            super.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            mTracer.trace("Received onTrimMemory: " + level);
            trimMemory(level);
        }
        catch (Exception e) {
            mTracer.traceError(e);
        }
        finally {
            super.onTrimMemory(level);
        }
    }

    protected abstract void create();
    protected abstract int startCommand(Intent intent, int flags, int startId);
    public abstract void destroy();
    protected abstract void lowMemory();
    protected abstract void trimMemory(int level);

    protected Tracer createTracer() {
        return new Tracer(getClass().getSimpleName());
    }

    protected QuinoaContext createQuinoaContext() {
        return new QuinoaContext(getApplicationContext());
    }

    protected QuinoaContext getQuinoaContext() {
        return mQuinoaContext;
    }

    protected SdkManager getSdkManager(QuinoaContext quinoaContext) {
        return new SdkManager(quinoaContext);
    }

    @VisibleForTesting
    Tracer getTracer() {
        return mTracer;
    }

}
