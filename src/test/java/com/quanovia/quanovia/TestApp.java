package com.quanovia.quanovia;

import android.content.ComponentName;

import com.quanovia.quanovia.streaming.WelrevikService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it takes "Test" + the manifest's application class): the real
 * App, plus the host's part that Android does and Robolectric doesn't. Binding WelrevikService
 * yields the binder of a created service, and AppTest hands that service the starts it receives.
 * Retrofit answers on the main thread, as it does on the device's Dalvik VM (on a plain JVM it
 * would call back on OkHttp's threads).
 */
public class TestApp extends App {
    static ServiceController<WelrevikService> welrevikService;

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        welrevikService = Robolectric.buildService(WelrevikService.class).create();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, WelrevikService.class), welrevikService.get().onBind(null));
        super.onCreate();
    }
}
