/*
 * Drives SettingsActivity under Robolectric against a ServiceStandIn. Each test clicks a settings
 * row and answers the dialog it opens, as a user would. It then checks which screen follows and
 * what the account managers report. setUp starts the service, adds a Google device account and
 * sets the Dropbox folder before it builds the activity. signIn fills the two name and password
 * fields. refusedAndAskedAgain then checks the refusal toast and that a cleared dialog comes back.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.vallenor.controllers.account.DropboxAccountManager;
import com.vallenor.controllers.account.EvernoteAccountManager;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.WiseAccountFactory;
import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.util.EnvironmentVar;
import com.vallenor.view.DocumentPrintingApp;
import com.vallenor.view.MainActivity;
import com.vallenor.view.PrinterListActivity;
import com.vallenor.view.R;
import com.vallenor.view.SettingsActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers Device.GoogleAuthenticator as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class SettingsTest {

	/**
	 * Compared with equals against the latest toast, so it must match the app's message exactly.
	 */
	static final String INVALID = "The account name or password is not valid.";
	ServiceStandIn service;
	SettingsActivity screen;

	@Before
	public void setUp() throws Exception {
		service = ServiceStandIn.start();
		Device.addGoogleAccount("user@example.com");
		// DropboxAPI resolves every path against this property, so each test gets an empty
		// temporary folder.
		System.setProperty("dropbox.root", Files.createTempDirectory("dropbox").toString());
		screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Returns only once the latest dialog exists and is showing. The cast throws if that dialog is
	 * not an AlertDialog.
	 */
	static AlertDialog shownDialog() {
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void googleSignInGetsTheThreeTokensAndThePrinterListUsesTheAccount() {
		service.addPrinter("p1", "Office", "[]", true);
		((DocumentPrintingApp) screen.getApplication()).setPrintersList(new ArrayList<GCPPrinter>());
		screen.findViewById(R.id.textViewSettingsGoogle).performClick();
		AlertDialog dialog = shownDialog();
		// The spinner must preselect the single device account that setUp added.
		assertEquals("user@example.com", ((Spinner) dialog.findViewById(R.id.accountsSpinner)).getSelectedItem());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class, Device.next(screen).getClass());
		// One confirm must leave all three services set: the Cloud Print account name, and the
		// Writely and Wise tokens by prefix.
		assertEquals("user@example.com", new GCPAccountFactory().createAccountManager().getCurrentAccount());
		assertTrue(new WritelyAccountFactory().createAccountManager().getCurrentToken().startsWith("writely-token-"));
		assertTrue(new WiseAccountFactory().createAccountManager().getCurrentToken().startsWith("wise-token-"));
		assertNull(((DocumentPrintingApp) screen.getApplication()).getPrintersList());

		// Clears earlier dialogs, so the final assertNull sees only what the printer screen itself
		// shows, and it must show none.
		ShadowDialog.reset();
		PrinterListActivity printers = Robolectric.buildActivity(PrinterListActivity.class).setup().get();
		ListView list = printers.findViewById(R.id.listViewPrinters);
		Device.waitFor(() -> PrinterListTest.printers(list).equals(List.of("Office")));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Signs in through the dialog that the row opens, as a user types it. */
	void signIn(int row, String name, String password) {
		// Without this reset, shownDialog could return the dialog of an earlier step.
		ShadowDialog.reset();
		screen.findViewById(row).performClick();
		// The Dropbox row is filled through the same Evernote field ids, so both sign-in dialogs
		// must use them.
		AlertDialog dialog = shownDialog();
		((EditText) dialog.findViewById(R.id.editTextEvernoteUserName)).setText(name);
		((EditText) dialog.findViewById(R.id.editTextEvernotePassword)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	void refusedAndAskedAgain() {
		// After a refusal the latest showing dialog must have both fields empty, not the text just
		// typed.
		Device.waitFor(() -> INVALID.equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog again = shownDialog();
		assertEquals("", ((EditText) again.findViewById(R.id.editTextEvernoteUserName)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.editTextEvernotePassword)).getText().toString());
	}

	@Test
	public void evernoteSignsInAKnownUserAndRefusesAWrongPassword() {
		service.addEvernoteUser("reader", "secret12");
		signIn(R.id.textViewSettingsEvernote, "reader", "wrong-password");
		refusedAndAskedAgain();
		signIn(R.id.textViewSettingsEvernote, "reader", "secret12");
		assertEquals(MainActivity.class, Device.next(screen).getClass());
	}

	/**
	 * DropboxAPI's authenticate takes any password, so refusing the five-letter "short" must
	 * happen in the app's code. The seven-letter "secret1" passes.
	 */
	@Test
	public void dropboxSignsInAndRefusesAShortPassword() {
		signIn(R.id.textViewSettingsDropbox, "me@example.com", "short");
		refusedAndAskedAgain();
		signIn(R.id.textViewSettingsDropbox, "me@example.com", "secret1");
		assertEquals(MainActivity.class, Device.next(screen).getClass());
	}

	/**
	 * The Evernote dialog is built and cancelled before the Dropbox one. Each OK must still save
	 * the fields of its own dialog, and each account manager ends with its own name.
	 */
	@Test
	public void eachSignInDialogSendsItsOwnFieldsWhateverWasBuiltAfterIt() {
		service.addEvernoteUser("reader", "secret12");
		screen.findViewById(R.id.textViewSettingsEvernote).performClick();
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		signIn(R.id.textViewSettingsDropbox, "me@example.com", "secret1");
		assertEquals(MainActivity.class, Device.next(screen).getClass());
		signIn(R.id.textViewSettingsEvernote, "reader", "secret12");
		assertEquals(MainActivity.class, Device.next(screen).getClass());
		assertEquals("reader", new EvernoteAccountManager().getCurrentAccount());
		assertEquals("me@example.com", new DropboxAccountManager().getCurrentAccount());
	}

	@Test
	public void theShareDataBoxIsStored() {
		// getBoolean defaults to true, so only a stored false passes. The static
		// EnvironmentVar.sharedData must change in the same click.
		screen.findViewById(R.id.checkboxSettingsHelpKodak).performClick();
		assertEquals(false, screen.getSharedPreferences("shared", Context.MODE_PRIVATE)
				.getBoolean(EnvironmentVar.SP_SHARED_DATA, true));
		assertEquals(false, EnvironmentVar.sharedData);
	}
}
