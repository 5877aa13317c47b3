/*
 * Every method does nothing; dispatch always returns false and setCustomVar true.
 */
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics tracker: takes the calls the app makes and sends nothing.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void setSampleRate(int rate) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String page) {
	}

	public boolean setCustomVar(int index, String name, String value) {
		return true;
	}

	public boolean dispatch() {
		return false;
	}

	public void stopSession() {
	}
}
