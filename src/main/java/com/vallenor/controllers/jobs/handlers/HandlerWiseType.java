/*
 * Handles Wise jobs by fetching the file as a PDF into the temporary directory, authorising the
 * download with a token from a freshly created Wise account manager.
 */
package com.vallenor.controllers.jobs.handlers;

import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.account.WiseAccountFactory;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.googledocs.Download;
import com.vallenor.controllers.jobs.TempDir;
import com.vallenor.controllers.jobs.TypeHandler;
import com.vallenor.util.DPLog;

import java.util.Date;

public class HandlerWiseType extends TypeHandler
{
	private static final String TAG = HandlerWiseType.class.getSimpleName();
	
	@Override
	public String[] HandlerRequest(String fileSrcPath, String fileMarType, String fileMinType, String extraInfo) 
	{
		String[] retFileInformations;
		
		try
		{
			// Matches by substring, not equality, so any source kind whose name contains the Wise
			// kind string is taken here.
			if(fileMarType.contains(GLOBALFILETYPE.WISE_FILE.toString()))
			{
				DPLog.i(TAG, "handler this request to do file type & file path converting");

				retFileInformations = new String[2];
				Date date = new Date();
				retFileInformations[0] = TempDir.getInstance().getDirFullPath() + "/" + date.getTime();
				retFileInformations[0] += ".pdf";
				// The result is fixed to <tempdir>/<millis>.pdf and application/pdf whatever minor
				// type came in.
				retFileInformations[1] = "application/pdf";
				
				// transfer the file
				WiseAccountFactory factory = new WiseAccountFactory();
				// A new account manager is built per request, so the current token is read at
				// download time.
				IAccountManager accountManager = factory.createAccountManager();
				Download download = new Download(accountManager.getCurrentToken());
				download.work(fileSrcPath, retFileInformations[0]);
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
			retFileInformations = null;
		}
		
		return retFileInformations;

	}
}
