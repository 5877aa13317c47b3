/*
 * Handles Writely drawings, the case HandlerWritelyPDF skips, by downloading them as PNG into the
 * temporary directory with a token from a new Writely account manager; everything else goes to the
 * successor.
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

public class HandlerWritelyPNG extends TypeHandler
{
	private static final String TAG = HandlerWritelyPNG.class.getSimpleName();
	
	@Override
	public String[] HandlerRequest(String fileSrcPath,String fileMarType, String fileMinType, String extraInfo) 
	{
		String retFileInformations[] = null;
		
		try
		{
			// Both tests must hold: the source kind must contain the Writely kind string and the
			// minor type must be exactly drawing, compared case-sensitively.
			if(fileMarType.contains(GLOBALFILETYPE.WRITELY_FILE.toString()) && fileMinType.equals("drawing"))
			{
				DPLog.i(TAG, "handler this request to do file type & file path converting");	
			
				retFileInformations = new String[2];
				Date date = new Date();
				retFileInformations[0] = TempDir.getInstance().getDirFullPath() + "/" + date.getTime();
				// Output is always <tempdir>/<millis>.png with image/png, so TransferManager
				// submits the drawing as an image.
				retFileInformations[0] += ".png";
				retFileInformations[1] = "image/png";
				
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
					// In TransferManager's chain this successor is HandlerLocalType.
					retFileInformations = this.mSuccessor.HandlerRequest(fileSrcPath, fileMarType, fileMinType, extraInfo);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Download failures return null.
			retFileInformations = null;
		}

		return retFileInformations;
	}

}
