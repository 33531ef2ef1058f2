/*
 * Keeps a single process-wide list of Action objects built from the server's ScreenAction entries.
 * addActions replaces the list and getAction pops from its front. Run schedules each action's
 * first dialog after its delay in seconds, then empties the list.
 */
package com.quanovia.quanovia;

import android.app.Activity;
import android.os.Handler;

import com.quanovia.quanovia.data.model.api.responses.ScreenAction;

import java.util.ArrayList;

public class Actions {
	private String sessionId;
	private  ArrayList<Action> actions;
	
	static private Actions instance = null;
	/**
	 * synchronized ensures that concurrent first calls create only one instance. The list methods
	 * themselves are not synchronized.
	 */
	static public synchronized Actions get() {
		if(instance==null) {
			instance = new Actions();
		}
		return instance;
	}
	
	/**
	 * Returns and removes the first action, or null when the list is empty. addActions must have
	 * run first, because actions is null until then.
	 */
	public Action getAction() {
        Action tmp = null;
        if (actions.size() > 0) {
            tmp = actions.get(0);
            actions.remove(0);
        }
		return tmp;
	}
	
	/**
	 * Replaces any earlier list rather than appending. A null sactions leaves an empty list.
	 */
	public void addActions(ArrayList<ScreenAction> sactions, String sessionId) {
		this.sessionId = sessionId;
		actions = new ArrayList<Action>();
		if (sactions!=null)
			for (ScreenAction action : sactions) {
				actions.add(new Action(action));
			}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread. The delay is in seconds: a delay of 3 posts the dialog 3000 ms
	 * later. Actions without dialogs are skipped.
	 */
	public void Run(final Activity activity, String sessionId) {
		if (actions==null)
			return;
		for (final Action action : actions) {
			action.setSessionId(sessionId);
			if (action.dialogs!=null && action.dialogs.size()>0) {
				new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							action.dialogs.get(0).Run(activity, action);
						}
					}, action.delay*1000
				);
			}
		}
		// Each posted Runnable holds its own Action reference, so clearing the list does not
		// cancel the pending dialogs. getAction returns null from here on.
		actions.clear();
	}

}
