package com.quanovia.quanovia;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.quanovia.quanovia.streaming.WelrevikService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it takes "Test" + the manifest's application class): the real
 * App, plus the host's part that Android does and Robolectric doesn't. Binding WelrevikService
 * yields the binder of a created service, and AppTest hands that service the starts it receives.
 * The manifest's content providers are created before the app starts, as Android does and
 * Robolectric doesn't (androidx.startup's process lifecycle, the visit SDK's WorkManager set-up,
 * Picasso's context, the collection SDK's preferences). Android's VM names itself Dalvik, which
 * makes Retrofit hand callbacks to the main thread, as the app expects.
 */
public class TestApp extends App {
    static ServiceController<WelrevikService> welrevikService;

    @Override
    public void onCreate() {
        // Android names the main process after the package; WorkManager runs work only there.
        getApplicationInfo().processName = getPackageName();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        welrevikService = Robolectric.buildService(WelrevikService.class).create();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, WelrevikService.class), welrevikService.get().onBind(null));
        super.onCreate();
    }
}
