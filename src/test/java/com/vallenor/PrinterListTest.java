/*
 * Tests the printer list and supplies helpers that the other screen tests reuse. Before each test,
 * setUp registers three printers on ServiceStandIn, adds one device account and saves a null
 * current account, so each screen opens with the account dialog. openWithAccountChosen confirms
 * the single account in that dialog. printers reads row names, pressRowButton clicks a row's
 * button, and printOnOffice follows a picker to the printer list and prints. The tests cover
 * having no account, the listing, the no-printer screen and its refresh, and deleting printers in
 * menu mode.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.JobsActivity;
import com.vallenor.view.NoPrinterActivity;
import com.vallenor.view.PrintSettingsActivity;
import com.vallenor.view.PrinterListActivity;
import com.vallenor.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class PrinterListTest {

	/**
	 * The paper feature uses psk:DisplayName labels with Letter as default, and resolution
	 * defaults to Best. Orientation and tray have one option each, and duplex has two options and
	 * no default. Copies is an integer ParameterDef limited to 2 through 3 with a default of 2,
	 * which the PrintSettingsTest assertions depend on.
	 */
	static final String CAPABILITIES = "[{\"name\":\"psk:PageMediaSize\",\"psk:DisplayName\":\"Paper\",\"type\":\"Feature\","
			+ "\"options\":[{\"name\":\"A4\",\"psk:DisplayName\":\"A4 paper\"},"
			+ "{\"name\":\"Letter\",\"psk:DisplayName\":\"Letter paper\",\"default\":\"true\"}]},"
			+ "{\"name\":\"psk:PageResolution\",\"type\":\"Feature\",\"options\":[{\"name\":\"Draft\",\"displayName\":\"Draft\"},"
			+ "{\"name\":\"Best\",\"displayName\":\"Best\",\"default\":\"true\"}]},"
			+ "{\"name\":\"psk:PageOrientation\",\"type\":\"Feature\",\"options\":[{\"name\":\"Portrait\",\"displayName\":\"Portrait\"}]},"
			+ "{\"name\":\"ns:Tray\",\"type\":\"Feature\",\"options\":[{\"name\":\"Main\",\"displayName\":\"Main tray\"}]},"
			+ "{\"name\":\"psk:JobDuplexAllDocumentsContiguously\",\"type\":\"Feature\",\"options\":[{\"name\":\"OneSided\",\"displayName\":\"One side\"},"
			+ "{\"name\":\"TwoSided\",\"displayName\":\"Two sides\"}]},"
			+ "{\"name\":\"psk:JobCopiesAllDocuments\",\"type\":\"ParameterDef\",\"psf:DataType\":\"xsd:integer\","
			+ "\"psf:MinValue\":\"2\",\"psf:MaxValue\":\"3\",\"psf:DefaultValue\":\"2\"}]";

	ServiceStandIn service;

	@Before
	public void setUp() throws Exception {
		service = ServiceStandIn.start();
		service.addPrinter("p1", "Office", CAPABILITIES, true);
		// Hall is the one printer added with false; the listing tests expect only Office and Lab,
		// so it never shows as a row.
		service.addPrinter("p2", "Hall", CAPABILITIES, false);
		service.addPrinter("p3", "Lab", CAPABILITIES, true);
		Device.addGoogleAccount("user@example.com");
		// With no current account saved, opening the printer list asks for an account first.
		new GCPAccountFactory().createAccountManager().saveCurrentAccount(null, "", null);
	}

	static List<String> printers(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		try {
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewPrinterList)).getText().toString());
			}
		} catch (IndexOutOfBoundsException e) {
			// A null adapter also yields an empty list.
			return new ArrayList<String>(); // a listing thread replaced the list mid-read; the caller reads again
		}
		return names;
	}

	/** After a file was picked: waits for the one printer, Office, presses Print and returns the job sent. */
	static ServiceStandIn.Job printOnOffice(Activity picker, ServiceStandIn service) {
		// The job count sets the key returned: with 0 jobs the wait is for 1, and "job1" is
		// returned; a second call from the same test returns "job2".
		int before = service.jobs.size();
		PrinterListActivity printers = Device.next(picker);
		ListView rows = printers.findViewById(R.id.listViewPrinters);
		// Waits for exactly one row, Office, so the service must hold only that listed printer.
		Device.waitFor(() -> printers(rows).equals(List.of("Office")));
		// The list's Print button goes straight to the jobs screen without opening the settings.
		printers.findViewById(R.id.btnPrintList).performClick();
		assertEquals(JobsActivity.class, Device.next(printers).getClass());
		Device.waitFor(() -> service.jobs.size() == before + 1);
		return service.jobs.get("job" + (before + 1));
	}

	static void pressRowButton(ListView list, int position) {
		// Builds a fresh view for the row and clicks its button. In normal mode this opens the
		// settings, and with isStartFormMenu it deletes the printer.
		list.getAdapter().getView(position, null, list).findViewById(R.id.btnPrinterList).performClick();
	}

	/** Opens the printer list as a user with no account chosen yet: picks the device account. */
	static PrinterListActivity openWithAccountChosen(Intent intent) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PrinterListActivity screen = Robolectric.buildActivity(PrinterListActivity.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner accounts = dialog.findViewById(R.id.accountsSpinner);
		// The dialog must offer exactly the one device account.
		assertEquals(1, accounts.getAdapter().getCount());
		assertEquals("user@example.com", accounts.getAdapter().getItem(0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return screen;
	}

	@Test
	public void withNoGoogleAccountOnTheDeviceOkClosesTheSignInDialog() {
		// With every account removed, the dialog's OK button only has to close it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		Robolectric.buildActivity(PrinterListActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void listsRegisteredPrintersOfTheChosenAccountAndOpensSettingsWithCapabilities() {
		PrinterListActivity screen = openWithAccountChosen(new Intent());
		ListView list = screen.findViewById(R.id.listViewPrinters);
		// Two rows, because Hall is not listed.
		Device.waitFor(() -> printers(list).size() == 2);
		assertEquals(List.of("Office", "Lab"), printers(list));

		pressRowButton(list, 1);
		PrintSettingsActivity settings = Device.next(screen);
		// The settings screen is titled with the printer whose row was pressed, here row 1, Lab.
		assertEquals("Lab", ((TextView) settings.findViewById(R.id.textViewPrintSettings)).getText().toString());
	}

	@Test
	public void withoutPrintersTheNoPrinterScreenOpensAndItsRefreshListsAgain() {
		// Only Hall remains, and it is not listed, so the list is empty and the no-printer screen
		// opens.
		service.printers.remove("p1");
		service.printers.remove("p3");
		NoPrinterActivity none = Device.next(openWithAccountChosen(new Intent()));
		service.addPrinter("p4", "Annex", CAPABILITIES, true);
		none.findViewById(R.id.btnRefresh).performClick();
		PrinterListActivity again = Device.next(none);
		ListView list = again.findViewById(R.id.listViewPrinters);
		Device.waitFor(() -> printers(list).equals(List.of("Annex")));
	}

	@Test
	public void startedFromTheMenuTheRowButtonDeletesThePrinter() {
		// The isStartFormMenu extra turns the row button into delete.
		PrinterListActivity screen = openWithAccountChosen(new Intent().putExtra("isStartFormMenu", true));
		ListView list = screen.findViewById(R.id.listViewPrinters);
		Device.waitFor(() -> printers(list).size() == 2);
		pressRowButton(list, 0);
		Device.waitFor(() -> printers(list).equals(List.of("Lab")));
		assertFalse(service.printers.containsKey("p1"));
	}

	@Test
	public void deletingTheLastPrinterForgetsItSoRefreshAsksTheServiceAgain() {
		// Lab becomes the only listed printer, so deleting it empties the list. The refresh must
		// then ask the service again to find Annex.
		service.printers.remove("p1");
		PrinterListActivity screen = openWithAccountChosen(new Intent().putExtra("isStartFormMenu", true));
		ListView list = screen.findViewById(R.id.listViewPrinters);
		Device.waitFor(() -> printers(list).equals(List.of("Lab")));
		pressRowButton(list, 0);
		NoPrinterActivity none = Device.next(screen);
		service.addPrinter("p4", "Annex", CAPABILITIES, true);
		none.findViewById(R.id.btnRefresh).performClick();
		ListView again = Device.<PrinterListActivity>next(none).findViewById(R.id.listViewPrinters);
		Device.waitFor(() -> printers(again).equals(List.of("Annex")));
	}
}
