package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.events.AutoCloseableEventDataRecorder;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventDataFile;
import com.talvato.android.quinoa.lib.events.EventDataFileRecorder;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.events.PreferencesEventDataFileKeeper;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Builds a VisitDetector over the stored detector state. Its events go to the regular event file,
 * written through at once, since a detector lives only as long as one call.
 */
public class VisitDetectorBuilder {

    /**
     * Key of the regular event file in the PreferencesEventDataFileKeeper store.
     */
    public static final String EVENT_FILE_KEY = "visit_detector";

    public static VisitDetector build(QuinoaContext quinoaContext) {
        VisitDetectorConfigurator configurator = new VisitDetectorConfigurator(quinoaContext, GlobalGson.INSTANCE);
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        AppContext appContext = new AppContext((int) configurator.getConfigId(),
                userDataManager.getUserId(),
                userDataManager.getAdUserId(),
                userDataManager.isLimitAdTrackingEnabled(),
                quinoaContext.getAppId(),
                quinoaContext.getAppVersion(),
                "", "", -1L);

        EventDataFile eventDataFile = new EventDataFile(
                new EventDataDirectory(quinoaContext.getEventDirectory(EventType.REGULAR)),
                EventFileType.REGULAR,
                new PreferencesEventDataFileKeeper(quinoaContext, EVENT_FILE_KEY),
                EventDataFile.MAX_FILE_SIZE_IN_BYTES, EventDataFile.NUM_CHARACTERS_BEFORE_FLUSH);
        AutoCloseableEventDataRecorder eventDataRecorder = new AutoCloseableEventDataRecorder(
                new EventDataFileRecorder(eventDataFile, new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator())));

        return new VisitDetector(quinoaContext, configurator, new VisitEventsInfoKeeper(quinoaContext),
                eventDataRecorder, appContext);
    }
}
