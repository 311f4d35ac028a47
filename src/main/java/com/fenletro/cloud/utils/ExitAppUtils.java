package com.fenletro.cloud.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that leaving the app can close them all.
 */
public class ExitAppUtils {
	private static final ExitAppUtils instance = new ExitAppUtils();
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void delActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/** Finishes every open activity. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
