/*
 * Lists one Dropbox folder. getDocs fetches the folder's metadata with its children through the
 * shared DropboxAPI and builds a parent entry from the reported parent path. It then hands both to
 * convertEntry, which splits the children into folders and accepted files and reports them in one
 * onReceive followed by onReceiveEnd. A missing API, target or path, or a null metadata reply,
 * produces only onReceiveFailed with the network-error code.
 */
package com.vallenor.controllers.documents.dropbox;

import com.dropbox.client.DropboxAPI;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.IDocsFilter;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.IDocsSorter;
import com.vallenor.controllers.documents.local.TypeToMineType;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

import java.util.ArrayList;

public class DropboxProvider implements IDocsProvider {

	private static final String TAG = DropboxProvider.class.getSimpleName();

	@Override
	public void getDocs(Object dir, IDocsFilter filter, IDocsSorter sorter,
			IDocsReceiver receiver) {
		// dir must be a GCPFile or null; any other type fails this cast with ClassCastException
		// before any callback.
		GCPFile target = (GCPFile) dir;
		DropboxAPI api = APIManager.getInstance();

		if (api == null) {
			if (receiver != null) {
				receiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
			}
			return;
		}

		if (target == null || target.getFilePath() == null) {
			if (receiver != null) {
				receiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
			}
			return;
		}

		// Fetches metadata for the target path; entry.contents is read below as the folder's
		// listing.
		DropboxAPI.Entry entry = api.metadata("dropbox", target.getFilePath(), 0, null,
				true);
		if (entry == null) {
			if (receiver != null) {
				receiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
			}
			return;
		}

		GCPFile parent = new GCPFile();
		String parentPath = entry.parentPath();
		String parentTitle = DropBox.ROOT_TITLE;
		try {
			// The title is the segment between the last two slashes. "/a/b/" gives lastSlash 5 and
			// second slash 2, so the title is "b"; "/a/b" gives "a"; "/" gives "" and falls back
			// to "/". With no slash, substring(0, -1) throws, and a null path also throws; both
			// end with the root title.
			int iLastSlash = parentPath.lastIndexOf("/");
			int iLastSecondSlash = parentPath.lastIndexOf("/", iLastSlash - 1);
			parentTitle = parentPath.substring(iLastSecondSlash + 1,
					iLastSlash);
			if (parentTitle.equals("")) {
				parentTitle = DropBox.ROOT_TITLE;
			}
		} catch (Exception e) {
			parentTitle = DropBox.ROOT_TITLE;
		}

		parent.setFileTitle(parentTitle);
		// The raw parent path is stored even when the title fell back, so a null path stays null
		// here.
		parent.setFilePath(parentPath);

		DPLog.i(TAG, "parent path:" + parent.getFilePath());
		DPLog.i(TAG, "parent title:" + parent.getFileTitle());

		// The parent reported to the receiver is this newly built entry, not the target passed in.
		convertEntry(entry, parent, receiver);

	}

	/**
	 * Walks entry.contents in order; each child becomes a GCPFile tagged DROPBOX_FILE with its
	 * modified time, MIME type, path and file name.
	 */
	private void convertEntry(DropboxAPI.Entry entry, GCPFile parent, IDocsReceiver recevier) {

		ArrayList<GCPFile> dirs = new ArrayList<GCPFile>();
		ArrayList<GCPFile> files = new ArrayList<GCPFile>();
		for (int i = 0; i < entry.contents.size(); i++) {
			DropboxAPI.Entry child = entry.contents.get(i);
			GCPFile metadata = new GCPFile();
			metadata.setGlobelType(GLOBALFILETYPE.DROPBOX_FILE);
			metadata.setFileModifyTime(child.modified);
			metadata.setFileType(child.mime_type);
			metadata.setFilePath(child.path);
			metadata.setFileTitle(child.fileName());
			// A non-folder is kept only if its MIME type exactly and case-sensitively equals an
			// entry of ACCEPT_MIME_TYPE; otherwise it is dropped silently.
			if (!child.is_dir) {
				DPLog.i(TAG, "dropbox file mine type:" + metadata.getFileType());
				String fileMinType = metadata.getFileType();
				Boolean bAcceptable = false;
				for (int j = 0; j < TypeToMineType.ACCEPT_MIME_TYPE.length; j++) {
					if (TypeToMineType.ACCEPT_MIME_TYPE[j].equals(fileMinType)) {
						bAcceptable = true;
						break;
					}
				}
				if (bAcceptable) {
					DPLog.i(TAG, "accept this file");
					files.add(metadata);
				}
            }else{
                // Folders are kept regardless of type, and their MIME type is overwritten with
                // "folder".
                metadata.setFileType("folder");
                dirs.add(metadata);
            }
		}
		// The whole listing goes out in a single onReceive, then onReceiveEnd; with a null
		// receiver nothing is reported.
		if (recevier != null) {
			recevier.onReceive(dirs, files, parent);
		}
		if (recevier != null) {
			recevier.onReceiveEnd();
		}

	}
}
