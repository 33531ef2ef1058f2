/*
 * Holds one screen action received from the server: its delay, its dialogs converted from
 * ActionDialog, and the events collected while it runs. Actions.Run assigns the session id before
 * scheduling the first dialog. SendEvents posts the collected events under that session id through
 * ServerAccess and only logs the outcome.
 */
package com.quanovia.quanovia;

import android.content.Context;

import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.responses.ActionDialog;
import com.quanovia.quanovia.data.model.api.responses.ScreenAction;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.logging.WelrevikLog;

import java.util.ArrayList;

import retrofit2.Response;

class Action {
	static private final WelrevikLog log = WelrevikLog.getLogger("Actions");
	public String event_id;
	public Integer delay;
	public ArrayList<Dialog> dialogs;
	public ArrayList<Event> events;
	public String sessionId;

	/**
	 * A null dialog list from the server leaves dialogs empty, so dialogs is never null after
	 * construction.
	 */
	public Action(ScreenAction action) {
		event_id = action.event_id;
		delay = action.delay;
		dialogs = new ArrayList<Dialog>();
		events = new ArrayList<Event>();
		if (action.dialogs != null)
			for (ActionDialog dialog : action.dialogs)
				dialogs.add(new Dialog(dialog));
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void AddEvent(Event event) {
		events.add(event);
	}

	public void SendEvents(Context context) {
		final ServerAccess server = ServerAccess.getInstance();
		// enqueue returns at once, and the result arrives later on the callback. events is not
		// cleared, so a second call resends the same list.
		server.getApi().SendEvents(sessionId,events).enqueue(new Callback<WelrevikResult>() {
			@Override
			public void success(WelrevikResult welrevikResult,
					Response<WelrevikResult> response) {
				// A non-2xx HTTP reply still arrives in success, so the status is checked here.
				// failure is for calls that produced no usable response.
				if (!response.isSuccessful()) {
					log.error("action events send failed! HTTP " + response.code());
					return;
				}
				log.info("action events sent");
			}

			@Override
			public void failure(CallError callError) {
				log.error("action events send failed! "+ServerAccess.parseError(callError));
			}
		});
	}
}
