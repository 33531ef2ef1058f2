/*
 * Keeps one running event producer for each continuous component type, built from the continuous
 * sections of a sensor configuration, with the shared recorder attached as each producer's
 * callback. startDataCollection chooses between a fresh start, a full restart or an in-place
 * update, depending on whether any producers are held. update stops and drops producers whose type
 * no longer appears in the config, then reuses start. start builds missing producers and restarts
 * existing ones only when their config values changed. The producer map is the only state that
 * records whether collection is running.
 */
package com.talvato.android.quinoa.lib.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.ContinuousComponentType;
import com.talvato.android.quinoa.lib.components.ContinuousConfigSection;
import com.talvato.android.quinoa.lib.components.ContinuousEventProducer;
import com.talvato.android.quinoa.lib.components.InvalidConfigurationException;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls the state of the continuous components.
 * Start or updates event producers.
 * Stops event producers.
 */
public class ContinuousEventsController {

    public static final String TAG = "ContinuousEventsController";

    private QuinoaContext mQuinoaContext;
    private BuilderFactory mBuilderFactory;
    private IEventDataRecorder mEventDataRecorder;
    /**
     * Keyed by component type, so there is at most one producer per type. An empty map means
     * collection is stopped, which is what isStarted reports.
     */
    private Map<ContinuousComponentType, ContinuousEventProducer> mEventProducers = new HashMap<>();
    private Tracer mTracer;

    public ContinuousEventsController(QuinoaContext quinoaContext, BuilderFactory builderFactory, IEventDataRecorder eventDataRecorder) {
        mTracer = new Tracer(TAG);

        mQuinoaContext = quinoaContext;
        mBuilderFactory = builderFactory;
        mEventDataRecorder = eventDataRecorder;
    }

    /**
     * With a null config or a null continuous section list, the call only traces an error and
     * leaves running producers untouched. forceRestart tears everything down before rebuilding.
     * Without it, running producers are kept and reconciled against the new config.
     */
    public void startDataCollection(@Nullable SensorConfigSettings sensorConfigSettings, @NonNull AppContext appContext, boolean forceRestart) {
        if (sensorConfigSettings == null || sensorConfigSettings.getContinuousSections() == null) {
            mTracer.traceError(new RuntimeException("Config must be present in order to start Continuous Events Controller"));
            return;
        }

        if (isStarted()) {
            if (forceRestart) {
                mTracer.trace("Restarting Continuous Events Controller");
                // Stopping first empties the map, so the start below builds every producer fresh
                // instead of taking its reuse branch.
                stopDataCollection();
                start(sensorConfigSettings, appContext);
            } else {
                mTracer.trace("Attempting to update Continuous Events Controller with new configuration values");
                update(sensorConfigSettings, appContext);
            }
        } else {
            mTracer.trace("Starting Continuous Events Controller");
            start(sensorConfigSettings, appContext);
        }
    }

    /**
     * Each producer is detached from the recorder before it is stopped. The map is then cleared
     * and the recorder flushed once all producers are gone.
     */
    public void stopDataCollection() {
        for (Map.Entry<ContinuousComponentType, ContinuousEventProducer> entry : mEventProducers.entrySet()) {
            ContinuousEventProducer eventProducer = entry.getValue();
            eventProducer.removeCallback(mEventDataRecorder);
            eventProducer.stop(mQuinoaContext);
        }
        mEventProducers.clear();
        mEventDataRecorder.flush();

        mTracer.trace("Stopped data collection");
    }

    /**
     * Each section is handled on its own: an exception for one section is traced and the loop
     * moves on to the next. If a config lists the same type twice, the second section takes the
     * existing-producer branch and is compared against the producer built from the first.
     */
    private void start(SensorConfigSettings sensorConfigSettings, AppContext appContext) {
        for (ContinuousConfigSection continuousConfigSection : sensorConfigSettings.getContinuousSections()) {
            ContinuousComponentType componentType = continuousConfigSection.getSectionType();
            try {
                // Example: a config with types A and B while only A is running sends A to the
                // reuse branch, while B is built, attached, started and stored.
                if (!mEventProducers.containsKey(componentType)) {
                    ContinuousEventProducer eventProducer = mBuilderFactory.createBuilder(componentType)
                            .build(mQuinoaContext, appContext, continuousConfigSection);
                    // A builder that returns null is turned into an exception, caught below, so a
                    // null producer is never stored.
                    if (eventProducer == null) {
                        throw new InvalidConfigurationException("Unable to build producer for component type: " + componentType);
                    }

                    // The recorder is attached before start, so the producer already has its
                    // callback when it begins running.
                    eventProducer.addCallback(this.mEventDataRecorder);
                    eventProducer.start(mQuinoaContext);

                    // Stored only after build and start both succeed. If either fails, the type
                    // stays absent and a later call tries to build it again.
                    mEventProducers.put(componentType, eventProducer);
                    mTracer.trace("Built and started: " + eventProducer);
                } else {
                    ContinuousEventProducer eventProducer = mEventProducers.get(componentType);

                    // A new app context is applied without a restart. Only changed config values
                    // force the stop, update and start sequence.
                    if (!appContext.equals(eventProducer.getAppContext())) {
                        eventProducer.setAppContext(appContext);
                        mTracer.trace(componentType + " updated with new App Context");
                    }

                    if (eventProducer.haveConfigValuesChanged(continuousConfigSection)) {
                        // Values are changed only while the producer is stopped, then it is
                        // started again with them.
                        eventProducer.stop(mQuinoaContext);
                        eventProducer.updateConfigValues(continuousConfigSection);
                        eventProducer.start(mQuinoaContext);

                        mTracer.trace("Updated: " + eventProducer);
                    }
                }
            } catch (Exception ex) {
                mTracer.traceError(ex);
            }
        }
    }

    /**
     * Reached only when producers are already running and no restart was requested.
     */
    private void update(SensorConfigSettings sensorConfigSettings, AppContext appContext) {
        List<ContinuousComponentType> outdatedComponents = getOutdatedComponents(sensorConfigSettings.getContinuousSections());
        for (ContinuousComponentType componentType : outdatedComponents) {
            ContinuousEventProducer producer = mEventProducers.get(componentType);
            // Detached before being stopped, in the same order as stopDataCollection.
            producer.removeCallback(mEventDataRecorder);
            producer.stop(mQuinoaContext);

            mEventProducers.remove(componentType);
        }

        // Producers whose type is still configured go through start's reuse branch, so they keep
        // running unless their values changed.
        start(sensorConfigSettings, appContext);

        // Flush the recorder when no producers remain after the update.
        if (mEventProducers.isEmpty()) {
            mEventDataRecorder.flush();
        }
    }

    /**
     * Returns the running types that the new section list does not mention. For example, running
     * {A, B} with sections for {B, C} yields [A].
     */
    private List<ContinuousComponentType> getOutdatedComponents(List<ContinuousConfigSection> updatedConfigSections) {
        List<ContinuousComponentType> updatedComponentTypes = new ArrayList<>();
        for (ContinuousConfigSection section : updatedConfigSections) {
            updatedComponentTypes.add(section.getSectionType());
        }

        List<ContinuousComponentType> outdatedComponents = new ArrayList<>();
        for (Map.Entry<ContinuousComponentType, ContinuousEventProducer> entry : mEventProducers.entrySet()) {
            if (!updatedComponentTypes.contains(entry.getKey())) {
                outdatedComponents.add(entry.getKey());
            }
        }

        return outdatedComponents;
    }

    /**
     * True while at least one producer is held. A start in which every section failed to build
     * leaves this false.
     */
    public boolean isStarted() {
        return !mEventProducers.isEmpty();
    }

    /**
     * Returns the live map itself, so tests see later changes to it.
     */
    @VisibleForTesting
    Map<ContinuousComponentType, ContinuousEventProducer> getEventProducers() {
        return mEventProducers;
    }
}
