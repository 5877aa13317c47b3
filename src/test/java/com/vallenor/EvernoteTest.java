/*
 * Robolectric tests of the Evernote screen against a ServiceStandIn whose notes come from a
 * temporary tree, where each folder is a notebook and each file is a note in its markup. setUp
 * registers the user reader and clears any saved Evernote sign-in, so each test opens on the
 * dialog that DropboxTest.signIn fills in. The tests cover listing and printing a note, a notebook
 * of 150 notes, and a refused password.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.vallenor.controllers.account.EvernoteAccountManager;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.EvernoteActivity;
import com.vallenor.view.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class EvernoteTest {

	ServiceStandIn service;

	@Before
	public void setUp() throws Exception {
		service = ServiceStandIn.start();
		File notes = Files.createTempDirectory("notes").toFile();
		new File(notes, "Travel").mkdir();
		new File(notes, "Work").mkdir();
		// The plan note carries an XML declaration and a DOCTYPE, which the printed HTML must not
		// keep.
		Files.write(new File(notes, "Travel/plan").toPath(), ("<?xml version=\"1.0\"?><!DOCTYPE en-note SYSTEM "
				+ "\"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div>Trip plan</div></en-note>").getBytes());
		Files.write(new File(notes, "Work/todo").toPath(), "<en-note>todo</en-note>".getBytes());
		service.setNotes(notes);
		service.addEvernoteUser("reader", "secret12");
		new EvernoteAccountManager().saveCurrentAccount(null, null, null);
	}

	@Test
	public void signsInListsNotebooksAndNotesAndPrintsANoteAsHtml() throws Exception {
		service.addPrinter("p1", "Office", "[]", true);
		Device.addGoogleAccount("user@example.com");
		new GCPAccountFactory().createAccountManager().saveCurrentAccount("user@example.com", "", "cloudprint-token-0");

		EvernoteActivity screen = Robolectric.buildActivity(EvernoteActivity.class).setup().get();
		// The Evernote screen's dialog has the same fields as the Dropbox one, so the shared
		// helper signs in here too.
		DropboxTest.signIn("reader", "secret12", true);
		ListView rows = screen.findViewById(R.id.listViewLocalFiles);
		// Notebooks are listed by name, Travel before Work, and tapping one replaces the rows with
		// its notes.
		Device.waitFor(() -> LocalFilesTest.rows(rows).equals(List.of("Travel", "Work")));
		rows.performItemClick(null, 0, 0);
		Device.waitFor(() -> LocalFilesTest.rows(rows).equals(List.of("plan")));
		assertEquals("Evernote : Travel", screen.getTitle().toString());

		rows.performItemClick(null, 0, 0);
		ServiceStandIn.Job sent = PrinterListTest.printOnOffice(screen, service);
		// The note is sent as text/html, with its en-note root turned into body and only its inner
		// markup kept.
		assertEquals("text/html", sent.contentType);
		assertEquals("<body><div>Trip plan</div></body>", new String(sent.content));

		ShadowDialog.reset();
		// Remember was ticked, so reopening goes straight to the notebooks with no dialog.
		EvernoteActivity again = Robolectric.buildActivity(EvernoteActivity.class).setup().get();
		ListView listed = again.findViewById(R.id.listViewLocalFiles);
		Device.waitFor(() -> LocalFilesTest.rows(listed).equals(List.of("Travel", "Work")));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aNotebookOfMoreThanOnePageListsEveryNote() throws Exception {
		File notes = Files.createTempDirectory("notes").toFile();
		new File(notes, "Archive").mkdir();
		// The list must reach 150 rows, so every page of the notebook has to be fetched, not just
		// the first.
		for (int i = 0; i < 150; i++) {
			Files.write(new File(notes, "Archive/note" + i).toPath(), "<en-note>old</en-note>".getBytes());
		}
		service.setNotes(notes);
		EvernoteActivity screen = Robolectric.buildActivity(EvernoteActivity.class).setup().get();
		DropboxTest.signIn("reader", "secret12", true);
		ListView rows = screen.findViewById(R.id.listViewLocalFiles);
		Device.waitFor(() -> LocalFilesTest.rows(rows).equals(List.of("Archive")));
		rows.performItemClick(null, 0, 0);
		Device.waitFor(() -> LocalFilesTest.rows(rows).size() == 150);
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheDialogShownAgain() {
		Robolectric.buildActivity(EvernoteActivity.class).setup();
		// A wrong password gets the shared error toast, and the dialog comes back for another try.
		DropboxTest.signIn("reader", "wrong-password", false);
		Device.waitFor(() -> "The account name or password is not valid.".equals(ShadowToast.getTextOfLatestToast()));
		Device.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
	}
}
