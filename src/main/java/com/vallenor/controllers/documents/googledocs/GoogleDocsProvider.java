/*
 * Lists one Google Docs folder for a receiver. getDocs fetches the folder's feed with the current
 * account token, then follows each "next" link until none remains, passing every page through
 * convertFeed. convertFeed sorts the entries into the shared dirs and files lists and hands them
 * to the receiver. After the last page, the receiver gets onReceiveEnd; any exception instead gets
 * onReceiveFailed.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.googleapis.GoogleUrl;
import com.vallenor.controllers.account.WritelyAccountFactory;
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

public class GoogleDocsProvider implements IDocsProvider {
	private static final String TAG = GoogleDocsProvider.class.getSimpleName();
	ArrayList<GCPFile> dirs = new ArrayList<GCPFile>();
	ArrayList<GCPFile> files = new ArrayList<GCPFile>();
	private GCPFile current;
	@Override
	public void getDocs(Object dir, IDocsFilter fileFilter,
			IDocsSorter fileSorter, IDocsReceiver fileReceiver) {
		// The lists are cleared only here, not between pages, so each onReceive call receives
		// every entry gathered so far.
		try {
			dirs.clear();
			files.clear();
			current = (GCPFile)dir;
			String writelyToken = new WritelyAccountFactory().createAccountManager().getCurrentToken();
			DocsClient client = new DocsClient(writelyToken);

			DocumentListFeed feed = client.executeGetDocumentListFeed(new GoogleUrl(current.getFilePath()));
			// The receiver is given the parent of the listed folder, not the folder itself.
			convertFeed(feed,current.getParent(),fileReceiver);
			String nextPage = Link.find(feed.links, "next");
			DPLog.i(TAG, "nextPage: " + nextPage);
			while (nextPage != null) {
				DPLog.i(TAG, "contains more than one page, go on to retrive files");
				feed = client.executeGetDocumentListFeed(new GoogleUrl(nextPage));
				convertFeed(feed,current.getParent(),fileReceiver);
				nextPage = Link.find(feed.links, "next");
			}
			if (fileReceiver != null) {
				fileReceiver.onReceiveEnd();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (fileReceiver != null)
				fileReceiver.onReceiveFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_FILES);
		}
	}

	private void convertFeed(DocumentListFeed feed, GCPFile parent,IDocsReceiver observer) {
		String type,id;
		GCPFile dir,file;
		int start;
		DPLog.i(TAG, "docs number:" + feed.docs.size());
		for (DocumentListEntry doc : feed.docs) {
			// Splits at the first colon: "document:abc" gives type "document" and id "abc". An id
			// without a colon makes substring throw, which ends the listing through the catch in
			// getDocs.
			start = doc.resouceID.indexOf(":");
			type = doc.resouceID.substring(0,start);
			id = doc.resouceID.substring(start + 1);
			// forms are skipped
			if(type.equals(GoogleDocs.TYPE_FORM))
			{
				continue;
			}
			DPLog.i(TAG, "file title/name: " + doc.title);
			DPLog.i(TAG, "file content type:" + doc.content.type);
			DPLog.i(TAG, "file resouce type:" + type);
			/*
			 * resource type may be "file" or category, handle this situation
			 * by content type in depend
			 */
			if(type.equals("file"))
			{
				// A plain file is kept only if its content type is in the accepted MIME list, and
				// that MIME type then replaces "file" as its type.
				Boolean bAcceptable = false;
				for(int j=0;j<TypeToMineType.ACCEPT_MIME_TYPE.length;j++)
				{
					if(TypeToMineType.ACCEPT_MIME_TYPE[j].equals(doc.content.type))
					{
						bAcceptable = true;
						break;
					}
				}
				if(!bAcceptable)
					continue;
				type = doc.content.type;
			}
			if(type.equals(GoogleDocs.TYPE_FOLDER))
			{
				dir = new GCPFile();
				dir.setFileTitle(doc. title);
				dir.setFileModifyTime(doc.updated);
				// Rebuilds the id with an encoded colon so the folder's own contents feed can be
				// fetched when it is opened.
				dir.setFilePath(GoogleDocs.getWritlyFolderPath(type + "%3A" + id));
				// A missing or non-numeric size throws here and aborts the whole listing.
				dir.setFileSize(Long.parseLong(doc.size));
				dir.setFileType(type);
				dir.setGlobelType(GLOBALFILETYPE.WRITELY_FILE);
				dir.setParent(current);
				dirs.add(dir);
			}else
			{
				file = new GCPFile();
				file.setFileModifyTime(doc.updated);
				file.setFileTitle(doc.title);
				file.setFilePath(GoogleDocs.getWritelyFilePath(type,doc.content.src));
				DPLog.i(TAG, "gcp file path:" + file.getFilePath());
				DPLog.i(TAG, "gcp file title:" + file.getFileTitle());
				file.setFileSize(Long.parseLong(doc.size));
				file.setFileType(type);
				// Spreadsheets are tagged WISE_FILE; every other non-folder type is tagged
				// WRITELY_FILE.
				if(type.equals(GoogleDocs.TYPE_SPREADSHEET))
				{
				file.setGlobelType(GLOBALFILETYPE.WISE_FILE);
				}else
				{
					file.setGlobelType(GLOBALFILETYPE.WRITELY_FILE);
				}
				files.add(file);
			}
		}
		if (observer != null) {
			observer.onReceive(dirs, files, parent);
		}
	}

}
