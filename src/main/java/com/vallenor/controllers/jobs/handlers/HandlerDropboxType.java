/*
 * Handles Dropbox jobs by downloading the file into the temporary directory and returning the new
 * path with the original MIME type; other source kinds go to the successor.
 */
package com.vallenor.controllers.jobs.handlers;

import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.dropbox.Download;
import com.vallenor.controllers.jobs.TempDir;
import com.vallenor.controllers.jobs.TypeHandler;
import com.vallenor.util.DPLog;

import java.util.Date;

public class HandlerDropboxType extends TypeHandler
{
	private static final String TAG = HandlerDropboxType.class.getSimpleName();
	
	@Override
	public String[] HandlerRequest(String fileSrcPath, String fileMarType, String fileMinType, String extraInfo) 
	{
		String[] retFileInformations;
		
		try
		{
			if(fileMarType.equals(GLOBALFILETYPE.DROPBOX_FILE.toString()))
			{
				DPLog.i(TAG, "handler this request to do file type & file path converting");
				
				// get file type and file surfix
				int index = fileMinType.indexOf("/");
				// The suffix is everything after the first slash: image/jpeg gives index 5 and
				// .jpeg; with no slash indexOf returns -1 and the whole type is used, so pdf gives
				// .pdf.
				String fileType = fileMinType.substring(index + 1);
				fileType = "." + fileType;
				
				retFileInformations = new String[2];
				Date date = new Date();
				// Name is <tempdir>/<millis><suffix>, e.g. <tempdir>/<millis>.jpeg.
				retFileInformations[0] = TempDir.getInstance().getDirFullPath() + "/" + date.getTime();
				retFileInformations[0] += fileType;
				retFileInformations[1] = fileMinType;
				
				// transfer the file
				Download.work(fileSrcPath, retFileInformations[0]);
			}
			else
			{
				if(this.mSuccessor == null)
				{
					retFileInformations = null;
				}
				else
				{
					retFileInformations = this.mSuccessor.HandlerRequest(fileSrcPath, fileMarType, fileMinType, extraInfo);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any failure, including one thrown by a successor, becomes null.
			retFileInformations = null;
		}
		
		return retFileInformations;
	}
}
