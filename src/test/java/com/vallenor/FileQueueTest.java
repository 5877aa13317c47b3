/*
 * Robolectric tests of the app's main flow against a ServiceStandIn: the start screen's login
 * prompt and the settings screen, the files grid on emulated external storage, dragging a file
 * onto a printer, and the three job queues. setUp starts the service, puts one Google account on
 * the device and saves a cloud print account with no name or token, so the start screen asks to
 * log in. Helpers read grid cells and list titles through the adapters, touch the drag layer, seed
 * jobs into the service and open the queue popup.
 */
package com.vallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.R;
import com.vallenor.views.DocumentPrintingActivity;
import com.vallenor.views.FilesQueueView;
import com.vallenor.views.SettingView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class FileQueueTest {

	ServiceStandIn service;

	@Before
	public void setUp() throws Exception {
		service = ServiceStandIn.start();
		Device.addGoogleAccount("user@example.com");
		// A blank name and token leave the user signed out; openQueueSignedIn later overwrites
		// this with a full sign-in.
		new GCPAccountFactory().createAccountManager().saveCurrentAccount(null, "", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static List<String> cells(GridView grid) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.gridtext)).getText().toString());
		}
		return names;
	}

	@Test
	public void theLoginPromptLeadsToTheAccountEntryOrStraightToTheQueue() {
		DocumentPrintingActivity start = Robolectric.buildActivity(DocumentPrintingActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) start.findViewById(R.id.versiontv)).getText().toString());
		// Advancing the looper clock by one second lets the delayed login prompt appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingView settings = Device.next(start);

		((EditText) settings.findViewById(R.id.edtName)).setText("nobody@example.com");
		settings.findViewById(R.id.butSave).performClick();
		// This name is not an account on the device, so saving fails with the toast and the screen
		// stays open.
		Device.waitFor(() -> "Failed, check your account and network palease.".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) settings.findViewById(R.id.edtName)).setText("user@example.com");
		settings.findViewById(R.id.butSave).performClick();
		assertEquals(FilesQueueView.class, Device.next(settings).getClass());

		// Clearing the account brings the prompt back; its negative button skips settings and
		// opens the queue.
		new GCPAccountFactory().createAccountManager().saveCurrentAccount(null, "", null);
		DocumentPrintingActivity again = Robolectric.buildActivity(DocumentPrintingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(FilesQueueView.class, Device.next(again).getClass());

		ShadowDialog.reset();
		// Leaving before the prompt's delay has passed must cancel it: no dialog shows and no
		// screen starts.
		ActivityController<DocumentPrintingActivity> left = Robolectric.buildActivity(DocumentPrintingActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void theGridBrowsesSortsFiltersAndGoesBack() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "docs").mkdirs();
		Files.write(new File(root, "docs/inner.pdf").toPath(), "inner".getBytes());
		// Sizes of 3000, 2000 and 10 bytes and the modification times below are chosen so that the
		// two sort choices give opposite orders.
		Files.write(new File(root, "big.pdf").toPath(), new byte[3000]);
		Files.write(new File(root, "middle.txt").toPath(), new byte[2000]);
		Files.write(new File(root, "apple.png").toPath(), new byte[10]);
		new File(root, "apple.png").setLastModified(3000000);
		new File(root, "big.pdf").setLastModified(1000000);
		new File(root, "middle.txt").setLastModified(2000000);

		FilesQueueView queue = Robolectric.buildActivity(FilesQueueView.class).setup().get();
		GridView grid = queue.findViewById(R.id.dragGridview_files);
		// The folder docs comes first, then the files by name.
		Device.waitFor(() -> cells(grid).equals(List.of("docs", "apple.png", "big.pdf", "middle.txt")));

		queue.findViewById(R.id.btnSort).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Choice 1 gives apple.png, middle.txt, big.pdf and choice 2 gives the reverse; the folder
		// stays first in both.
		Device.waitFor(() -> cells(grid).equals(List.of("docs", "apple.png", "middle.txt", "big.pdf")));
		queue.findViewById(R.id.btnSort).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		Device.waitFor(() -> cells(grid).equals(List.of("docs", "big.pdf", "middle.txt", "apple.png")));

		((EditText) queue.findViewById(R.id.key)).setText("pdf");
		// Filtering on pdf keeps only big.pdf: docs drops out because its name lacks the key, and
		// inner.pdf sits inside a folder, so it is not listed.
		Device.waitFor(() -> cells(grid).equals(List.of("big.pdf")));
		((EditText) queue.findViewById(R.id.key)).setText("");
		Device.waitFor(() -> cells(grid).size() == 4);

		grid.performItemClick(null, 0, 0);
		// Inside a folder the grid starts with a .. cell, and tapping it returns to the root's
		// four cells.
		Device.waitFor(() -> cells(grid).equals(List.of("..", "inner.pdf")));
		grid.performItemClick(null, 0, 0);
		Device.waitFor(() -> cells(grid).size() == 4);
	}

	/**
	 * One feature with two options; the submitted job must name only the first.
	 */
	static final String NUM_COPIES = "[{\"name\":\"NumCopies\",\"type\":\"Feature\",\"options\":[{\"name\":\"1\"},{\"name\":\"2\"}]}]";

	/**
	 * Adds the Office printer with NUM_COPIES and saves a full sign-in before the queue screen
	 * opens.
	 */
	FilesQueueView openQueueSignedIn() {
		service.addPrinter("p1", "Office", NUM_COPIES, true);
		new GCPAccountFactory().createAccountManager().saveCurrentAccount("user@example.com", "", "cloudprint-token-0");
		return Robolectric.buildActivity(FilesQueueView.class).setup().get();
	}

	static void touch(View layer, int action, int x, int y) {
		// Builds an event at the given point in the layer's own frame, timestamped now, with no
		// modifier keys.
		layer.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void aFileDraggedUpToThePrintersIsSubmittedWithTheFetchedCapabilities() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		Files.write(new File(root, "report.pdf").toPath(), "%PDF report".getBytes());
		FilesQueueView queue = openQueueSignedIn();
		Gallery gallery = queue.findViewById(R.id.gallery);
		GridView grid = queue.findViewById(R.id.dragGridview_files);
		Device.waitFor(() -> "Office".equals(((TextView) gallery.getAdapter().getView(0, null, gallery)
				.findViewById(R.id.gallerytext)).getText().toString()) && cells(grid).contains("report.pdf"));
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);

		View layer = queue.findViewById(R.id.layout_drag);
		View cell = grid.getChildAt(cells(grid).indexOf("report.pdf"));
		// Adding each ancestor's offset up to the drag layer turns the cell's centre into layer
		// coordinates, the frame its touch events use.
		int x = cell.getWidth() / 2;
		int y = cell.getHeight() / 2;
		for (View v = cell; v != layer; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		touch(layer, MotionEvent.ACTION_DOWN, x, y);
		// Holding the press for 700 ms on the looper clock keeps it down long enough to begin a
		// drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		// Moving up to y 100 and releasing drops the file near the top of the layer, where the
		// printers are.
		touch(layer, MotionEvent.ACTION_MOVE, x, 150);
		touch(layer, MotionEvent.ACTION_MOVE, x, 100);
		touch(layer, MotionEvent.ACTION_UP, x, 100);
		touch(layer, MotionEvent.ACTION_DOWN, x, 100);
		touch(layer, MotionEvent.ACTION_UP, x, 100);
		Device.waitFor(() -> service.jobs.size() == 1);
		ServiceStandIn.Job sent = service.jobs.get("job1");
		assertEquals("report.pdf", sent.title);
		assertArrayEquals("%PDF report".getBytes(), sent.content);
		// Of the two NumCopies options only 1 is sent, inside a capabilities wrapper object.
		assertEquals("{\"capabilities\":[{\"name\":\"NumCopies\",\"type\":\"Feature\",\"options\":[{\"name\":\"1\"}]}]}",
				sent.capabilities);
		// After a second on the looper and two real seconds for background threads, there is still
		// only one job, so the drop is not submitted twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.jobs.size());
	}

	/**
	 * Puts a job straight into the service with its tags, among them the file path, title and
	 * printer name; the retry check below shows that the queue resubmits from that path.
	 */
	void seed(String id, String title, String status, File file) {
		ServiceStandIn.Job job = new ServiceStandIn.Job();
		job.id = id;
		job.printerId = "p1";
		job.title = title;
		job.contentType = "application/pdf";
		job.status = status;
		job.tags.addAll(List.of("KodakMobileTag", file.getPath(), title, "LOCAL_FILE", "application/pdf", "1000", "Office", "^own"));
		service.jobs.put(id, job);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.multiple_title)).getText().toString());
		}
		return titles;
	}

	/**
	 * Opens the queue popup and taps its item-th entry: 0 is Queued, 1 Done and 2 Error, as the
	 * title checks below show.
	 */
	static void chooseQueue(FilesQueueView queue, int item) {
		queue.findViewById(R.id.butQueues).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
	}

	static void tickFirst(ListView list) {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	@Test
	public void theQueuesListTheirJobsAndClearRetryAndCancelThem() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File failed = new File(root, "failed.pdf");
		Files.write(failed.toPath(), "%PDF again".getBytes());
		seed("seed-done", "done.pdf", "DONE", new File(root, "done.pdf"));
		seed("seed-error", "failed.pdf", "ERROR", failed);
		seed("seed-queued", "waiting.pdf", "QUEUED", new File(root, "waiting.pdf"));
		FilesQueueView queue = openQueueSignedIn();
		ListView list = queue.findViewById(R.id.joblist);
		TextView title = queue.findViewById(R.id.queueTitle);
		queue.findViewById(R.id.butQueues).performClick();

		chooseQueue(queue, 1);
		assertEquals("Done", title.getText().toString());
		Device.waitFor(() -> titles(list).equals(List.of("done.pdf")));
		// In Done, btnQueue2 clears the list and deletes the job from the service.
		queue.findViewById(R.id.btnQueue2).performClick();
		Device.waitFor(() -> titles(list).isEmpty() && !service.jobs.containsKey("seed-done"));

		chooseQueue(queue, 2);
		assertEquals("Error", title.getText().toString());
		assertEquals(List.of("failed.pdf"), titles(list));
		tickFirst(list);
		// In Error, btnQueue1 resubmits the ticked job as job1 with the file's current bytes and
		// removes the failed one.
		queue.findViewById(R.id.btnQueue1).performClick();
		Device.waitFor(() -> service.jobs.containsKey("job1") && !service.jobs.containsKey("seed-error"));
		assertArrayEquals("%PDF again".getBytes(), service.jobs.get("job1").content);

		chooseQueue(queue, 0);
		assertEquals("Queued", title.getText().toString());
		Device.waitFor(() -> titles(list).equals(List.of("waiting.pdf")));
		tickFirst(list);
		// In Queued the same button cancels instead: the job leaves both the list and the service.
		queue.findViewById(R.id.btnQueue1).performClick();
		Device.waitFor(() -> titles(list).isEmpty() && !service.jobs.containsKey("seed-queued"));

		// The About and Help menu items open dialogs showing the version line and the help text.
		queue.onOptionsItemSelected(new RoboMenuItem(R.id.mainmenu_about));
		assertEquals("Version:1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgtv)).getText().toString());
		queue.onOptionsItemSelected(new RoboMenuItem(R.id.mainmenu_help));
		assertEquals("Help", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
