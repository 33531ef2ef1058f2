/*
 * Keeps timed queues of Twitter, curated-content, program-info and ad-target state. A server
 * answer goes through applyStateAnswer, then AppStateUpdateDeserializer, then updateAppState.
 * updateAppState adds one StateValue per type, schedules the next poll from the answer and queues
 * one listener pass. One scheduled thread runs both the poll and the listener passes, while
 * listener callbacks are posted to the main thread. While any StateType has a listener, a pass
 * also repeats every 30 seconds.
 */
package com.quanovia.quanovia.appstate;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.network.WelrevikApi;
import com.quanovia.quanovia.appstate.model.AdTargetStateValue;
import com.quanovia.quanovia.appstate.model.AppStateUpdate;
import com.quanovia.quanovia.appstate.model.ProgramInfo;
import com.quanovia.quanovia.appstate.model.TwitterUpdate;
import com.quanovia.quanovia.twitterUtilPackage.CuratedContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Enum singleton. The constructor runs on first use of INSTANCE and gets the shared API.
 */
public enum AppState {
    INSTANCE;
    private static final long NOTIFY_LISTENERS_PERIOD_SECONDS = 30;
    private final WelrevikApi welrevikApi;
    private final Handler mainThreadHandler;
    private final ScheduledExecutorService scheduledExecutorService;
    private final Map<StateType.Key, StateType<?>> stateTypeMap;
    /**
     * Runs on the executor thread and posts one notify per state type to the main thread. It
     * checks for interruption between types so that a cancelled pass stops posting early.
     */
    private final Runnable notifyListenersRunnable = new Runnable() {
        @Override
        public void run() {
            Iterator<StateType<?>> iterator = stateTypeMap.values().iterator();
            while (iterator.hasNext()) {
                final StateType<?> stateType = iterator.next();
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateType.notifyStateChangeListener();
                    }
                });
            }
        }
    };

    /**
     * notificationFuture is the repeating listener pass; manualUpdateFuture is the single pending
     * poll.
     */
    private ScheduledFuture<?> notificationFuture;
    private ScheduledFuture<?> manualUpdateFuture;

    AppState() {
        this.welrevikApi = ServerAccess.getInstance().getApi();
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        // A single thread, so a poll and a listener pass never run at the same time.
        this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        this.stateTypeMap = new HashMap<>(3);

        // Initialize state types
        stateTypeMap.put(StateType.Key.TWITTER_UPDATE, new StateType<TwitterUpdate>(StateType.Key.TWITTER_UPDATE));
        stateTypeMap.put(StateType.Key.CURATED_CONTENT, new StateType<CuratedContent>(StateType.Key.CURATED_CONTENT));
        stateTypeMap.put(StateType.Key.PROGRAM_INFO_UPDATE, new StateType<ProgramInfo>(StateType.Key.PROGRAM_INFO_UPDATE));
        stateTypeMap.put(StateType.Key.AD_TYPE, new StateType<AdTargetStateValue>(StateType.Key.AD_TYPE));
    }

    /**
     * Cancels any pending poll without interrupting one already running. It schedules a new poll
     * only for a positive delay in milliseconds, so null, zero or a negative value just cancels.
     */
    public synchronized void updateManualUpdateCheck(final @Nullable Long delay) {
        if (manualUpdateFuture != null && !manualUpdateFuture.isCancelled()) {
            manualUpdateFuture.cancel(false);
        }

        if (delay != null && delay > 0) {
            manualUpdateFuture = scheduledExecutorService.schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            // The tuner value comes from the "Welrevik" preferences and is sent as
                            // null when absent.
                            String tuner = App.getInstance().getSharedPreferences("Welrevik", 0)
                                    .getString("tuner", null);
                            // A failure is ignored; the answer is applied, which schedules the
                            // next check.
                            welrevikApi.stateUpdate(tuner).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void success(ResponseBody response, Response<ResponseBody> response2) {
                                    applyStateAnswer(response);
                                }
                                @Override
                                public void failure(CallError error) {
                                }
                            });
                        }
                    },
                    delay,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Applies an answer of the state endpoint, read by AppStateUpdateDeserializer. An answer without
     * "updates" (or none) changes nothing.
     */
    public void applyStateAnswer(@Nullable ResponseBody answer) {
        // A null body leaves all state untouched and schedules no further poll.
        if (answer == null) return;
        try {
            // JSON that the deserializer rejects with a runtime exception is printed and dropped,
            // and no next poll is scheduled.
            AppStateUpdate appStateUpdate = new GsonBuilder()
                    .registerTypeAdapter(AppStateUpdate.class, new AppStateUpdateDeserializer())
                    .create()
                    .fromJson(answer.charStream(), AppStateUpdate.class);
            if (appStateUpdate != null) {
                updateAppState(appStateUpdate);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * All four types receive values stamped with the same local "now". A value whose timestamp
     * equals one already queued compares equal in the sorted set, so it is not added.
     */
    public synchronized void updateAppState(AppStateUpdate appStateUpdate) {
        long now = System.currentTimeMillis();
        getAdStateType().addAllValues(new StateValue<>(now, appStateUpdate.adTypeStateValueList.getStateValueList()));
        getTwitterUpdateStateType().addAllValues(new StateValue<>(now, appStateUpdate.twitterUpdateList.getStateValueList()));
        getCuratedContent().addAllValues(new StateValue<>(now, appStateUpdate.curatedContentList.getStateValueList()));
        getProgramInfoStateType().addAllValues(new StateValue<>(now, appStateUpdate.programInfoList.getStateValueList()));

        // The server's next-update time, in seconds, is scaled to milliseconds and made relative.
        // Example: 60 s ahead gives about 60000 ms, while a time already past gives a delay of
        // zero or less and only cancels.
        updateManualUpdateCheck((appStateUpdate.nextManualStateUpdate * 1000L) - System.currentTimeMillis());

        // Queues one immediate listener pass so that new values reach listeners without waiting
        // for the 30-second period.
        scheduledExecutorService.execute(notifyListenersRunnable);
    }

    /**
     * The cast matches the type the constructor stored under this key.
     */
    public synchronized StateType<TwitterUpdate> getTwitterUpdateStateType() {
        //noinspection unchecked
        return (StateType<TwitterUpdate>) stateTypeMap.get(StateType.Key.TWITTER_UPDATE);
    }

    public synchronized StateType<CuratedContent> getCuratedContent() {
        //noinspection unchecked
        return (StateType<CuratedContent>) stateTypeMap.get(StateType.Key.CURATED_CONTENT);
    }

    public synchronized StateType<ProgramInfo> getProgramInfoStateType() {
        //noinspection unchecked
        return (StateType<ProgramInfo>) stateTypeMap.get(StateType.Key.PROGRAM_INFO_UPDATE);
    }

    public synchronized StateType<AdTargetStateValue> getAdStateType() {
        //noinspection unchecked
        return (StateType<AdTargetStateValue>) stateTypeMap.get(StateType.Key.AD_TYPE);
    }

    /**
     * Called by StateType.setStateChangeListener. It starts the repeating pass when at least one
     * listener exists and stops it when none remain.
     */
    void notifyStateChangeListenerModified() {
        Iterator<StateType<?>> iterator = stateTypeMap.values().iterator();
        while (iterator.hasNext()) {
            StateType<?> value = iterator.next();
            if (value.hasStateChangeListener()) {
                if (!isNotificationTaskRunning()) {
                    startNotificationTask();
                }
                return;
            }
        }

        stopNotificationTask();
    }

    /**
     * An initial delay of 0 makes the first pass run at once. It throws if a pass is already
     * scheduled, so callers check isNotificationTaskRunning first.
     */
    private void startNotificationTask() {
        if (isNotificationTaskRunning()) {
            throw new IllegalStateException("Notification task already running!");
        }
        notificationFuture = scheduledExecutorService
                .scheduleAtFixedRate(notifyListenersRunnable, 0, NOTIFY_LISTENERS_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private void stopNotificationTask() {
        if (notificationFuture != null && !notificationFuture.isCancelled()) {
            // Passing false lets a pass that is already running finish.
            notificationFuture.cancel(false);
        }
    }

    private boolean isNotificationTaskRunning() {
        // isDone turns true after cancel, so a cancelled task counts as not running and can be
        // restarted.
        return notificationFuture != null && !notificationFuture.isDone();
    }
}
