package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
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
import org.robolectric.annotation.Config;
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingView settings = Device.next(start);

		((EditText) settings.findViewById(R.id.edtName)).setText("nobody@example.com");
		settings.findViewById(R.id.butSave).performClick();
		Device.waitFor(() -> "Failed, check your account and network palease.".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) settings.findViewById(R.id.edtName)).setText("user@example.com");
		settings.findViewById(R.id.butSave).performClick();
		assertEquals(FilesQueueView.class, Device.next(settings).getClass());

		new GCPAccountFactory().createAccountManager().saveCurrentAccount(null, "", null);
		DocumentPrintingActivity again = Robolectric.buildActivity(DocumentPrintingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(FilesQueueView.class, Device.next(again).getClass());
	}

	@Test
	public void theGridBrowsesSortsFiltersAndGoesBack() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "docs").mkdirs();
		Files.write(new File(root, "docs/inner.pdf").toPath(), "inner".getBytes());
		Files.write(new File(root, "big.pdf").toPath(), new byte[3000]);
		Files.write(new File(root, "middle.txt").toPath(), new byte[2000]);
		Files.write(new File(root, "apple.png").toPath(), new byte[10]);
		new File(root, "apple.png").setLastModified(3000000);
		new File(root, "big.pdf").setLastModified(1000000);
		new File(root, "middle.txt").setLastModified(2000000);

		FilesQueueView queue = Robolectric.buildActivity(FilesQueueView.class).setup().get();
		GridView grid = queue.findViewById(R.id.dragGridview_files);
		Device.waitFor(() -> cells(grid).equals(List.of("docs", "apple.png", "big.pdf", "middle.txt")));

		queue.findViewById(R.id.btnSort).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Device.waitFor(() -> cells(grid).equals(List.of("docs", "apple.png", "middle.txt", "big.pdf")));
		queue.findViewById(R.id.btnSort).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		Device.waitFor(() -> cells(grid).equals(List.of("docs", "big.pdf", "middle.txt", "apple.png")));

		((EditText) queue.findViewById(R.id.key)).setText("pdf");
		Device.waitFor(() -> cells(grid).equals(List.of("big.pdf")));
		((EditText) queue.findViewById(R.id.key)).setText("");
		Device.waitFor(() -> cells(grid).size() == 4);

		grid.performItemClick(null, 0, 0);
		Device.waitFor(() -> cells(grid).equals(List.of("..", "inner.pdf")));
		grid.performItemClick(null, 0, 0);
		Device.waitFor(() -> cells(grid).size() == 4);
	}
}
