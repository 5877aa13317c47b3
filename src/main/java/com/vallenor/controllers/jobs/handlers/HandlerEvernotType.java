/*
 * Handles Evernote jobs by downloading the note into the temporary directory as an HTML file;
 * every other source kind is passed down the chain.
 */
package com.vallenor.controllers.jobs.handlers;

import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.evernote.Download;
import com.vallenor.controllers.jobs.TempDir;
import com.vallenor.controllers.jobs.TypeHandler;
import com.vallenor.util.DPLog;

import java.util.Date;

public class HandlerEvernotType extends TypeHandler
{
	
	private static final String TAG = HandlerEvernotType.class.getSimpleName();

	@Override
	public String[] HandlerRequest(String fileSrcPath,String fileMarType, String fileMinType, String extraInfo) 
	{
		String retFileInformations[] = null;
		try
		{
			if(fileMarType.equals(GLOBALFILETYPE.EVERNOTE_FILE.toString()))
			{
				DPLog.i(TAG, "handler this request to do file type & file path converting");
			
				retFileInformations = new String[2];
				Date date = new Date();
				retFileInformations[0] = TempDir.getInstance().getDirFullPath() + "/" + date.getTime();
				retFileInformations[0] += ".html";
				retFileInformations[1] = "text/html";
				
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
					// In the chain TransferManager builds, this successor is HandlerDefault.
					retFileInformations = this.mSuccessor.HandlerRequest(fileSrcPath, fileMarType, fileMinType, extraInfo);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// A failed download or successor exception returns null, which the caller treats as a
			// download error.
			retFileInformations = null;
		}

		
		return retFileInformations;
	}

}
