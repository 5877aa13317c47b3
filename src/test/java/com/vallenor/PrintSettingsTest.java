/*
 * Checks the print settings screen. It opens the printer list with the device account chosen,
 * presses Office's row button and reaches the settings built from PrinterListTest.CAPABILITIES. It
 * checks the spinner contents and defaults, and the copies counter held between the minimum and
 * maximum. It then prints twice and compares the settings JSON the service received. localFile is
 * also used by JobsTest to build a picked local file.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.DocumentPrintingApp;
import com.vallenor.view.JobsActivity;
import com.vallenor.view.PrintSettingsActivity;
import com.vallenor.view.PrinterListActivity;
import com.vallenor.view.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class PrintSettingsTest {

	/**
	 * Lists each adapter item's toString, which is the display name shown in the spinner.
	 */
	static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add(spinner.getAdapter().getItem(i).toString());
		}
		return items;
	}

	static GCPFile localFile(File file, String type) {
		GCPFile picked = new GCPFile();
		picked.setFilePath(file.getPath());
		picked.setFileTitle(file.getName());
		picked.setFileType(type);
		picked.setGlobelType(GLOBALFILETYPE.LOCAL_FILE);
		return picked;
	}

	@Test
	public void spinnersShowTheCapabilitiesAndPrintSendsTheChosenSettings() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		service.addPrinter("p1", "Office", PrinterListTest.CAPABILITIES, true);
		Device.addGoogleAccount("user@example.com");
		// Requires a PDF written to disk, because the job content is read from this path.
		File file = Files.createTempFile("report", ".pdf").toFile();
		Files.write(file.toPath(), "%PDF report".getBytes());
		((DocumentPrintingApp) DocumentPrintingApp.getContext()).setGcpFileForSubmit(localFile(file, "application/pdf"));

		PrinterListActivity printers = PrinterListTest.openWithAccountChosen(new Intent());
		ListView list = printers.findViewById(R.id.listViewPrinters);
		Device.waitFor(() -> PrinterListTest.printers(list).size() == 1);
		PrinterListTest.pressRowButton(list, 0);
		PrintSettingsActivity settings = Device.next(printers);

		Spinner paper = settings.findViewById(R.id.spinnerPaperSize);
		Spinner quality = settings.findViewById(R.id.spinnerQuality);
		// Labels come from psk:DisplayName or displayName, and the option marked default (Letter)
		// is selected at position 1.
		assertEquals(List.of("A4 paper", "Letter paper"), items(paper));
		assertEquals(1, paper.getSelectedItemPosition());
		assertEquals(List.of("Draft", "Best"), items(quality));
		assertEquals(1, quality.getSelectedItemPosition());
		assertEquals(List.of("Portrait"), items((Spinner) settings.findViewById(R.id.spinnerOrientation)));
		assertEquals(List.of("Main tray"), items((Spinner) settings.findViewById(R.id.spinnerTray)));
		assertEquals(List.of("One side", "Two sides"), items((Spinner) settings.findViewById(R.id.spinnerSide)));

		TextView copies = settings.findViewById(R.id.textViewPrintSettingsCopies);
		// Copies start at the default of 2; the minimum is also 2, so minus leaves it at 2, and
		// the maximum of 3 holds it at 3 after two presses of plus.
		assertEquals("2", copies.getText().toString());
		settings.findViewById(R.id.btnMinus).performClick();
		assertEquals("2", copies.getText().toString());
		settings.findViewById(R.id.btnPlus).performClick();
		settings.findViewById(R.id.btnPlus).performClick();
		assertEquals("3", copies.getText().toString());

		paper.setSelection(0);
		// Gives the main thread a turn so the new selection is handled before Print is pressed.
		Device.waitFor(() -> true);
		settings.findViewById(R.id.btnPrint).performClick();
		assertEquals(JobsActivity.class, Device.next(settings).getClass());
		Device.waitFor(() -> service.jobs.size() == 1);
		// The settings sent name only the chosen paper, A4, and 3 copies; quality, orientation,
		// tray and sides do not appear.
		assertEquals("{\"capabilities\":[{\"name\":\"psk:PageMediaSize\",\"type\":\"Feature\",\"options\":[{\"name\":\"A4\"}]},"
				+ "{\"name\":\"psk:JobCopiesAllDocuments\",\"type\":\"ParameterDef\",\"value\":\"3\"}]}",
				new JSONObject(service.jobs.values().iterator().next().capabilities).toString());

		// Minus brings copies from 3 back to 2, the default, and the second job's settings then
		// carry only the paper size.
		settings.findViewById(R.id.btnMinus).performClick();
		settings.findViewById(R.id.btnPrint).performClick();
		Device.next(settings);
		Device.waitFor(() -> service.jobs.size() == 2);
		assertEquals("{\"capabilities\":[{\"name\":\"psk:PageMediaSize\",\"type\":\"Feature\",\"options\":[{\"name\":\"A4\"}]}]}",
				new JSONObject(service.jobs.get("job2").capabilities).toString());
	}
}
