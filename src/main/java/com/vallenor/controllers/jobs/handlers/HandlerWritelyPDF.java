/*
 * Handles Writely jobs other than drawings by downloading them into the temporary directory with a
 * token from a newly created Writely account manager; drawings and other kinds go to the
 * successor, which in TransferManager's chain is the PNG handler.
 */
package com.vallenor.controllers.jobs.handlers;

import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.googledocs.Download;
import com.vallenor.controllers.jobs.TempDir;
import com.vallenor.controllers.jobs.TypeHandler;
import com.vallenor.util.DPLog;

import java.util.Date;

public class HandlerWritelyPDF extends TypeHandler
{
	private static final String TAG = HandlerWritelyPDF.class.getSimpleName();
	
	@Override
	public String[] HandlerRequest(String fileSrcPath, String fileMarType, String fileMinType, String extraInfo) 
	{
		String retFileInformations[] = null;
		
		try
		{
			if((fileMarType.contains(GLOBALFILETYPE.WRITELY_FILE.toString())) && ((!fileMinType.equals("drawing"))))
			{
				DPLog.i(TAG, "handler this request to do file type & file path converting");
				retFileInformations = new String[2];
				Date date = new Date();
				retFileInformations[0] = TempDir.getInstance().getDirFullPath() + "/" + date.getTime();
				
				// A minor type with a slash is kept as a full MIME type and extraInfo (the job
				// title in TransferManager) is appended as the name tail, e.g. application/pdf
				// with title Report.pdf gives <tempdir>/<millis>Report.pdf. A bare minor type
				// without a slash is exported as PDF: <tempdir>/<millis>.pdf, application/pdf.
				if(fileMinType.contains("/"))
				{	
					retFileInformations[0] += extraInfo;
					retFileInformations[1] = fileMinType;
				}
				else
				{
					retFileInformations[0] += ".pdf";
					retFileInformations[1] = "application/pdf";
				}
				
				DPLog.i(TAG, "file new path:" + retFileInformations[0]);
				DPLog.i(TAG, "file mime type:" + retFileInformations[1]);
				// get download obj
				WritelyAccountFactory factory = new WritelyAccountFactory();
				IAccountManager accountManager = factory.createAccountManager();
				Download download = new Download(accountManager.getCurrentToken());
				// transfer the file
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
			// Download or successor errors give null.
			retFileInformations = null;
		}
				
		return retFileInformations;
	}
	

}
