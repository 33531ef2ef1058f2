/*
 * Runs stop and departure detection as an engine feature. Location, activity and Wi-Fi inputs are
 * wrapped as StateEvents and handed by type to the configured MotionStateProviders, which later
 * call back into updateState with a MOVING or STOPPED verdict. updateState resolves the new motion
 * state and picks an arrival, a departure or nothing. It turns that into visit creation, backfill
 * or departure through the visit handler. The motion state and the last visit transition are
 * mirrored into SdkPreferences on every write, so initialize can restore them. initialize must run
 * before any event is handled, and handling must happen off the main thread.
 */
package com.ixtaren.internal.state

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.MotionStateProviderType
import com.ixtaren.internal.api.types.StateMachineConfig
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.data.locations.LocationHistoryRepository
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.internal.location.LocationProvider
import com.ixtaren.internal.logging.PilgrimLogItem
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.ixtaren.internal.models.LocationHistoryPoint
import com.ixtaren.internal.pilgrim.LocationProcessingFeature
import com.ixtaren.internal.pilgrim.MotionProcessingFeature
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimEngine.NeedEngineRestart
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer.PilgrimServices
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.ixtaren.internal.pilgrim.PilgrimVisitHandler
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.ixtaren.internal.pilgrim.UserStatesCache
import com.ixtaren.internal.pilgrim.VisitHandler
import com.ixtaren.internal.pilgrim.WifiProcessingFeature
import com.ixtaren.internal.state.StateEvent.ActivityTransitionEvent
import com.ixtaren.internal.state.StateEvent.WifiEvent
import com.ixtaren.internal.state.providers.ActivityMotionStateProvider
import com.ixtaren.internal.state.providers.ActivityTransitionProvider
import com.ixtaren.internal.state.providers.LocationAwareStateProvider
import com.ixtaren.internal.state.providers.LocationAwareStateProviderImpl
import com.ixtaren.internal.state.providers.MotionStateProvider
import com.ixtaren.internal.state.providers.WifiProvider
import com.ixtaren.internal.state.providers.WifiStateProvider
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.internal.util.PilgrimEngineUtils
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.PilgrimSdkBackfillNotification
import com.ixtaren.pilgrim.Visit
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult
import java.util.concurrent.TimeUnit

internal fun locationOrElse(location: FoursquareLocation?, getLocation: () -> FoursquareLocation): FoursquareLocation {
    return location ?: getLocation()
}

// Returns the receiver, or the fallback's result when the receiver is null.
internal fun <T> T?.orElse(fallback: () -> T?): T? = this ?: fallback()

/**
 * Implements all three processing interfaces so the engine can feed it every input kind. It also
 * implements MotionDetectionStateMachine so providers report back to this same instance.
 */
internal class StateMachineFeature : LocationProcessingFeature, MotionProcessingFeature, WifiProcessingFeature, MotionDetectionStateMachine {
    lateinit var context: Context
    lateinit var engine: PilgrimEngine
    lateinit var services: PilgrimServices
    private lateinit var settings: PilgrimSettings
    private lateinit var sdkPreferences: SdkPreferences
    private lateinit var locationProvider: LocationProvider
    private lateinit var locationHistoryRepository: LocationHistoryRepository
    private lateinit var visitStateHandler: VisitHandler

    // Every assignment writes through to SdkPreferences, so services must be set before the first
    // write. The UNKNOWN initializer bypasses the setter and is not persisted.
    private var currentState: MotionDetectionStateMachine.MotionState = MotionDetectionStateMachine.MotionState.UNKNOWN
        set(value) {
            field = value
            services.sdkPreferences().stateMachineState = value
        }
    // Snapshot of the config the current providers were built from; createProviders refreshes it
    // and hasProviderConfigChanged compares against it.
    private var stateMachineConfig: StateMachineConfig? = null
    // Persisted like currentState. While it is ARRIVAL, a STOPPED update does not trigger another
    // arrival.
    private var lastVisitTransition: MotionDetectionStateMachine.VisitTransition = MotionDetectionStateMachine.VisitTransition.NO_ACTION
        set(value) {
            field = value
            services.sdkPreferences().stateMachineVisitTransitionState = value
        }

    // Rebuilt only by replaceProviders; each provider receives this instance through initialize so
    // it can call updateState.
    internal val providers: MutableList<MotionStateProvider> = mutableListOf()

    // Read from settings on every access, so a settings change takes effect without
    // reinitializing.
    override val isEnabled: Boolean
        get() = services.settings().shouldUseStateMachineStopDetection()

    // Order matters here. services is assigned before currentState and lastVisitTransition, whose
    // setters write through it. context and services are set before replaceProviders, so the new
    // providers get initialized with this machine.
    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.context = context
        this.services = services
        this.engine = engine
        settings = services.settings()
        locationProvider = services.locationManager()
        sdkPreferences = services.sdkPreferences()
        locationHistoryRepository = services.locationHistoryRepository()
        visitStateHandler = PilgrimVisitHandler(context, services, services.visitNotificationService())

        replaceProviders(createProviders())
        // A restored STOPPED state survives only while a current visit is still saved; see
        // resolveInitialState.
        currentState = resolveInitialState(services, context)
        lastVisitTransition = loadVisitTransition(services)
    }

    // Clears the motion state and stop region first, then lets each provider drop its own data;
    // the provider list itself is kept.
    override fun clear(context: Context) {
        reset()
        providers.forEach { it.clear() }
    }

    override fun onSdkConfigurationChanged() {
        // The isInitialized guard skips configuration changes that arrive before initialize.
        // Providers are rebuilt only when an enabled flag, weight, cooldown or staleTime differs.
        if (this::services.isInitialized && hasProviderConfigChanged()) {
            replaceProviders(createProviders())
        }
    }

    override fun processLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: NeedEngineRestart,
    ) {
        handleEvent(StateEvent.LocationEvent(newLocation), wakeupSource, needsEngineRestart)
    }

    override fun processMotion(
        context: Context,
        activityRecognition: ActivityRecognitionResult?,
        activityTransition: ActivityTransitionResult,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: NeedEngineRestart,
    ) {
        handleEvent(ActivityTransitionEvent(activityTransition, activityRecognition), wakeupSource, needsEngineRestart)
    }

    override fun processConnectedWifi(
        context: Context,
        wifiInfo: ConnectedWifiInfo,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: NeedEngineRestart,
    ) {
        handleEvent(WifiEvent(wifiInfo), wakeupSource, needsEngineRestart)
    }

    // Shared entry point of the three process methods. check throws IllegalStateException before
    // initialize, and a call on the main thread throws IllegalThreadStateException. When
    // SdkPreferences reports the SDK disabled, the event is not dispatched and the engine is
    // started instead; the log item is recorded in both cases.
    fun handleEvent(stateEvent: StateEvent, wakeupSource: BackgroundWakeupSource, needEngineRestart: NeedEngineRestart) {
        check(this::context.isInitialized && this::services.isInitialized) { "State Machine has to be initialized before handling any events." }

        if (AndroidUtil.onMainThread()) throw IllegalThreadStateException("State Machine event handling should happen in a background thread.")

        val logItem = PilgrimLogItem(services.settings())

        if (services.sdkPreferences().isEnabled) {
            dispatchEvent(stateEvent, wakeupSource, needEngineRestart, logItem)
        } else {
            engine.start(context, false)
        }
        services.logger().addLogItem(logItem)
    }

    override fun reset() {
        currentState = MotionDetectionStateMachine.MotionState.UNKNOWN
        settings.stopRegion = null
    }

    // Synchronized because providers may call it from their own threads, such as the activity
    // provider's verification threads. It finds a location, resolves the next motion state and
    // derives a visit transition from the old and new states and the stop region. It then stores
    // whatever the arrival or departure handler returns as lastVisitTransition.
    @Synchronized
    override fun updateState(
        provider: MotionStateProvider,
        newLocation: FoursquareLocation?,
        logItem: PilgrimLogEntry,
        needsRestart: NeedEngineRestart,
        movingState: MotionDetectionStateMachine.MotionState,
    ) {
        logItem.addNote("StateMachine.updateState is called because of ${provider.name}")
        // Without a location from the caller it asks the location provider, and a location found
        // that way is also written to location history. If neither yields a location, the update
        // is reported as an error and dropped, leaving currentState and lastVisitTransition
        // unchanged.
        val location = newLocation.orElse {
            locationProvider.getCurrentLocation(context).also { location ->
                val currentLocationAuthorization = AndroidUtil.getCurrentLocationAuthorization(context)
                if (location != null) {
                    val stateMachineBaseHistoryPoint = LocationHistoryPoint(
                        location,
                        null,
                        emptyList(),
                        null,
                        true,
                        BackgroundWakeupSource.UNKNOWN,
                        currentLocationAuthorization,
                    )
                    locationHistoryRepository.addToLocationHistory(stateMachineBaseHistoryPoint)
                }
            }
        } ?: run {
            reportStateError(movingState)
            logItem.addNote("Could not get a location object. Ignoring state update.")
            return
        }
        // Captured before the reassignment because determineVisitTransition needs both sides, e.g.
        // MOVING before and STOPPED after.
        val lastState = currentState
        // Every state resolves the same way: a MOVING report becomes MOVING, anything else
        // becomes STOPPED.
        currentState = when (currentState) {
            MotionDetectionStateMachine.MotionState.UNKNOWN -> resolveMovingOrStopped(movingState)
            MotionDetectionStateMachine.MotionState.MOVING -> resolveNextState(movingState)
            // STOPPED follows the provider's report, so a MOVING report leaves it.
            MotionDetectionStateMachine.MotionState.STOPPED -> resolveNextState(movingState)
        }
        val providedState = currentState
        val transition =
            determineVisitTransition(lastState, providedState, lastVisitTransition, location, logItem)
        // A departure always stores NO_ACTION. An arrival whose visit could not be created or
        // backfilled also stores NO_ACTION, so the next STOPPED update tries the arrival again.
        lastVisitTransition = when (transition) {
            MotionDetectionStateMachine.VisitTransition.ARRIVAL -> handleArrival(
                location,
                transition,
                logItem,
                needsRestart,
            )
            MotionDetectionStateMachine.VisitTransition.DEPARTURE -> handleDeparture(
                provider,
                location,
                logItem,
            )
            MotionDetectionStateMachine.VisitTransition.NO_ACTION -> MotionDetectionStateMachine.VisitTransition.NO_ACTION
        }
    }

    // Also records the config it read, which hasProviderConfigChanged later compares against. A
    // config with a providers list, even an empty one, yields exactly its enabled providers. Only
    // a missing config or list falls back to the location provider alone.
    private fun createProviders(): List<MotionStateProvider> {
        stateMachineConfig = settings.stateMachineConfig
        stateMachineConfig?.providers?.let { configuredProviders ->
            return configuredProviders.mapNotNull { provider ->
                if (provider.enabled) {
                    when (provider.type) {
                        MotionStateProviderType.ACTIVITY_RECOGNITION -> ActivityMotionStateProvider(services, services.sdkPreferences())
                        MotionStateProviderType.LOCATION -> LocationAwareStateProviderImpl(context, engine, services)
                        MotionStateProviderType.WIFI -> WifiStateProvider(context, services, provider.config)
                    }
                } else null
            }
        }
        return listOf(LocationAwareStateProviderImpl(context, engine, services))
    }

    private fun resolveMovingOrStopped(state: MotionDetectionStateMachine.MotionState) = when (state) {
        MotionDetectionStateMachine.MotionState.MOVING -> MotionDetectionStateMachine.MotionState.MOVING
        else -> MotionDetectionStateMachine.MotionState.STOPPED
    }

    // An empty list is ignored, so a config with every provider disabled keeps the current
    // providers running. Old providers are cleared before they are dropped.
    private fun replaceProviders(newProviders: List<MotionStateProvider>) {
        if (newProviders.isEmpty()) return
        providers.forEach { it.clear() }
        providers.clear()
        providers.addAll(newProviders)

        if (this::context.isInitialized && this::services.isInitialized) {
            providers.forEach { it.initialize(this) }
        }
    }

    // Walks only the providers in the new config and looks up the previous entry of the same type.
    // A type absent from the old config counts as changed, because its fields compare against
    // null. A type removed from the new config does not by itself count.
    private fun hasProviderConfigChanged(): Boolean {
        services.settings().stateMachineConfig?.providers?.forEach { provider ->
            val previousProvider = stateMachineConfig?.providers?.find { it.type == provider.type }
            if (provider.enabled != previousProvider?.enabled ||
                    provider.weight != previousProvider?.weight ||
                    provider.config?.cooldown != previousProvider?.config?.cooldown ||
                    provider.config?.staleTime != previousProvider?.config?.staleTime) {
                return true
            }
        }
        return false
    }

    // Starts as STOPPED only when the persisted state is STOPPED and a current visit is still
    // saved. A persisted MOVING, or STOPPED without a visit, starts as UNKNOWN.
    private fun resolveInitialState(services: PilgrimServices, context: Context): MotionDetectionStateMachine.MotionState {
        val shouldStartAsStopped =
            services.sdkPreferences().stateMachineState == MotionDetectionStateMachine.MotionState.STOPPED && Visit.getCurrentVisit(context) != null
        return if (shouldStartAsStopped) {
            MotionDetectionStateMachine.MotionState.STOPPED
        } else {
            MotionDetectionStateMachine.MotionState.UNKNOWN
        }
    }

    // Falls back to NO_ACTION when nothing was persisted.
    private fun loadVisitTransition(services: PilgrimServices): MotionDetectionStateMachine.VisitTransition =
        services.sdkPreferences().stateMachineVisitTransitionState ?: MotionDetectionStateMachine.VisitTransition.NO_ACTION

    // Routes by event type to every provider implementing the matching interface, in list order. A
    // provider implementing several interfaces receives each kind, and an event no provider
    // accepts goes nowhere.
    private fun dispatchEvent(event: StateEvent, wakeupSource: BackgroundWakeupSource, needEngineRestart: NeedEngineRestart, entry: PilgrimLogEntry) {
        when (event) {
            is StateEvent.LocationEvent -> providers.filterIsInstance<LocationAwareStateProvider>().forEach {
                it.processLocation(context, event.foursquareLocation, wakeupSource, needEngineRestart, entry)
            }
            is ActivityTransitionEvent -> providers.filterIsInstance<ActivityTransitionProvider>().forEach {
                it.processActivityTransition(context, event.activityTransitionResult, event.activityRecognitionResult, needEngineRestart, entry)
            }
            is WifiEvent -> providers.filterIsInstance<WifiProvider>().forEach {
                it.processConnectedWifi(context, event.connectedWifiInfo, needEngineRestart, entry)
            }
        }
    }

    // A STOPPED result yields ARRIVAL unless the stored transition already is ARRIVAL. Otherwise a
    // departure is found in one of three ways: a move into or out of MOVING together with the
    // factor 1.0 geofence check, the stopped-exit timer, or the factor 2.0 check alone. E.g.
    // MOVING to STOPPED with NO_ACTION stored returns ARRIVAL before any geofence is consulted.
    private fun determineVisitTransition(
        previousState: MotionDetectionStateMachine.MotionState,
        newState: MotionDetectionStateMachine.MotionState,
        lastTransition: MotionDetectionStateMachine.VisitTransition,
        location: FoursquareLocation,
        entry: PilgrimLogEntry,
    ): MotionDetectionStateMachine.VisitTransition {
        if (newState == MotionDetectionStateMachine.MotionState.STOPPED &&
            lastTransition != MotionDetectionStateMachine.VisitTransition.ARRIVAL) {
            return MotionDetectionStateMachine.VisitTransition.ARRIVAL
        }
        val isTransitioningToNewMovingState =
            newState == MotionDetectionStateMachine.MotionState.MOVING || previousState == MotionDetectionStateMachine.MotionState.MOVING
        // Holds what didExitCurrentGeoFence returns for factor 1.0 against settings.stopRegion; it
        // feeds both the moving departure and the exit timer.
        val insideCurrentGeoFence =
            PilgrimEngineUtils.didExitCurrentGeoFence(location, 1.0, settings.stopRegion, settings)
        // Same check with factor 2.0. When true, it alone forces a departure, whatever the motion
        // states.
        val outsideLargeGeoFence =
            PilgrimEngineUtils.didExitCurrentGeoFence(location, 2.0, settings.stopRegion, settings)
        val movingDeparture = isTransitioningToNewMovingState && insideCurrentGeoFence
        // Runs on every update that is not an arrival, so it also starts, clears or fires the
        // persisted exit timer as a side effect.
        val shouldDepartAfterStop = shouldDepartAfterStop(insideCurrentGeoFence, newState, location.time)
        val departure = shouldDepartAfterStop || movingDeparture || outsideLargeGeoFence

        val transition = if (departure) {
            MotionDetectionStateMachine.VisitTransition.DEPARTURE
        } else {
            MotionDetectionStateMachine.VisitTransition.NO_ACTION
        }
        logTransition(entry, previousState, newState, lastTransition, transition, insideCurrentGeoFence, outsideLargeGeoFence)
        return transition
    }

    // Keeps a persisted timer in stoppedExitTime, with -1 meaning not running. The first STOPPED
    // update with didExitGeoFence true stamps the location time and still returns false. Any later
    // STOPPED update at least ten minutes past the stamp returns true and clears it, whether or
    // not the location is still outside. E.g. an exit seen at 1,000,000 ms departs on the first
    // STOPPED update at 1,600,000 ms or later.
    private fun shouldDepartAfterStop(didExitGeoFence: Boolean, state: MotionDetectionStateMachine.MotionState, time: Long) =
        when {
            // Moving cancels any pending exit timer.
            state == MotionDetectionStateMachine.MotionState.MOVING -> {
                sdkPreferences.stoppedExitTime = -1L
                false
            }

            else -> {
                var stoppedExitTime = sdkPreferences.stoppedExitTime
                // Indicates the timer has started.
                val isTiming = stoppedExitTime != -1L
                // Outside the geofence while stopped: start the timer.
                if (didExitGeoFence && state == MotionDetectionStateMachine.MotionState.STOPPED && !isTiming) {
                    stoppedExitTime = time
                    sdkPreferences.stoppedExitTime = stoppedExitTime
                }
                // Ten minutes after the timer started while stopped, depart and reset the timer.
                if (isTiming &&
                    time >= stoppedExitTime + TimeUnit.MINUTES.toMillis(10L) &&
                    state == MotionDetectionStateMachine.MotionState.STOPPED) {
                    sdkPreferences.stoppedExitTime = -1L
                    true
                } else {
                    false
                }
            }
        }

    private fun resolveNextState(state: MotionDetectionStateMachine.MotionState) = when (state) {
        MotionDetectionStateMachine.MotionState.MOVING -> MotionDetectionStateMachine.MotionState.MOVING
        else -> MotionDetectionStateMachine.MotionState.STOPPED
    }

    // Hands the departure to the visit handler when a current visit is saved; with none, it resets
    // the state and stop region instead. Always returns NO_ACTION so a later STOPPED update can
    // arrive again.
    private fun handleDeparture(provider: MotionStateProvider, location: FoursquareLocation, entry: PilgrimLogEntry): MotionDetectionStateMachine.VisitTransition {
        entry.addNote("Transitioning to moving state")
        val context = context.applicationContext
        val currentVisit = Visit.getCurrentVisit(context)
        if (currentVisit != null) visitStateHandler.onDeparture(currentVisit, location, provider.name, entry)
        else reset()

        return MotionDetectionStateMachine.VisitTransition.NO_ACTION
    }

    // With a saved current visit it only tries to backfill that visit; without one it asks the
    // visit handler to create a visit. ARRIVAL is returned only if that step succeeds. A saved
    // visit that already has a pilgrimVisitId makes backfillVisit return false, so the result is
    // NO_ACTION.
    private fun handleArrival(
        location: FoursquareLocation,
        transition: MotionDetectionStateMachine.VisitTransition,
        entry: PilgrimLogEntry,
        restart: NeedEngineRestart,
    ): MotionDetectionStateMachine.VisitTransition {
        entry.addNote("Transitioning to a STOP state and creating a visit")
        if (Visit.getCurrentVisit(context) != null &&
                transition == MotionDetectionStateMachine.VisitTransition.ARRIVAL) {
            if (backfillVisit(context, Visit.getCurrentVisit(context), entry)) {
                return MotionDetectionStateMachine.VisitTransition.ARRIVAL
            }
        } else if (visitStateHandler.onArrival(location, entry, restart, StopDetectionAlgorithm.STATE_MACHINE) != null) {
            return MotionDetectionStateMachine.VisitTransition.ARRIVAL
        }

        return MotionDetectionStateMachine.VisitTransition.NO_ACTION
    }

    // Fills in a saved visit that has no pilgrimVisitId by searching at its location. It then
    // saves a new visit built from the response and sends a backfill notification. Failed searches
    // are counted in SdkPreferences and gate later attempts through exponential backoff. It
    // returns false when backoff blocks the attempt or the response lacks a pilgrimVisitId, which
    // also counts as a failure.
    private fun backfillVisit(context: Context, visit: Visit?, entry: PilgrimLogEntry): Boolean {
        if (visit == null || !visit.pilgrimVisitId.isNullOrEmpty()) return false
        val location = visit.location

        val failedSearchAttemptCount = sdkPreferences.failedRequestSubmitAttempts
        val failedSearchAttemptTime = sdkPreferences.failedRequestSubmitTime

        try {
            if (failedSearchAttemptCount > 0 && !DateTimeUtils.hasNowPassedExponentialBackoff(
                    failedSearchAttemptTime,
                    failedSearchAttemptCount,
                )
            ) {
                return false
            }
            // NONE is sent to the search as UNKNOWN; other types pass through.
            val locationType = when (visit.type) {
                LocationType.NONE -> LocationType.UNKNOWN
                else -> visit.type
            }

            // search request
            val result = services.api().pilgrimSearch(
                location = location,
                batteryOk = PilgrimEngineUtils.isBatteryOk(context, settings, DeviceUtils.getCurrentBatteryLevel(context)),
                logItem = entry,
                locationType = locationType,
                fullLocationSearch = false,
            )

            if (result.actualResponse?.pilgrimVisitId.isNullOrEmpty()) {
                recordFailedSubmit(failedSearchAttemptCount)
                return false
            }

            // create and save the new visit with the backfilled info
            services.logger().addPublicLogNote(LogLevel.DEBUG, "Filled in info at your current stop")
            val searchResponse = result.actualResponse ?: return false
            searchResponse.userStates?.let { UserStatesCache.saveUserStates(context, it, sdkPreferences) }
            // Keeps the old visit's arrival, location, Wi-Fi and state provider, and takes venue,
            // type, confidence, other venues and segments from the response.
            val newVisit = Visit(
                searchResponse.pilgrimVisitId!!,
                searchResponse.topVenue,
                searchResponse.locationType(),
                visit.arrival,
                searchResponse.confidence(),
                visit.location,
                visit.wifi,
                searchResponse.otherPossibleVenues,
                StopDetectionAlgorithm.STATE_MACHINE,
                searchResponse.segments,
                UserStatesCache.getLastKnownUserStates(context),
                visit.stateProvider,
            )
            visit.userStates = searchResponse.userStates
            Visit.saveCurrentVisit(context, newVisit)
            services.sdkOptions().notificationHandler.handleBackfillVisit(
                context,
                PilgrimSdkBackfillNotification(newVisit),
            )

            // reset "failed submit" state
            sdkPreferences.failedRequestSubmitAttempts = 0
            sdkPreferences.failedRequestSubmitTime = 0
        } catch (e: Exception) {
            // A ForcedFailException is not counted as a failed submit, so it does not lengthen the
            // backoff.
            if (e !is ForcedFailException) {
                recordFailedSubmit(failedSearchAttemptCount)
            }
        }

        return true
    }

    // The base time is stamped only on the first failure, so the backoff is measured from that
    // moment. E.g. going from 0 to 1 attempts sets the time, while going from 1 to 2 leaves it.
    private fun recordFailedSubmit(failedAttempts: Int) {
        // first attempt failed, update the base search attempt time
        if (failedAttempts == 0) sdkPreferences.failedRequestSubmitTime = System.currentTimeMillis()
        sdkPreferences.failedRequestSubmitAttempts = failedAttempts + 1
    }

    // Picks the message by the state the provider reported and hands it to the error reporter as
    // an IllegalStateException without throwing.
    private fun reportStateError(state: MotionDetectionStateMachine.MotionState) {
        val message = when (state) {
            MotionDetectionStateMachine.MotionState.MOVING -> LOCATION_GATHERING_MOVING_ERROR_MESSAGE
            MotionDetectionStateMachine.MotionState.STOPPED -> LOCATION_GATHERING_STOPPED_ERROR_MESSAGE
            else -> LOCATION_GATHERING_ERROR_MESSAGE
        }
        services.errorReporter().reportException(IllegalStateException(message))
    }

    private fun logTransition(
        entry: PilgrimLogEntry,
        previousState: MotionDetectionStateMachine.MotionState,
        newState: MotionDetectionStateMachine.MotionState,
        lastTransition: MotionDetectionStateMachine.VisitTransition,
        transition: MotionDetectionStateMachine.VisitTransition,
        didExitGeoFence: Boolean,
        didExitGeoFence1: Boolean,
    ) {
    }

    companion object {
        const val LOCATION_GATHERING_ERROR_MESSAGE =
            "Unable to get location when attempting to go to transition to an new Motion State"
        const val LOCATION_GATHERING_MOVING_ERROR_MESSAGE = "Unable to get location when attempting to go to MOVING"
        const val LOCATION_GATHERING_STOPPED_ERROR_MESSAGE = "Unable to get location when attempting to go to STOPPED"
    }
}
