/*
 * Turns each incoming location fix into a motion state for the motion detection state machine and
 * keeps the local signal history trimmed. processLocation writes a location history point for each
 * fix. The point is marked unused when the fix fails the accuracy check or the speed strategy
 * rejects it. Accepted fixes go to the configured speed strategy, and its state is mapped to the
 * state machine's enum and passed to updateState. Accepted fixes may also be buffered into a
 * mall-mode trail, which is sent in one request once mall mode is switched off. initialize must
 * run before processLocation, because stateMachine is a lateinit field set there.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.clustering.RegionAggregator
import com.ixtaren.internal.data.db.tables.BatteryWatcherTable
import com.ixtaren.internal.data.db.tables.BeaconTrailsTable
import com.ixtaren.internal.data.db.tables.LocationHistoryTable
import com.ixtaren.internal.data.db.tables.RegionHistoryTable
import com.ixtaren.internal.data.db.tables.WifiTrailsTable
import com.ixtaren.internal.data.locations.LocationHistoryRepository
import com.ixtaren.internal.models.LocationHistoryPoint
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimEngine.NeedEngineRestart
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer.PilgrimServices
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.ixtaren.internal.pilgrim.SearchHelper
import com.ixtaren.internal.state.MotionDetectionStateMachine
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.util.PilgrimApiUtils
import com.ixtaren.internal.util.PilgrimEngineUtils
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit
import java.util.concurrent.TimeUnit

class LocationAwareStateProviderImpl(
        val applicationContext: Context,
        val engine: PilgrimEngine,
        val services: PilgrimServices
) : LocationAwareStateProvider {

    override val name = "placeDetection"

    private val wifiManager = services.wifiManager()
    private val logger = services.logger()
    private val settings = services.settings()
    private val sdkPreferences = services.sdkPreferences()
    private val api = services.api()
    private val databaseProvider = services.databaseProvider()
    private val errorReporter = services.errorReporter()
    private val locationHistoryRepository: LocationHistoryRepository = services.locationHistoryRepository()
    /**
     * Set only by initialize; an accepted fix that reaches updateState before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateMachine: MotionDetectionStateMachine
    /**
     * The mall-mode buffer lives as long as this provider, so points gathered over many
     * processLocation calls collect here until handleMallMode sends and clears them.
     */
    private val mallMode = MallMode()

    override fun initialize(stateMachine: MotionDetectionStateMachine) {
        this.stateMachine = stateMachine
    }

    override fun processLocation(
            context: Context,
            newLocation: FoursquareLocation,
            wakeupSource: BackgroundWakeupSource,
            needsEngineRestart: NeedEngineRestart,
            logItem: PilgrimLogEntry
    ) {

        // Wifi scans matching the fix's timestamp are attached to history points only when signal
        // history logging is on; otherwise every point from this call carries an empty list.
        val wifiList = if (settings!!.isSignalHistoryLoggingEnabled) {
            wifiManager!!.getWifiScanResultsFromDatabase(newLocation.time)
        } else {
            emptyList()
        }

        // The motion reading and authorization are read once up front, so every history point
        // written below, used or not, carries the same values.
        val motionReading = services.signalCollector().motionReading
        val authorization = AndroidUtil.getCurrentLocationAuthorization(context)

        // check if a new location is usable
        if (!isUsableLocation(newLocation, context, logItem)) {
            // add the unusable location point to the db
            locationHistoryRepository.addToLocationHistory(
                    LocationHistoryPoint(
                            newLocation,
                            null, wifiList, motionReading, false, wakeupSource, authorization
                    )
            )
            // Unusable fixes never reach battery handling, the speed strategy, the settings save
            // or the purge; they only leave a history point with no action.
            return
        }

        // SearchHelper works out the battery level and whether it is acceptable from the settings
        // and this fix; battery is later passed to logLocationState, and batteryOk picks which
        // battery handler runs.
        val searchHelper = SearchHelper(context, settings!!, newLocation)

        val battery = searchHelper.battery

        val batteryOk = searchHelper.batteryOk

        // request an engine restart only if the battery handling asks for one
        needsEngineRestart.setOnlyIfTrue(
                if (batteryOk) {
                    PilgrimEngineUtils.handleBatteryOk(settings, logItem)
                } else {
                    PilgrimEngineUtils.handleBatteryLow(settings, logItem)
                }
        )

        // create current speed strategy
        val speedStrategy = services.speedStrategyFactory().buildSpeedStrategy(context, settings!!.stopDetectionAlgo)

        // The strategy judges from the fix and the services whether to use it; isValid is one of
        // the two conditions for feeding the fix in below.
        val useLocationResult = speedStrategy.shouldUseLatestLocation(newLocation, services)

        // get motion state before new location is processed
        val oldMotionState = speedStrategy.motionState

        // Stays null when the fix is not fed to the strategy, and the logging calls receive it in
        // that state.
        var motionState: MotionDetectionStateMachine.MotionState? = null

        // Both a valid strategy result and background location permission are needed; if either is
        // missing, the fix is still saved to history, but with no action and false, and the state
        // machine is not updated.
        if (useLocationResult.isValid && AndroidUtil.hasBackgroundLocationPermission(context)) {
            // update speed strategy
            speedStrategy.addLocation(newLocation, motionReading, wifiManager.getWifiPointsIfValid(), services)

            // save the current strategy state
            speedStrategy.save(context, logger)

            // get smoothed average location
            val smoothedLoc = speedStrategy.currentSmoothedLocation

            // get the updated motion state
            val strategyMotionState = speedStrategy.motionState

            // digest current motion state
            val detectionState = when (strategyMotionState) {
                // The strategy's three states map one to one onto the state machine's states;
                // because this when is an exhaustive expression with no else, a new strategy state
                // fails to compile until it is mapped here.
                BaseSpeedStrategy.MotionState.UNKNOWN -> MotionDetectionStateMachine.MotionState.UNKNOWN
                BaseSpeedStrategy.MotionState.STOPPED -> MotionDetectionStateMachine.MotionState.STOPPED
                BaseSpeedStrategy.MotionState.MOVING -> MotionDetectionStateMachine.MotionState.MOVING
            }
            motionState = detectionState

            // Accepted fixes are stored with true and with the action derived from the mapped
            // state, so STOPPED stores "stop", while rejected fixes pass null and false.
            locationHistoryRepository.addToLocationHistory(
                    LocationHistoryPoint(
                            newLocation,
                            motionStateToAction(detectionState),
                            wifiList,
                            motionReading,
                            true,
                            wakeupSource,
                            authorization
                    )
            )

            // check if mall mode is ON
            if (settings!!.shouldCollectMallModeTrails()) {
                // Reached only for accepted fixes, and only when the settings allow mall mode
                // trails; handleMallMode both collects points and, once the feature is off, sends
                // them.
                handleMallMode(context, settings!!, newLocation, detectionState, motionReading, wakeupSource, authorization)
            }

            // update the running state machine with the new motion state info
            stateMachine!!.updateState(this, newLocation, logItem, needsEngineRestart, detectionState)
        } else {
            locationHistoryRepository.addToLocationHistory(
                    LocationHistoryPoint(
                            newLocation,
                            null, wifiList, motionReading, false, wakeupSource, authorization
                    )
            )
        }

        //log location state either way
        logLocationState(
                logItem,
                newLocation,
                motionState,
                speedStrategy,
                battery = battery
        )

        //store what we just did in the settings
        settings!!.save(context)

        // oldMotionState was read before addLocation, so together with the strategy's current
        // state it shows the transition caused by this fix.
        logStrategyState(context, oldMotionState, speedStrategy, motionState, logItem)

        // Runs for accepted fixes and for fixes the strategy rejects, but not for fixes that
        // failed isUsableLocation, which returned earlier.
        purgeOldData()
    }

    private fun purgeOldData() {
        // Rows older than 24 hours before now are removed; a run at 12:00 drops location, wifi and
        // beacon rows stamped before 12:00 the day before.
        val expiredTimestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)

        // trim old history records
        val locationHistoryTable = databaseProvider.getTable(LocationHistoryTable::class.java)
        locationHistoryTable.clearOldLocations(expiredTimestamp)

        // trim old wifi pings
        val wifiTrailsTable = databaseProvider.getTable(WifiTrailsTable::class.java)
        wifiTrailsTable.clearOldWifiScans(expiredTimestamp)

        // trim old beacon pings
        val beaconTrailsTable = databaseProvider.getTable(BeaconTrailsTable::class.java)
        beaconTrailsTable.clearOldBeaconScans(expiredTimestamp)

        // take a battery sample
        val batteryWatcherTable = databaseProvider.getTable(BatteryWatcherTable::class.java)
        batteryWatcherTable!!.takePeriodicBatterySample(applicationContext, sdkPreferences)

        // check if it's time to update
        val regionHistoryTable = databaseProvider.getTable(RegionHistoryTable::class.java)
        val lastRegionUpdate = System.currentTimeMillis() - sdkPreferences.lastRegionUpdate
        // toDays truncates, so days > 1 needs at least two whole days since the last rebuild: 47
        // hours gives 1 and is skipped, 48 hours gives 2 and rebuilds. A stored value of 0 makes
        // the elapsed time span the whole epoch and triggers a rebuild at once.
        val days = TimeUnit.MILLISECONDS.toDays(lastRegionUpdate)

        if (days > 1) {
            //trigger regions rebuild
            val regionList = RegionAggregator.calculateRegions(regionHistoryTable.regionHistory)
            RegionAggregator.saveRegions(applicationContext, regionList)

            //update the preferences
            sdkPreferences.lastRegionUpdate = System.currentTimeMillis()

            //clear the history data
            regionHistoryTable.clearOldHistoryItems()
        }
    }

    private fun isUsableLocation(
            location: FoursquareLocation?,
            context: Context,
            logItem: PilgrimLogEntry
    ): Boolean {
        // ignore if null or invalid
        if (location == null || !location.isValid()) {
            return false
        }
        // notify about non-accurate locations
        if (location.accuracy >= 500) {
            //location received form location services is not accurate
            //notify about this
            services.logger().addPublicLogNote(LogLevel.DEBUG,
                    "Processing location with very low accuracy, not very useful. Accuracy: ${location.accuracy}")
            // The cutoff is inclusive: an accuracy of 499.9 passes, while 500 is rejected after a
            // public debug note is logged.
            return false
        }
        return true
    }

    /**
     * Builds the action string stored with history points: STOPPED becomes "stop", MOVING becomes
     * "exit", and UNKNOWN or null give null, the same as a rejected fix.
     */
    private fun motionStateToAction(motionState: MotionDetectionStateMachine.MotionState?): String? {
        return when (motionState) {
            MotionDetectionStateMachine.MotionState.UNKNOWN -> {
                null
            }
            MotionDetectionStateMachine.MotionState.STOPPED -> {
                "stop"
            }
            MotionDetectionStateMachine.MotionState.MOVING -> {
                "exit"
            }
            else -> {
                null
            }
        }
    }

    private fun logStrategyState(
            context: Context,
            motionState: BaseSpeedStrategy.MotionState,
            speedStrategy: BaseSpeedStrategy,
            motionDetectionState: MotionDetectionStateMachine.MotionState?,
            logItem: PilgrimLogEntry
    ) {
    }

    private fun logLocationState(
            logItem: PilgrimLogEntry,
            location: FoursquareLocation,
            motionState: MotionDetectionStateMachine.MotionState?,
            speedStrategy: BaseSpeedStrategy,
            battery: Int
    ) {
    }

    override fun clear() {
    }

    override fun reset() {
    }

    /**
     * A list of buffered trail points plus the visit id they belong to; clear also drops visitId,
     * so the next trail starts by looking up a fresh visit.
     */
    class MallMode : java.util.ArrayList<LocationHistoryPoint>() {
        var visitId: String? = null
        override fun clear() {
            super.clear()
            visitId = null
        }
    }

    private fun handleMallMode(
            context: Context,
            settings: PilgrimSettings,
            location: FoursquareLocation,
            state: MotionDetectionStateMachine.MotionState?,
            reading: GoogleMotionReading?,
            wakeupSource: BackgroundWakeupSource,
            authorization: LocationAuthorization
    ) {
        // Points are added only while mall mode is enabled and fewer than 360 are held; after
        // that, further fixes are ignored until mall mode is switched off and the trail is sent.
        if (settings.isMallModeEnabled && mallMode.size < 360) {
            if (mallMode.isEmpty()) {
                // A trail starts only when there is a current visit; without one the fix is
                // dropped and the buffer stays empty, so the next call tries again.
                val currentVisit = Visit.getCurrentVisit(context)
                if (currentVisit != null) {
                    mallMode.visitId = currentVisit.pilgrimVisitId
                } else {
                    return
                }
            }

            // Each point looks up wifi scans for its own timestamp, whatever the signal history
            // logging setting used in processLocation.
            mallMode.add(
                    LocationHistoryPoint(
                            location, motionStateToAction(state), wifiManager.getWifiScanResultsFromDatabase(location.time),
                            reading, true, wakeupSource, authorization
                    )
            )
            logger.addInternalLogNote(LogLevel.DEBUG, "Adding point to mall location trail list: ${mallMode.size} points")
        } else if (!settings.isMallModeEnabled && !mallMode.isEmpty()) {
            logger.addInternalLogNote(LogLevel.DEBUG, "Sending complete mall location trail to server.")

            try {
                // The trail is sent only on the first call after mall mode is turned off while
                // points are buffered; the first buffered point's location goes with the request.
                val compressedTrail = PilgrimApiUtils.getTrailForApi(settings, mallMode)
                api.multiStop(mallMode[0].location,
                        mallMode.visitId, compressedTrail)

            } catch (ex: Exception) {
                // Failures are reported and logged but not rethrown, so processLocation carries
                // on.
                errorReporter.reportException(ex)
                logger.addInternalLogNote(LogLevel.DEBUG, "Multi-stop endpoint request FAILED.")
            } finally {
                // Clearing in finally drops the trail whether or not the request succeeded, so a
                // failed send is not tried again.
                mallMode.clear()
            }
        }
    }

    companion object
}
