package com.talvato.android.quinoa.lib;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmTaskService;
import com.quanovia.quanovia.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the bundled Sense360 SDK in its tests: a device with Google Play services and the
 * location permission granted, whose system starts the services the SDK asks for, stops the ones
 * it stops, hands its broadcasts to the manifest's receivers and fires its alarms (the
 * GcmNetworkManager stand-in keeps its tasks there).
 */
public abstract class QuinoaHostTest extends AppTest {

    protected Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int broadcastsDelivered;
    private Thread.UncaughtExceptionHandler processExceptionHandler;

    @Before
    public void device() throws ReflectiveOperationException {
        processExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        installPlayServices();
    }

    /**
     * Google Play services and the Play Store, installed as system apps signed with Google's
     * certificate: the first of those play-services-basement checks the packages against.
     */
    private void installPlayServices() throws ReflectiveOperationException {
        Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        known.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]));
        for (String name : new String[]{GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * The system ends the process: its services go, and so does the crash handler the SDK set for
     * it (it would end the test run on a crash of a later test's thread).
     */
    @After
    public void shutDown() {
        for (String name : new ArrayList<>(services.keySet())) destroy(name);
        Thread.setDefaultUncaughtExceptionHandler(processExceptionHandler);
    }

    /**
     * Runs the service starts and stops the SDK asked for, and hands the broadcasts sent meanwhile
     * to the receivers of the manifest, as the system does.
     */
    protected void runServices() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        while (broadcastsDelivered < broadcasts.size()) {
            Intent broadcast = broadcasts.get(broadcastsDelivered++);
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                try {
                    ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                            .onReceive(app, broadcast);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            destroy(stop.getComponent().getClassName());
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), start).create();
                services.put(name, controller);
            }
            controller.withIntent(start).startCommand(0, ++startId);
            lastStartIds.put(name, startId);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ShadowService service = shadowOf(services.get(name).get());
            // stopSelf(startId) stops the service only when no later start came.
            if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(name))) {
                destroy(name);
            }
        }
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fires the earliest alarm that starts the component (with the task tag, for the task
     * services: the tag or its one-off variant), as the system does when its time comes; then
     * runs the services it started. False when no such alarm is set.
     */
    protected boolean fire(Class<?> component, String tag) throws Exception {
        ScheduledAlarm earliest = null;
        for (ScheduledAlarm alarm : alarms()) {
            PendingIntent operation = alarm.operation;
            if (operation == null || shadowOf(operation).isCanceled()) continue;
            Intent intent = shadowOf(operation).getSavedIntent();
            ComponentName target = intent.getComponent();
            String alarmTag = intent.getStringExtra("tag");
            boolean tagMatches = tag == null || tag.equals(alarmTag) || (tag + ".oneoff").equals(alarmTag);
            if (target != null && target.getClassName().equals(component.getName()) && tagMatches
                    && (earliest == null || alarm.triggerAtTime < earliest.triggerAtTime)) {
                earliest = alarm;
            }
        }
        if (earliest == null) return false;
        earliest.operation.send();
        settle(10);
        runServices();
        return true;
    }

    /** Fires the task's alarm and waits until the task service has run it and stopped. */
    protected boolean runTask(Class<? extends GcmTaskService> service, String tag) throws Exception {
        if (!fire(service, tag)) return false;
        await(() -> !services.containsKey(service.getName()));
        return true;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Waits (running the services the SDK starts meanwhile) until the condition holds. */
    protected void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    /** The lines of the SDK's event files of a kind (events, continuous_events). */
    protected List<String> eventLines(String directory) {
        List<String> lines = new ArrayList<>();
        File[] files = new File(app.getFilesDir(), "sense360/" + directory).listFiles();
        if (files == null) return lines;
        try {
            for (File file : files) {
                if (file.getName().endsWith(".log")) lines.addAll(Files.readAllLines(file.toPath()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    protected String userId() {
        return new UserDataManager(new QuinoaContext(app)).getUserId();
    }
}
