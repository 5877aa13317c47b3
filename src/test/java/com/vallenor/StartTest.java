/*
 * Checks the start path. Splash opens the prompt until the promptDone preference is true, and the
 * main screen after that. The prompt stores the share choice and Done opens the main screen. Main
 * buttons and menu items start their screens, and About shows the link and version. Each check
 * reads shadowOf(activity).getNextStartedActivity(). That call hands back and removes the oldest
 * started intent, so consecutive clicks are read in order, and it gives null when nothing started.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallenor.util.EnvironmentVar;
import com.vallenor.view.AboutDiologActivity;
import com.vallenor.view.DropBoxActivity;
import com.vallenor.view.EvernoteActivity;
import com.vallenor.view.GoogleDocsActivity;
import com.vallenor.view.JobsActivity;
import com.vallenor.view.LocalFilesActivity;
import com.vallenor.view.MainActivity;
import com.vallenor.view.PrinterListActivity;
import com.vallenor.view.PromptActivity;
import com.vallenor.view.R;
import com.vallenor.view.SettingsActivity;
import com.vallenor.view.SplashActivity;
import com.vallenor.view.WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Builds a new splash on each call, so the second call in a test reads the preferences again.
	 */
	private static Intent startedAfterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versiontv)).getText().toString());
		// Advances the main looper one second, so a start that the splash posts with a delay of up
		// to a second runs before the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensThePromptOnAFirstRunAndTheMainScreenOnceItWasDone() {
		assertEquals(PromptActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
		// commit writes at once, so the next splash sees the flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("promptDone", Context.MODE_PRIVATE).edit()
				.putBoolean(EnvironmentVar.SP_PROMPT_DONE, true).commit();
		assertEquals(MainActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
	}

	@Test
	public void promptStoresTheShareChoiceAndDoneOpensTheMainScreen() {
		PromptActivity prompt = Robolectric.buildActivity(PromptActivity.class).setup().get();
		((CheckBox) prompt.findViewById(R.id.checkboxHelpKodak)).performClick();
		// With a default of true, only a stored false passes.
		assertEquals(false, prompt.getSharedPreferences("shared", Context.MODE_PRIVATE).getBoolean(EnvironmentVar.SP_SHARED_DATA, true));
		prompt.findViewById(R.id.btnSignInDocsPrintDone).performClick();
		// Default false, so the flag must really be written by Done.
		assertEquals(true, prompt.getSharedPreferences("promptDone", Context.MODE_PRIVATE).getBoolean(EnvironmentVar.SP_PROMPT_DONE, false));
		assertEquals(MainActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void promptShowsTheStoredChoiceUnticked() {
		RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE).edit()
				.putBoolean(EnvironmentVar.SP_SHARED_DATA, false).commit();
		PromptActivity prompt = Robolectric.buildActivity(PromptActivity.class).setup().get();
		assertEquals(false, ((CheckBox) prompt.findViewById(R.id.checkboxHelpKodak)).isChecked());
	}

	@Test
	public void mainScreenButtonsAndMenuOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The buttons and screens arrays are paired by index and must stay the same length.
		int[] buttons = {R.id.btnLocalFiles, R.id.btnEvernote, R.id.btnDropbox, R.id.btnGoogleDocs, R.id.btnWebPages};
		Class<?>[] screens = {LocalFilesActivity.class, EvernoteActivity.class, DropBoxActivity.class,
				GoogleDocsActivity.class, WebActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		Intent printers = menu(main, R.id.docs_print_menu_printers);
		assertEquals(PrinterListActivity.class.getName(), printers.getComponent().getClassName());
		// The extra key is spelled exactly as the app reads it; a different spelling would return
		// the default false.
		assertEquals(true, printers.getBooleanExtra("isStartFormMenu", false));
		Intent jobs = menu(main, R.id.docs_print_menu_print_jobs);
		assertEquals(JobsActivity.class.getName(), jobs.getComponent().getClassName());
		assertEquals(true, jobs.getBooleanExtra("isStartFormMenu", false));
		Intent help = menu(main, R.id.docs_print_menu_help);
		// Help starts no activity of the app; it asks for ACTION_VIEW on the URL_HELP string.
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(main.getString(R.string.URL_HELP), help.getDataString());
		assertEquals(SettingsActivity.class.getName(), menu(main, R.id.docs_print_menu_settings).getComponent().getClassName());
	}

	/**
	 * Calls onOptionsItemSelected directly with a RoboMenuItem holding only the id, so no menu is
	 * inflated. Gives null if the item starts nothing.
	 */
	private static Intent menu(Activity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheLinkAndTheVersion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.docs_print_menu_about));
		View about = ShadowDialog.getLatestDialog().findViewById(R.id.hyperLinkMobileprinting);
		assertEquals(main.getString(R.string.HYPERLINK_KODAK_MOBILE_PRINTING), ((TextView) about).getText().toString());
		// The version is checked on a separately built AboutDiologActivity, not on the dialog
		// opened from the menu.
		AboutDiologActivity dialog = Robolectric.buildActivity(AboutDiologActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.tvVersionAbout)).getText().toString());
	}
}
