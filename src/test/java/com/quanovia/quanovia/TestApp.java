package com.quanovia.quanovia;

import android.content.ComponentName;

import androidx.startup.AppInitializer;
import androidx.work.WorkManager;
import androidx.work.WorkManagerInitializer;

import com.quanovia.quanovia.streaming.WelrevikService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it takes "Test" + the manifest's application class): the real
 * App, plus the host's part that Android does and Robolectric doesn't. Binding WelrevikService
 * yields the binder of a created service, and AppTest hands that service the starts it receives.
 * The manifest's androidx.startup provider, which Robolectric doesn't run, sets WorkManager up
 * (once per JVM: WorkManager keeps its instance in a static). Android's VM names itself Dalvik,
 * which makes Retrofit hand callbacks to the main thread, as the app expects.
 */
public class TestApp extends App {
    static ServiceController<WelrevikService> welrevikService;

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        if (!WorkManager.isInitialized()) {
            AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        }
        welrevikService = Robolectric.buildService(WelrevikService.class).create();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, WelrevikService.class), welrevikService.get().onBind(null));
        super.onCreate();
    }
}
