/*
 * A process-wide registry: activities are added one by one, and exit finishes all of them at once.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the activities added to it, so that exit can finish them all. */
public class MyApplication {
	private static MyApplication instance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized MyApplication getInstance() {
		if (instance == null)
			instance = new MyApplication();
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void exit() {
		for (Activity activity : mActivities)
			activity.finish();
		// Clearing drops the finished activities, so a later exit does not finish them again.
		mActivities.clear();
	}
}
