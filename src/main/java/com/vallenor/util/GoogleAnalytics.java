/*
 * Ties GoogleAnalyticsTracker to the ILifeCycle callbacks. onCreate starts a session, makes a
 * single-thread executor and may dispatch. onResume restarts the session after a pause and queues
 * run. run dispatches after every TIME_SEND_DATA one-second sleeps until onPause sets stopped,
 * then dispatches once more and returns. onCreate must come first, because tracker and executor
 * are null before it. Tracking is gated by EnvironmentVar.sharedData, and trackEvent and
 * dispatching are also gated by isLaunch.
 */
package com.vallenor.util;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.vallenor.apps.ILifeCycle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleAnalytics implements ILifeCycle, Runnable {

	private static final String TAG = GoogleAnalytics.class.getSimpleName();
	private GoogleAnalyticsTracker tracker;
	private Context mContext;
	private boolean isLaunch;
	private ExecutorService executor;
	/**
	 * Volatile so the executor thread sees the write from onPause.
	 */
	private volatile boolean stopped = false;

	public GoogleAnalytics(Context ctx, boolean isAppEntry) {
		this.mContext = ctx;
		this.isLaunch = isAppEntry;
	}

	public void trackEvent(String action, String label, int value) {
		if (EnvironmentVar.sharedData || isLaunch) {
			DPLog.i(TAG, "trackEvent action:" + action
					+ " label:" + label
					+ " value:" + value
					+ " phoneID:" + EnvironmentVar.phoneID
					+ "\nUtil.md5(EnvironmentVar.phoneID):" + Util.md5(EnvironmentVar.phoneID));
			// Uses the Util.md5 result for phoneID as the event category.
			tracker.trackEvent(Util.md5(EnvironmentVar.phoneID), action, label,
					value);
		}
	}

	public void trackPageView(String pageView) {
		if (EnvironmentVar.sharedData) {
			tracker.trackPageView(pageView);
		}
	}

	public void setCustomVar(int index, String name, String value) {
		if (EnvironmentVar.sharedData) {
			tracker.setCustomVar(index, name, value);
		}
	}

	@Override
	public void onCreate() {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(EnvironmentVar.GOOGLE_ANALYTICS_ACCOUNT,
				mContext);

		executor = Executors.newSingleThreadExecutor();
		tracker.setSampleRate(EnvironmentVar.TIME_SEND_DATA);
		if ( (EnvironmentVar.sharedData && stopped == false) || isLaunch) {
			DPLog.i(TAG, "google analytic data sent.");
			tracker.dispatch();
		}
	}

	@Override
	public void onPause() {
		stopped = true;
		if (EnvironmentVar.sharedData || isLaunch) {
			DPLog.i(TAG, "google analytics data sent.");
			tracker.dispatch();
		}
		tracker.stopSession();
	}

	@Override
	public void onResume() {
		// stopped is true only after onPause, so the first resume after onCreate does not start a
		// second session.
		if (stopped) {
			tracker.startNewSession(EnvironmentVar.GOOGLE_ANALYTICS_ACCOUNT,
					mContext);
		}
		stopped = false;
		if (EnvironmentVar.sharedData || isLaunch) {
			DPLog.i(TAG, "executor run");
			executor.execute(this);
		}
	}

	@Override
	public void onDestroy() {
		if (EnvironmentVar.sharedData || isLaunch) {
			// shutdown does not interrupt a running loop; run ends only through stopped.
			executor.shutdown();
		}
	}

	@Override
	public void run() {
		do{
			// With 60, a dispatch happens about every 60 s. stopped is checked after each
			// one-second sleep, so a pause is seen within about a second.
			for (int i = 0; i < EnvironmentVar.TIME_SEND_DATA; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// The interrupt is swallowed and the loop carries on.
					e.printStackTrace();
				}
				if ((stopped)) {
					if (EnvironmentVar.sharedData || isLaunch) {
						DPLog.i(TAG, "google analytic data sent.");
						tracker.dispatch();
					}
					return;
				}
			}
			if (EnvironmentVar.sharedData || isLaunch) {
				DPLog.i(TAG, "google analytic data sent.");
				tracker.dispatch();
			}
		}while(stopped == false);
	}
}
