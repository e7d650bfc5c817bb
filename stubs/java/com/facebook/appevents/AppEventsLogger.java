// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): the app-events service
// is not rebuilt; each event given is kept in memory, in order, and logged.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

	/** One logged event: its name and parameters. */
	public static final class Event {
		public final String name;
		public final Bundle params;

		Event(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	/** Every event logged in this process, oldest first. */
	public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
		EVENTS.add(new Event(eventName, copy));
		Log.i("AppEventsLogger", eventName + " " + copy);
	}
}
