/*
 * Checks the local files screen. openAt stores the folder as the app's current file before
 * building the activity, and rows reads the label of each adapter row. The first test checks which
 * entries are listed and in what order, moves down into a folder and back up, and picks a file,
 * which must open the printer list with that file set for submitting. The second test checks that
 * icons after a folder change belong to the new folder's files.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.view.DocumentPrintingApp;
import com.vallenor.view.LocalFilesActivity;
import com.vallenor.view.PrinterListActivity;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class LocalFilesTest {

	/**
	 * Returns an empty list while the adapter is still null, so a waitFor on the rows keeps
	 * polling until the listing arrives.
	 */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewLocalFilesList)).getText().toString());
		}
		return names;
	}

	/** Opens the local files screen on the folder, as it reopens on the last folder it showed. */
	static LocalFilesActivity openAt(File dir) {
		GCPFile start = new GCPFile();
		start.setFilePath(dir.getPath());
		((DocumentPrintingApp) DocumentPrintingApp.getContext()).setGcpFileCurrent(start);
		return Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
	}

	@Test
	public void browsesDownAndUpListingAcceptedTypesAndHandsAPickedFileOn() throws Exception {
		File dir = Files.createTempDirectory("docs").toFile();
		new File(dir, "sub").mkdir();
		new File(dir, "sub/inner.pdf").createNewFile();
		for (String name : new String[] {"b.pdf", "a.txt", "c.png", "d.xyz"}) {
			Files.write(new File(dir, name).toPath(), name.getBytes());
		}
		LocalFilesActivity screen = openAt(dir);
		ListView files = screen.findViewById(R.id.listViewLocalFiles);
		ListView up = screen.findViewById(R.id.listViewRoot);
		Device.waitFor(() -> rows(files).size() == 4);
		// The folder comes first, then a.txt, b.pdf and c.png in name order; d.xyz is not listed.
		assertEquals(List.of("sub", "a.txt", "b.pdf", "c.png"), rows(files));

		files.performItemClick(null, 0, 0);
		Device.waitFor(() -> rows(files).equals(List.of("inner.pdf")));
		// The title names the folder that is now shown.
		assertEquals("Local Files : sub", screen.getTitle().toString());
		up.performItemClick(null, 0, 0);
		Device.waitFor(() -> rows(files).size() == 4);

		// Position 2 is b.pdf in the four-row root list: sub, a.txt, b.pdf, c.png.
		files.performItemClick(null, 2, 0);
		PrinterListActivity printers = Device.next(screen);
		assertEquals(new File(dir, "b.pdf").getPath(),
				((DocumentPrintingApp) printers.getApplication()).getGcpFileForSubmit().getFilePath());
	}

	/**
	 * Drawables are compared by their ConstantState, which drawables loaded from the same resource
	 * share.
	 */
	static Drawable.ConstantState icon(ListView list, int row) {
		return ((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewLocalFilesList))
				.getDrawable().getConstantState();
	}

	@Test
	public void aSubfolderShowsItsOwnIconsAndNotTheThumbnailsOfTheFolderLeft() throws Exception {
		File dir = Files.createTempDirectory("pics").toFile();
		new File(dir, "inner").mkdir();
		for (String name : new String[] {"a.png", "inner/x.pdf", "inner/y.pdf"}) {
			Files.write(new File(dir, name).toPath(), name.getBytes());
		}
		LocalFilesActivity screen = openAt(dir);
		ListView files = screen.findViewById(R.id.listViewLocalFiles);
		Drawable.ConstantState word = screen.getDrawable(R.drawable.icon_doc_word).getConstantState();
		// Waits until the a.png row no longer shows the default word icon, so the folder's own
		// image icon has loaded before the folder is left.
		Device.waitFor(() -> rows(files).equals(List.of("inner", "a.png")) && icon(files, 1) != word);
		files.performItemClick(null, 0, 0);
		Device.waitFor(() -> rows(files).equals(List.of("x.pdf", "y.pdf")));
		// Row 1 is y.pdf, which must show the acrobat icon rather than the image loaded for a.png
		// at the same row.
		assertEquals(screen.getDrawable(R.drawable.icon_doc_acrobat).getConstantState(), icon(files, 1));
	}
}
