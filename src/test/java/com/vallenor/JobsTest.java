/*
 * Checks the jobs screen. The print helper puts the picked file and printer on the app object and
 * then starts JobsActivity, which submits the job and lists jobs. The test checks what the service
 * received and filters the list with the Successful and Failed buttons. It then submits an empty
 * file that ends in Error, deletes that job from the context menu, changes a status on the service
 * and refreshes from the options menu.
 */
package com.vallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.DocumentPrintingApp;
import com.vallenor.view.JobsActivity;
import com.vallenor.view.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class JobsTest {

	/**
	 * Renders each row with getView and joins the title with the first word of the summary, so a
	 * summary beginning "Done" becomes "report.pdf Done".
	 */
	static List<String> jobs(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.multiple_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.multiple_summary)).getText().toString().split(" ")[0]);
		}
		return rows;
	}

	/** Picks a file and a printer as the earlier screens do, then opens the jobs screen. */
	static JobsActivity print(File file, String type) {
		DocumentPrintingApp app = (DocumentPrintingApp) DocumentPrintingApp.getContext();
		// Marks the file as a LOCAL_FILE with the given MIME type, as the file screens would
		// before printing.
		app.setGcpFileForSubmit(PrintSettingsTest.localFile(file, type));
		GCPPrinter printer = new GCPPrinter();
		printer.setPrinterID("p1");
		printer.setPrinterName("Office");
		app.setPrinter(printer);
		// setup runs create, start and resume, so the job is submitted before the screen is
		// returned.
		return Robolectric.buildActivity(JobsActivity.class).setup().get();
	}

	@Test
	public void submitsListsFiltersDeletesAndRefreshesJobs() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		service.addPrinter("p1", "Office", PrinterListTest.CAPABILITIES, true);
		Device.addGoogleAccount("user@example.com");
		new GCPAccountFactory().createAccountManager().saveCurrentAccount("user@example.com", "", "cloudprint-token-0");
		File dir = Files.createTempDirectory("jobs").toFile();
		File report = new File(dir, "report.pdf");
		Files.write(report.toPath(), "%PDF report".getBytes());

		JobsActivity screen = print(report, "application/pdf");
		ListView list = screen.findViewById(R.id.listViewPrintJobs);
		Device.waitFor(() -> jobs(list).equals(List.of("report.pdf Done")));
		// The service keys jobs in order of arrival, so this first submission is job1 and the
		// later one is job2.
		ServiceStandIn.Job sent = service.jobs.get("job1");
		assertEquals("report.pdf", sent.title);
		assertEquals("application/pdf", sent.contentType);
		assertArrayEquals("%PDF report".getBytes(), sent.content);
		// The Successful filter keeps the done job, while the Failed filter below shows nothing.
		screen.findViewById(R.id.btnSuccessful).performClick();
		assertEquals(List.of("report.pdf Done"), jobs(list));
		screen.findViewById(R.id.btnFailed).performClick();
		assertEquals(List.of(), jobs(list));

		File empty = new File(dir, "empty.txt");
		empty.createNewFile();
		// An empty text file is expected to fail and show as Error.
		JobsActivity second = print(empty, "text/plain");
		ListView secondList = second.findViewById(R.id.listViewPrintJobs);
		// Failed is selected before waiting, so the Error row appears under that filter.
		second.findViewById(R.id.btnFailed).performClick();
		Device.waitFor(() -> jobs(secondList).equals(List.of("empty.txt Error")));

		// The long click marks row 0 as the context target, and menu item 0 then deletes that job.
		secondList.getOnItemLongClickListener().onItemLongClick(secondList, null, 0, 0);
		second.onContextItemSelected(new RoboMenuItem(0));
		// The delete finishes on its own thread; the shown list changes only when the UI thread runs.
		for (int i = 0; i < 500 && service.jobs.containsKey("job2"); i++) {
			Thread.sleep(20);
		}
		// The main looper is not run during this sleep, so a count that is still 1 shows that the
		// list is only updated on the UI thread after the service has already dropped job2.
		Thread.sleep(500);
		assertEquals(1, secondList.getAdapter().getCount());
		Device.waitFor(() -> jobs(secondList).isEmpty() && !service.jobs.containsKey("job2"));

		// The status is changed on the service's record only; the refresh must fetch it again, and
		// the Failed filter is still on.
		service.jobs.get("job1").status = "ERROR";
		second.onOptionsItemSelected(new RoboMenuItem(R.id.docs_print_menu_print_jobs));
		Device.waitFor(() -> jobs(secondList).equals(List.of("report.pdf Error")));
	}
}
