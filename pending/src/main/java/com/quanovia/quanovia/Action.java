package com.quanovia.quanovia;

import android.content.Context;

import com.quanovia.quanovia.logging.WelrevikLog;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class Action {
	static private final WelrevikLog log = WelrevikLog.getLogger("Actions");
	public String event_id;
	public Integer delay;
	public ArrayList<Dialog> dialogs;
	public ArrayList<Event> events;
	public String sessionId;

	public Action(ServerAccess.ScreenAction action) {
		event_id = action.event_id;
		delay = action.delay;
		dialogs = new ArrayList<Dialog>();
		events = new ArrayList<Event>();
		if (action.dialogs != null)
			for (ServerAccess.ActionDialog dialog : action.dialogs)
				dialogs.add(new Dialog(dialog));
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void AddEvent(Event event) {
		events.add(event);
	}

	public void SendEvents(Context context) {
		final ServerAccess server = ServerAccess.getInstance(context);
		server.GetApi().SendEvents(sessionId,events, new Callback<ServerAccess.WelrevikResult>() {
			@Override
			public void success(ServerAccess.WelrevikResult welrevikResult,
					Response ignored) {
				log.info("action events sent");
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				log.error("action events send failed! "+ServerAccess.parseError(retrofitError));
			}
		});
	}
}
