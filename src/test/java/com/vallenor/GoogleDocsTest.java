/*
 * Checks the Google Docs screen against ServiceStandIn, which serves the documents found in a temp
 * folder handed to it with setDocs. The test waits for the root listing, opens a folder and comes
 * back up, then prints three rows. The print helper clicks a row and follows the app through
 * PrinterListTest.printOnOffice to the job the service recorded. The service, screen and rows
 * fields must be set before print is called.
 */
package com.vallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.GoogleDocsActivity;
import com.vallenor.view.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class GoogleDocsTest {

	/**
	 * Set by the test before print runs; print and printOnOffice read the jobs recorded here.
	 */
	ServiceStandIn service;
	GoogleDocsActivity screen;
	ListView rows;

	/** Picks the row, prints it on the one printer and returns what the service received. */
	ServiceStandIn.Job print(int row) {
		// Clicking a document row must start the printer list, because printOnOffice takes the
		// next started activity from this screen.
		rows.performItemClick(null, row, 0);
		return PrinterListTest.printOnOffice(screen, service);
	}

	@Test
	public void listsTheAccountsDocumentsAndPrintsEachKindThroughItsHandler() throws Exception {
		service = ServiceStandIn.start();
		// Only one printer is registered, so printOnOffice's wait for exactly the row "Office" can
		// succeed.
		service.addPrinter("p1", "Office", "[]", true);
		File docs = Files.createTempDirectory("docs").toFile();
		new File(docs, "Projects").mkdir();
		Files.write(new File(docs, "Projects/Plan.document").toPath(), "plan".getBytes());
		// In the expected root list, Projects comes first and the .document, .spreadsheet,
		// .drawing and .presentation suffixes are dropped; photo.png keeps its name, and
		// Survey.form and notes.xyz are not listed.
		for (String name : new String[] {"Report.document", "Budget.spreadsheet", "Sketch.drawing", "Survey.form",
				"photo.png", "notes.xyz", "Slides.presentation"}) {
			Files.write(new File(docs, name).toPath(), ("export of " + name).getBytes());
		}
		service.setDocs(docs);
		Device.addGoogleAccount("user@example.com");
		new GCPAccountFactory().createAccountManager().saveCurrentAccount("user@example.com", "", "cloudprint-token-0");

		screen = Robolectric.buildActivity(GoogleDocsActivity.class).setup().get();
		rows = screen.findViewById(R.id.listViewLocalFiles);
		ListView up = screen.findViewById(R.id.listViewRoot);
		List<String> root = List.of("Projects", "Budget", "Report", "Sketch", "Slides", "photo.png");
		// The listing arrives later than setup, so the test polls until the rows match.
		Device.waitFor(() -> LocalFilesTest.rows(rows).equals(root));
		// Row 0 is the Projects folder, whose only entry is Plan.
		rows.performItemClick(null, 0, 0);
		Device.waitFor(() -> LocalFilesTest.rows(rows).equals(List.of("Plan")));
		// Row 0 of the root list moves back up one folder.
		up.performItemClick(null, 0, 0);
		Device.waitFor(() -> LocalFilesTest.rows(rows).equals(root));

		// Indices refer to the root list: 2 is Report, 1 is Budget and 3 is Sketch; the document
		// and the spreadsheet arrive as PDF and the drawing as PNG, each carrying the bytes
		// written for that file.
		ServiceStandIn.Job report = print(2);
		assertEquals("application/pdf", report.contentType);
		assertArrayEquals("export of Report.document".getBytes(), report.content);
		ServiceStandIn.Job budget = print(1);
		assertEquals("application/pdf", budget.contentType);
		assertArrayEquals("export of Budget.spreadsheet".getBytes(), budget.content);
		ServiceStandIn.Job sketch = print(3);
		assertEquals("image/png", sketch.contentType);
		assertArrayEquals("export of Sketch.drawing".getBytes(), sketch.content);
	}
}
