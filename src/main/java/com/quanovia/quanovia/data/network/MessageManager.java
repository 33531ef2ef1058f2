/*
 * Routes server-pushed messages either straight to the app or into a trigger table for later
 * delivery. routing handles each incoming message: those marked for now are dispatched at once,
 * and the rest are indexed in memory by each of their trigger event names and persisted by type in
 * the default PowerPreference file. start reloads persisted messages into that table with
 * checkMessages before opening the socket, so earlier triggers are present when new messages
 * arrive. sendMessageToApp(String) later fires a stored message when one of its events occurs,
 * then drops all of that message's triggers from memory.
 */
package com.quanovia.quanovia.data.network;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.preference.PowerPreference;
import com.quanovia.quanovia.data.network.model.MessageResponse;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.managers.DisplayAdManager;
import com.quanovia.quanovia.managers.MessagingHandler;
import com.quanovia.quanovia.managers.MuteExpatManager;
import com.quanovia.quanovia.utils.FeatureUtils;
import com.quanovia.quanovia.utils.JsonUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MessageManager {

    /**
     * Created lazily by getInstance; the socket's message handler reaches routing through this
     * instance.
     */
    private static MessageManager sInstance;

    public static final String SHOW_EXPLAIN_EXPAT = "show_explain_expat";
    public static final String SHOW_EXPLAIN_ADS = "show_explain_ads";
    public static final String IMAGE_POPUP = "image_popup";
    public static final String AUDIO_FEEDBACK = "audio_feedback";
    public static final String ALTERNATIVE_CHANNELS = "alternative_channels";
    public static final String RATE_US_POPUP = "rate_us";
    public static final String SHARE_PROMOTION_POPUP = "share_promotion_popup";
    public static final String SHARE_PROMOTION_MENU = "share_promotion_menu";
    public static final String SHOW_STOP_EXPAT = "show_stop_expat";
    public static final String SHOW_AD = "show_ad";

    private final MessageSocket messageSocket;
    /**
     * Maps a trigger event name to a message, so one message sits under each of its events, and a
     * later message with the same event replaces the earlier one.
     */
    private final HashMap<String, MessageResponse> messages = new HashMap<>();

    /**
     * Key for the persisted map, which is keyed by message type rather than by trigger event.
     */
    private static String MESSAGE_STORAGE_KEY = "socket_messages";

    private MessageManager(MessageSocket messageSocket){
        this.messageSocket = messageSocket;
    }

    public static MessageManager getInstance() {
        if(sInstance == null){
            sInstance = new MessageManager(new MessageSocket());
        }
        return sInstance;
    }

    /**
     * The order matters: stored messages go into the table before the socket opens, so a new
     * message with the same trigger overwrites the reloaded one rather than the reverse.
     */
    public synchronized void start() {
        checkMessages();
        messageSocket.open();
        MessagingHandler.getInstance().run();
    }

    public void stop() {
        messageSocket.close();
        MessagingHandler.getInstance().stop();
    }

    public void routing(MessageResponse messageResponse) {
        try {
            // A share_promotion_menu message is also saved as JSON under its own Prefs key,
            // whatever its trigger says. Any exception here or below, such as from a null type or
            // trigger, is logged and reported instead of reaching the socket listener.
            if(messageResponse.getType().equals(SHARE_PROMOTION_MENU)){
                String response = JsonUtils.objectToJson(messageResponse);
                Prefs.getInstance().putString(SHARE_PROMOTION_MENU, response);
            }

            if(messageResponse.getTrigger().isNow()){
                sendMessageToApp(messageResponse);
            }else{
                addMessage(messageResponse);
            }
        } catch (Exception e) {
            Timber.e(e, "Message Manager");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void addMessage(MessageResponse messageResponse){
        addMessage(messageResponse, true);
    }

    /**
     * Example: a rate_us message with events [a, b] puts a→msg and b→msg in the table and, when
     * saving, rate_us→msg in storage; a second rate_us message then replaces the stored one.
     */
    private void addMessage(MessageResponse messageResponse, boolean needToSaveToStorage) {
        for(String trigger : messageResponse.getTrigger().getEvents()){
            messages.put(trigger, messageResponse);
        }
        if(needToSaveToStorage) {
            HashMap<String, MessageResponse> storedMessages;
            if (isThereMessagesInStorage()) {
                storedMessages = getMessagesFromStorage();
            } else {
                storedMessages = new HashMap<>();
            }
            // Read-modify-write of the whole stored map, so entries of other types are kept.
            storedMessages.put(messageResponse.getType(), messageResponse);
            PowerPreference.getDefaultFile().putObject(MESSAGE_STORAGE_KEY, storedMessages);
        }
    }

    /**
     * Clears only the in-memory table; the stored copy stays until removeMessage is called with
     * its type, so the next start loads it again.
     */
    private void removeMessageFromArray(MessageResponse messageResponse) {
        for(String trigger : messageResponse.getTrigger().getEvents()){
            messages.remove(trigger);
        }
    }

    public boolean containsTrigger(String trigger){
        return messages.containsKey(trigger);
    }

    private MessageResponse getMessage(String trigger){
        return messages.get(trigger);
    }

    private boolean isThereMessagesInStorage() {
        return PowerPreference.getDefaultFile().getObject(MESSAGE_STORAGE_KEY, HashMap.class) != null;
    }
    private HashMap<String, MessageResponse> getMessagesFromStorage() {
        return (HashMap<String, MessageResponse>) PowerPreference.getDefaultFile().getMap(MESSAGE_STORAGE_KEY,
                HashMap.class,
                String.class,
                MessageResponse.class);
    }

    /**
     * messageKey is a message type, the key used in storage. The storage key is removed once the
     * map is empty, so isThereMessagesInStorage reports false again.
     */
    public void removeMessage(String messageKey) {
        if(isThereMessagesInStorage()) {
            HashMap<String, MessageResponse> storedMessages = getMessagesFromStorage();
            storedMessages.remove(messageKey);
            if(storedMessages.isEmpty()){
                PowerPreference.getDefaultFile().remove(MESSAGE_STORAGE_KEY);
            }else {
                PowerPreference.getDefaultFile().put(MESSAGE_STORAGE_KEY, storedMessages);
            }
        }
    }

    private void checkMessages() {
        if(isThereMessagesInStorage()) {
            HashMap<String, MessageResponse> storedMessages = getMessagesFromStorage();
            for(MessageResponse messageResponse : storedMessages.values()){
                // Passing false skips storage, because these entries were just read from it and
                // writing them back is not needed.
                addMessage(messageResponse, false);
            }
        }
    }

    public void sendMessageToApp(String trigger) {
        // A trigger with no stored message does nothing.
        if(containsTrigger(trigger)) {
            MessageResponse message = getMessage(trigger);
            switch (message.getType()) {
                case SHOW_EXPLAIN_EXPAT:
                case SHOW_EXPLAIN_ADS:
                case ALTERNATIVE_CHANNELS:
                    EventBus.getDefault().post(message);
                    break;
                case SHOW_STOP_EXPAT:
                    Timber.d("show stop expat event received.\n %s", message.toString());
                    MuteExpatManager.getInstance().showStopExpatEvent();
                    break;
                case SHOW_AD:
                    Timber.d("show_ad: sendMessageToApp(), messageResponse=%s", message.toString());
                    DisplayAdManager.getInstance().showAd();
                    break;
                case RATE_US_POPUP:
                    // Feature-gated types are dropped without notice when their feature is off,
                    // yet their triggers are still removed below.
                    if (FeatureUtils.isRateUsEnabled())
                        EventBus.getDefault().post(message);
                    break;
                case AUDIO_FEEDBACK:
                    if (FeatureUtils.isAudioFeedbackEnabled())
                        EventBus.getDefault().post(message);
                    break;
                case SHARE_PROMOTION_POPUP:
                    if (FeatureUtils.isSharePromotionEnabled())
                        EventBus.getDefault().post(message);
                    break;
            }
            // Runs for every matched message, including types with no case above, so each loaded
            // message fires at most once until it is loaded again.
            removeMessageFromArray(message);
        }
    }

    /**
     * This is the immediate path: the same dispatch as the trigger path plus image_popup, with no
     * table or storage changes.
     */
    private void sendMessageToApp(MessageResponse messageResponse) {
        switch (messageResponse.getType()) {
            case SHOW_EXPLAIN_EXPAT:
            case IMAGE_POPUP:
            case ALTERNATIVE_CHANNELS:
            case SHOW_EXPLAIN_ADS:
                EventBus.getDefault().post(messageResponse);
                break;
            case SHOW_STOP_EXPAT:
                Timber.d("show stop expat event received.\n %s", messageResponse.toString());
                MuteExpatManager.getInstance().showStopExpatEvent();
                break;
            case SHOW_AD:
                Timber.d("show_ad: sendMessageToApp(), messageResponse=%s", messageResponse.toString());
                DisplayAdManager.getInstance().showAd();
                break;
            case RATE_US_POPUP:
                if (FeatureUtils.isRateUsEnabled())
                    EventBus.getDefault().post(messageResponse);
                break;
            case AUDIO_FEEDBACK:
                if (FeatureUtils.isAudioFeedbackEnabled())
                    EventBus.getDefault().post(messageResponse);
                break;
            case SHARE_PROMOTION_POPUP:
                if (FeatureUtils.isSharePromotionEnabled())
                    EventBus.getDefault().post(messageResponse);
                break;
        }
    }
}
