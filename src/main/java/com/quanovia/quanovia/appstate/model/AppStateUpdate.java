package com.quanovia.quanovia.appstate.model;

import com.quanovia.quanovia.appstate.StateValue;
import com.quanovia.quanovia.twitterUtilPackage.CuratedContent;

/**
 * One state update as AppStateUpdateDeserializer reads it: when to ask again (epoch seconds) and
 * the value of each state type.
 */
public class AppStateUpdate {
    public final Long nextManualStateUpdate;
    public final StateValue<AdTargetStateValue> adTypeStateValueList;
    public final StateValue<TwitterUpdate> twitterUpdateList;
    public final StateValue<ProgramInfo> programInfoList;
    public final StateValue<CuratedContent> curatedContentList;

    public AppStateUpdate(Long nextManualStateUpdate,
                          StateValue<AdTargetStateValue> adTypeStateValueList,
                          StateValue<TwitterUpdate> twitterUpdateList,
                          StateValue<ProgramInfo> programInfoList,
                          StateValue<CuratedContent> curatedContentList) {
        this.nextManualStateUpdate = nextManualStateUpdate;
        this.adTypeStateValueList = adTypeStateValueList;
        this.twitterUpdateList = twitterUpdateList;
        this.programInfoList = programInfoList;
        this.curatedContentList = curatedContentList;
    }
}
