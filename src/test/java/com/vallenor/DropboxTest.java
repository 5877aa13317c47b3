/*
 * Robolectric tests of the Dropbox browsing screen, run against a temporary folder tree that the
 * dropbox.root system property points at, with a ServiceStandIn for printing. Each test starts
 * signed out and answers the sign-in dialog through signIn. It then checks what the screen lists,
 * prints or refuses. EvernoteTest reuses signIn and the expected error text.
 */
package com.vallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vallenor.controllers.account.DropboxAccountManager;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.DropBoxActivity;
import com.vallenor.view.MainActivity;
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
public class DropboxTest {

	File root;

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("dropbox").toFile();
		new File(root, "sub").mkdir();
		Files.write(new File(root, "sub/inner.txt").toPath(), "inner".getBytes());
		// There are four files plus the folder sub; d.xyz is never expected in a listing, so every
		// check also shows that this type is left out.
		for (String name : new String[] {"b.pdf", "a.txt", "c.png", "d.xyz"}) {
			Files.write(new File(root, name).toPath(), ("bytes of " + name).getBytes());
		}
		System.setProperty("dropbox.root", root.getPath());
		// Saving a null account wipes any sign-in kept by an earlier test, so the dialog appears
		// on each fresh screen.
		new DropboxAccountManager().saveCurrentAccount(null, null, null);
	}

	/** Waits for the sign-in dialog and fills it in as a user does. */
	static void signIn(String address, String password, boolean remember) {
		// The dialog may appear only after posted work has run, so the helper polls for it instead
		// of reading it at once.
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextEvernoteUserName)).setText(address);
		((EditText) dialog.findViewById(R.id.editTextEvernotePassword)).setText(password);
		((CheckBox) dialog.findViewById(R.id.checkboxEvernoteRememberAccount)).setChecked(remember);
		// The positive button submits the values just typed, including the remember box, which
		// decides whether the next screen asks again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void signsInBrowsesAndPrintsADropboxFile() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		service.addPrinter("p1", "Office", "[]", true);
		Device.addGoogleAccount("user@example.com");
		new GCPAccountFactory().createAccountManager().saveCurrentAccount("user@example.com", "", "cloudprint-token-0");

		DropBoxActivity screen = Robolectric.buildActivity(DropBoxActivity.class).setup().get();
		signIn("me@example.com", "secret1", true);
		ListView files = screen.findViewById(R.id.listViewLocalFiles);
		ListView up = screen.findViewById(R.id.listViewRoot);
		// Folders come before files and files sort by name: sub, a.txt, b.pdf, c.png.
		Device.waitFor(() -> LocalFilesTest.rows(files).equals(List.of("sub", "a.txt", "b.pdf", "c.png")));

		files.performItemClick(null, 0, 0);
		Device.waitFor(() -> LocalFilesTest.rows(files).equals(List.of("inner.txt")));
		assertEquals("Dropbox : sub", screen.getTitle().toString());
		// Row 0 of the root list steps up one level; pressed again at the top, it leaves for
		// MainActivity.
		up.performItemClick(null, 0, 0);
		Device.waitFor(() -> LocalFilesTest.rows(files).size() == 4);
		up.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class, Device.next(screen).getClass());

		// Position 2 of sub, a.txt, b.pdf, c.png is b.pdf, the file whose bytes the job must
		// carry.
		files.performItemClick(null, 2, 0);
		ServiceStandIn.Job sent = PrinterListTest.printOnOffice(screen, service);
		assertEquals("b.pdf", sent.title);
		assertArrayEquals("bytes of b.pdf".getBytes(), sent.content);

		// With remember ticked, a new screen lists the files straight away and no dialog appears
		// after the reset.
		ShadowDialog.reset();
		DropBoxActivity again = Robolectric.buildActivity(DropBoxActivity.class).setup().get();
		ListView listed = again.findViewById(R.id.listViewLocalFiles);
		Device.waitFor(() -> LocalFilesTest.rows(listed).size() == 4);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aBadAddressOrAShortPasswordIsRefusedAndTheDialogShownAgain() {
		Robolectric.buildActivity(DropBoxActivity.class).setup();
		signIn("nobody", "secret1", false);
		Device.waitFor(() -> "The account name or password is not valid.".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the first toast keeps the next wait from matching it.
		ShadowToast.reset();
		// The account name now passes but a five-letter password is refused, while the
		// seven-letter one used elsewhere is accepted.
		signIn("me@example.com", "short", false);
		Device.waitFor(() -> "The account name or password is not valid.".equals(ShadowToast.getTextOfLatestToast()));
		Device.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aStoredSignInThatIsNoLongerValidAsksAgain() {
		DropboxAccountManager stored = new DropboxAccountManager();
		stored.saveCurrentAccount("me@example.com", null, null);
		// A stored account whose keys are not accepted must lead to the error toast and a new
		// dialog, not to a listing.
		stored.storeKeys("revoked-key", "revoked-secret");
		Robolectric.buildActivity(DropBoxActivity.class).setup();
		Device.waitFor(() -> "The account name or password is not valid.".equals(ShadowToast.getTextOfLatestToast()));
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
