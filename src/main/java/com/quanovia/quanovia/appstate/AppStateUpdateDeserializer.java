/*
 * Turns a state-endpoint answer into an AppStateUpdate. Each of the four lists starts from the
 * value AppState serves now. The code then walks the "upcoming" entries in order; each entry's
 * "state" may replace any list and sets the shared timestamp, so the last entry wins. Returns null
 * when the JSON is null or has no "updates".
 */
package com.quanovia.quanovia.appstate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanovia.quanovia.appstate.model.AdTargetStateValue;
import com.quanovia.quanovia.appstate.model.AppStateUpdate;
import com.quanovia.quanovia.appstate.model.ProgramInfo;
import com.quanovia.quanovia.appstate.model.TwitterUpdate;
import com.quanovia.quanovia.twitterUtilPackage.CuratedContent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppStateUpdateDeserializer implements JsonDeserializer<AppStateUpdate> {
    @Override
    public AppStateUpdate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json != null) {
            JsonObject object = json.getAsJsonObject();
            // Without "updates" the result is null, and applyStateAnswer then changes nothing.
            JsonElement updatesJsonElement = object.get("updates");
            if (updatesJsonElement != null) {
                JsonObject updatesJsonObject = updatesJsonElement.getAsJsonObject();
                JsonElement nextUpdateTimestampJsonElement = updatesJsonObject.get("next_update");
                JsonElement upcomingJsonElement = updatesJsonObject.get("upcoming");

                Long nextUpdate = null;
                if (nextUpdateTimestampJsonElement != null) {
                    // Kept as sent, in seconds; AppState multiplies it by 1000. It stays null when
                    // "next_update" is absent.
                    nextUpdate = nextUpdateTimestampJsonElement.getAsLong();
                }

                // Instantiate latest (existing) state. Future states will be added if available
                // from server in "upcoming" JSON array.
                AppState appState = AppState.INSTANCE;
                // The lists are seeded with the current values so that types the server leaves out
                // carry over unchanged.
                List<AdTargetStateValue> adTargetStateValues = new ArrayList<>(1);
                List<TwitterUpdate> twitterUpdates = new ArrayList<>(1);
                List<CuratedContent> curatedContents = new ArrayList<>(1);
                List<ProgramInfo> programInfos = new ArrayList<>(1);

                // getValue also prunes outdated items from each queue as a side effect. Any
                // failure here is printed, and the remaining lists may stay empty.
                try {
                    if (appState.getAdStateType().getValue() != null) {
                        adTargetStateValues.addAll(appState.getAdStateType().getValue().getStateValueList());
                    }
                    if (appState.getTwitterUpdateStateType().getValue() != null) {
                        twitterUpdates.addAll(appState.getTwitterUpdateStateType().getValue().getStateValueList());
                    }
                    if (appState.getCuratedContent().getValue() != null) {
                        curatedContents.addAll(appState.getCuratedContent().getValue().getStateValueList());
                    }
                    if (appState.getProgramInfoStateType().getValue() != null) {
                        programInfos.addAll(appState.getProgramInfoStateType().getValue().getStateValueList());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Without "upcoming" the timestamp is the local time now; otherwise it is the last
                // entry's "timestamp".
                long stateTimestamp = System.currentTimeMillis();
                if (upcomingJsonElement != null) {
                    JsonArray upcoming = upcomingJsonElement.getAsJsonArray();
                    // Example: [{state:{timestamp:T1, twitter:{list_name:"a"}}},
                    // {state:{timestamp:T2, listing:{name:"b"}}}] gives Twitter [a] and program
                    // info [b], and all four values carry T2.
                    for (JsonElement stateElement : upcoming) {
                        Gson gson = new GsonBuilder().create();
                        JsonObject jsonObject = stateElement.getAsJsonObject();
                        // "state" and "timestamp" are required. If either is missing, a runtime
                        // exception escapes to applyStateAnswer.
                        JsonObject state = jsonObject.get("state").getAsJsonObject();
                        stateTimestamp = state.get("timestamp").getAsLong();
                        JsonElement twitterJsonElement = state.get("twitter");
                        JsonElement curatedContentJsonElement = state.get("curatedContent");
                        JsonElement listingJsonElement = state.get("listing");
                        JsonElement adsJsonElement = state.get("ads");

                        // Override existing data if available from server
                        if (twitterJsonElement != null) {
                            // Each present section replaces its list with a single parsed item.
                            twitterUpdates.clear();
                            JsonObject twitterJsonObject = twitterJsonElement.getAsJsonObject();
                            String listName = twitterJsonObject.get("list_name").getAsString();
                            twitterUpdates.add(new TwitterUpdate(listName));
                        }

                        if (curatedContentJsonElement != null) {
                            curatedContents.clear();
                            // CuratedContent is built by plain Gson field mapping, without custom
                            // adapters.
                            CuratedContent curatedContent = gson.fromJson(
                                    curatedContentJsonElement.getAsJsonObject(),
                                    CuratedContent.class
                            );
                            curatedContents.add(curatedContent);
                        }

                        if (listingJsonElement != null) {
                            programInfos.clear();
                            JsonObject listingJsonObject = listingJsonElement.getAsJsonObject();
                            String listName = listingJsonObject.get("name").getAsString();
                            programInfos.add(new ProgramInfo(listName));
                        }

                        if (adsJsonElement != null) {
                            try {
                                // The list is cleared before parsing, so a failed "ads" parse
                                // leaves it empty rather than keeping the earlier values.
                                adTargetStateValues.clear();
                                Type listType = new TypeToken<List<AdTargetStateValue>>() {
                                }.getType();
                                List<AdTargetStateValue> adType = new Gson().fromJson(adsJsonElement, listType);
                                adTargetStateValues.addAll(adType);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // All four values share one timestamp, taken from the last upcoming entry or from
                // now.
                StateValue<AdTargetStateValue> adTargetStateValue =
                        new StateValue<>(stateTimestamp, adTargetStateValues);
                StateValue<TwitterUpdate> twitterUpdate =
                        new StateValue<>(stateTimestamp, twitterUpdates);
                StateValue<ProgramInfo> programInfo =
                        new StateValue<>(stateTimestamp, programInfos);
                StateValue<CuratedContent> curatedContent =
                        new StateValue<>(stateTimestamp, curatedContents);

                return new AppStateUpdate(
                        nextUpdate,
                        adTargetStateValue,
                        twitterUpdate,
                        programInfo,
                        curatedContent);
            }
        }
        return null;
    }
}
