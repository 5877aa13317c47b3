/*
 * Checks rules without driving a screen. CapaFormatter reads a capability description into typed
 * items and writes chosen values back as JSON. DatabaseImpl stores jobs per account, with queue
 * and status queries. LocalDocsProvider splits a folder into subfolders and accepted files and
 * reports them through an IDocsReceiver.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallenor.controllers.database.DatabaseImpl;
import com.vallenor.controllers.documents.CompNameLocal;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.local.LocalDocsProvider;
import com.vallenor.controllers.jobs.JOBSTATUS;
import com.vallenor.models.gcp.CapaFormatter;
import com.vallenor.models.gcp.CapaValue;
import com.vallenor.models.gcp.CapabilityBase;
import com.vallenor.models.gcp.CapabilityIntType;
import com.vallenor.models.gcp.CapabilityStringType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void capabilitiesAreReadAndChosenSettingsWritten() throws Exception {
		JSONObject caps = new JSONObject("{\"capabilities\":["
				+ "{\"name\":\"psk:PageMediaSize\",\"psk:DisplayName\":\"Paper\",\"type\":\"Feature\",\"options\":["
				+ "{\"name\":\"A4\",\"psk:DisplayName\":\"A4\"},{\"name\":\"Letter\",\"displayName\":\"Letter\",\"default\":\"TRUE\"}]},"
				+ "{\"name\":\"psk:JobCopiesAllDocuments\",\"displayName\":\"Copies\",\"type\":\"ParameterDef\",\"psf:DataType\":\"xsd:integer\","
				+ "\"psf:MinValue\":\"1\",\"psf:MaxValue\":\"9\",\"psf:DefaultValue\":\"2\"},"
				+ "{\"name\":\"Note\",\"type\":\"ParameterDef\",\"psf:DataType\":\"xsd:string\",\"psf:MinLength\":\"0\","
				+ "\"psf:MaxLength\":\"20\",\"psf:DefaultValue\":\"hi\"},"
				+ "{\"name\":\"Odd\",\"type\":\"ParameterDef\",\"psf:DefaultValue\":\"1\"}]}");
		// Four entries go in and three come out: Odd has no psf:DataType and is dropped, while the
		// xsd:integer and xsd:string parameters become CapabilityIntType and CapabilityStringType.
		ArrayList<CapabilityBase> items = CapaFormatter.format(caps);
		assertEquals(3, items.size());
		CapabilityBase paper = items.get(0);
		assertEquals("Paper", paper.getCapaDisplayName());
		// An option without "default" reads as null, and "TRUE" in upper case reads as true.
		assertEquals(null, paper.getValues().get(0).getbDefault());
		assertEquals(Boolean.TRUE, paper.getValues().get(1).getbDefault());
		CapabilityIntType copies = (CapabilityIntType) items.get(1);
		// Min, max and default come from psf:MinValue, psf:MaxValue and psf:DefaultValue.
		assertEquals(Arrays.asList(1, 9, 2), Arrays.asList(copies.getMin(), copies.getMax(), copies.getDef()));
		assertEquals(CapabilityStringType.class, items.get(2).getClass());

		paper.setValues(new ArrayList<CapaValue>(paper.getValues().subList(1, 2)));
		CapaValue three = new CapaValue();
		three.setVauleName("3");
		copies.setValues(new ArrayList<CapaValue>(Arrays.asList(three)));
		// Note has no chosen value and does not appear in the output; paper writes only its chosen
		// option name and copies writes a single value.
		JSONObject settings = CapaFormatter.format(new ArrayList<CapabilityBase>(items.subList(0, 3)));
		assertEquals("{\"capabilities\":[{\"name\":\"psk:PageMediaSize\",\"type\":\"Feature\",\"options\":[{\"name\":\"Letter\"}]},"
				+ "{\"name\":\"psk:JobCopiesAllDocuments\",\"type\":\"ParameterDef\",\"value\":\"3\"}]}", settings.toString());

		copies.getValues().add(three);
		// With two values on the integer capability, format returns null instead of JSON.
		assertNull(CapaFormatter.format(items));
	}

	@Test
	public void jobsAreKeptInTheDatabase() {
		DatabaseImpl db = new DatabaseImpl();
		db.insertTransferJob("me@example.com", "/sdcard/a.pdf", null, "p1", "{}", "LOCAL_FILE", "application/pdf",
				"O'Neil's.pdf", "Printer");
		db.insertTransferJob("other@example.com", "/sdcard/b.pdf", null, "p1", "{}", "LOCAL_FILE", "application/pdf",
				"b.pdf", "Printer");
		Long first = db.listQueuedJobsID("me@example.com")[0];
		assertEquals(1, db.listQueuedJobsID("me@example.com").length);
		// A newly inserted job starts as WAITING.
		assertEquals("WAITING", db.getJobStatusByJobTitle("O'Neil's.pdf"));
		db.updateTransferJobStatus(first, JOBSTATUS.ERROR);
		// A job set to ERROR leaves the queue but can still be found by status, and deleting it
		// reports 1 row removed.
		assertEquals(0, db.listQueuedJobsID("me@example.com").length);
		assertEquals("O'Neil's.pdf", db.getJobs("me@example.com", JOBSTATUS.ERROR).get(0).getJobDisplanName());
		assertEquals(1, db.deleteTransferJob(first));
		assertEquals(0, db.getJobs("me@example.com", JOBSTATUS.ERROR).size());
	}

	@Test
	public void localFolderListsAcceptedTypesWithFoldersApart() throws Exception {
		File dir = Files.createTempDirectory("docs").toFile();
		new File(dir, "sub").mkdir();
		for (String name : new String[] {"b.pdf", "a.txt", "c.png", "d.xyz"}) {
			new File(dir, name).createNewFile();
		}
		// The anonymous receiver cannot assign local variables, so it stores its arguments in this
		// array.
		final Object[] got = new Object[3];
		GCPFile folder = new GCPFile();
		folder.setFilePath(dir.getPath());
		// The asserts right after the call depend on the receiver having been called before
		// getDocs returns.
		new LocalDocsProvider().getDocs(folder, null, new CompNameLocal(), new IDocsReceiver() {
			public void onReceive(ArrayList dirs, ArrayList files, Object parent) {
				got[0] = dirs;
				got[1] = files;
				got[2] = parent;
			}

			public void onReceiveFailed(int nReasonCode) {
			}

			public void onReceiveEnd() {
			}
		});
		// dirs holds only sub, and files holds a.txt, b.pdf and c.png in name order, without
		// d.xyz. The parent reported is the folder's own parent path, and a.txt is typed
		// text/plain.
		assertEquals("[" + new File(dir, "sub") + "]", got[0].toString());
		assertEquals("[" + new File(dir, "a.txt") + ", " + new File(dir, "b.pdf") + ", " + new File(dir, "c.png") + "]",
				got[1].toString());
		assertEquals(dir.getParent(), got[2].toString());
		assertTrue(((GCPFile) ((ArrayList) got[1]).get(0)).getFileType().equals("text/plain"));
	}
}
