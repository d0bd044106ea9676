// Stand-in for app indexing (not served; the real service only runs on a device with Google
// Play services): start and end write the action to the log.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
	public static final String API = "AppIndex.API";

	public static class AppIndexApi {
		/**
		 * Only logs; the real call records the action.
		 */
		public static void start(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "start " + action);
		}

		public static void end(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "end " + action);
		}
	}
}
