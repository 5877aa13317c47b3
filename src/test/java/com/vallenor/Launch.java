/*
 * Starts ServiceStandIn and adds a Google account through the AccountManager shadow. It then
 * builds the launch activity chosen by the "launch" system property and lets one second of
 * main-thread time pass. If that activity started another, the test builds it with the same
 * intent. Finally it gathers the visible text of the screen and of any showing dialog and prints
 * it with the activity's class name.
 */
package com.vallenor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.SplashActivity;
import com.vallenor.views.DocumentPrintingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example: `mvn -q test -Dtest=Launch` (add -Dlaunch=views for the file-queue screens).
 * The service stand-in runs and one Google account is on the device; the launcher activity starts, its one-second delay passes,
 * and the screen it ends on is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		ServiceStandIn.start();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("user@example.com", "com.google"));
		// Only the value "views" selects DocumentPrintingActivity; any other value, or none,
		// selects SplashActivity.
		Class<? extends Activity> first = "views".equals(System.getProperty("launch"))
				? DocumentPrintingActivity.class : SplashActivity.class;
		Activity activity = Robolectric.buildActivity(first).setup().get();
		// idleFor runs the main-thread tasks due within one second, which is how a delayed start
		// of the next screen takes place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only one hop is followed; if the second activity starts another, the printed screen is
		// still the second.
		if (next != null) {
			activity = Robolectric.buildActivity(classOf(next), next).setup().get();
		}
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append("\n Dialog:");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("Screen: " + activity.getClass().getName() + texts);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The intent must name its component, because the class is loaded by that name.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE is skipped together with all its
	 * children, and each non-empty text goes on its own line, indented by two spaces.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
