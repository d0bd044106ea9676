// Stand-in for app indexing's Action (not served): what the user does on a page.
package com.google.android.gms.appindexing;

public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	private final String mText;

	Action(String text) {
		mText = text;
	}

	@Override
	public String toString() {
		return mText;
	}

	public static class Builder {
		private final String mType;
		private Thing mObject;
		private String mStatus;

		public Builder(String type) {
			mType = type;
		}

		public Builder setObject(Thing object) {
			mObject = object;
			return this;
		}

		public Builder setActionStatus(String status) {
			mStatus = status;
			return this;
		}

		public Action build() {
			// This stub keeps only space-joined text of the type, name, url and status; the
			// library's Action holds structured data instead.
			return new Action(mType + " " + mObject.name + " " + mObject.url + " " + mStatus);
		}
	}
}
