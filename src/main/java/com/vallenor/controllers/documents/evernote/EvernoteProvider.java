/*
 * Lists Evernote content as a two-level tree. A target path of "/" returns every notebook as a
 * folder whose path is the notebook GUID. Any other path is taken as a notebook GUID, and its
 * notes are fetched in pages of STEP and returned as files whose path is the note GUID. Each
 * onReceive passes a fresh root entry as the parent, and pages accumulate in one list, so each
 * call carries all notes fetched so far. Exceptions in either branch become onReceiveFailed with
 * the network-error code.
 */
package com.vallenor.controllers.documents.evernote;

import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.vallenor.controllers.account.EvernoteAccountManager;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.IDocsFilter;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.IDocsSorter;
import com.vallenor.util.ERRORS;

import java.util.ArrayList;
import java.util.List;

public class EvernoteProvider implements IDocsProvider {
	private static final int STEP = 100;

	@Override
	public void getDocs(Object parent, IDocsFilter filter, IDocsSorter sorter,
			IDocsReceiver receiver) {
		GCPFile target = (GCPFile) parent;
		EvernoteAccountManager accountManger = new EvernoteAccountManager();
		StoresManager storesManager = StoresManager.getInstance();
		// getNoteStore returns null when it cannot build a client; the first call on that null
		// inside a try below then throws and is reported as a failure.
		NoteStore.Client noteStore = storesManager.getNoteStore(accountManger
				.getCurrentShareID());
		ArrayList<GCPFile> dirs = new ArrayList<GCPFile>();
		ArrayList<GCPFile> files = new ArrayList<GCPFile>();
		if (target == null || target.getFilePath() == null) {
			if (receiver != null) {
				receiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
			}
			return;
		}

		// An exact "/" path selects the notebook listing; any other string is treated as a
		// notebook GUID.
		if (target.getFilePath().equals("/")) {
			try {
				List<Notebook> notebooks = noteStore.listNotebooks(accountManger
						.getCurrentToken());
				for (Notebook notebook : notebooks) {
					GCPFile gcpDir = new GCPFile();
					gcpDir.setGlobelType(GLOBALFILETYPE.EVERNOTE_FILE);
					// The notebook GUID becomes the folder's path, so a later getDocs call on this
					// entry takes the else branch with that GUID as the filter.
					gcpDir.setFilePath(notebook.getGuid());
					gcpDir.setFileTitle(notebook.getName());
					dirs.add(gcpDir);
				}

				if (receiver != null) {
					receiver.onReceive(dirs, files, EverNote.ROOT_FOLDER());
				}
				if (receiver != null) {
					receiver.onReceiveEnd();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (receiver != null) {
					receiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
				}
			}

		} else {

			// iOffset counts the notes requested so far; it advances by STEP whether or not a page
			// came back full.
			int iOffset = 0;
			NoteFilter noteFilter = new NoteFilter();
			noteFilter.setNotebookGuid(target.getFilePath());
			try {
				NoteCollectionCounts counts = noteStore.findNoteCounts(
						accountManger.getCurrentToken(), noteFilter, false);
				// An empty counts map is reported as an empty listing, followed by onReceiveEnd.
				if (counts.getNotebookCountsSize() == 0) {
					if (receiver != null) {
						receiver.onReceive(dirs, files, EverNote.ROOT_FOLDER());
					}
					if (receiver != null) {
						receiver.onReceiveEnd();
					}
					return;
				}
				// Pages until the offset reaches this notebook's count. With 250 notes, findNotes
				// runs at offsets 0, 100 and 200, and onReceive fires three times with 100, 200
				// and 250 files. If the map lacks this GUID, unboxing null throws and the request
				// fails.
				while (iOffset < counts.getNotebookCounts().get(target.getFilePath())) {
					NoteList notelist = noteStore.findNotes(accountManger.getCurrentToken(), noteFilter,
							iOffset, STEP);
					List<Note> notes = notelist.getNotes();
					for (Note note : notes) {
						GCPFile file = new GCPFile();
						file.setFileTitle(note.getTitle());
						file.setFilePath(note.getGuid());
						file.setGlobelType(GLOBALFILETYPE.EVERNOTE_FILE);
						files.add(file);
					}
					iOffset += STEP;
					if (receiver != null) {
						receiver.onReceive(dirs, files, EverNote.ROOT_FOLDER());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// With a receiver, a failure is reported after any pages already delivered, and
				// the method returns without calling onReceiveEnd.
				if (receiver != null) {
					receiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
					return;
				}
			}
			// Reached after the last page, or after a failure when there is no receiver; in that
			// case the null check makes it do nothing.
			if (receiver != null) {
				receiver.onReceiveEnd();
			}
		}
	}
}
