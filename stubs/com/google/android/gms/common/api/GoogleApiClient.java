// Stand-in for Google Play services' API client (app indexing is not served): connect and
// disconnect write to the log.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {
	private final String mApis;

	GoogleApiClient(String apis) {
		mApis = apis;
	}

	/**
	 * Only logs; the real client connects to Google Play services.
	 */
	public void connect() {
		Log.i("GoogleApiClient", "connect " + mApis);
	}

	public void disconnect() {
		Log.i("GoogleApiClient", "disconnect " + mApis);
	}

	public static class Builder {
		private String mApis = "";

		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			mApis += api + " ";
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mApis.trim());
		}
	}
}
