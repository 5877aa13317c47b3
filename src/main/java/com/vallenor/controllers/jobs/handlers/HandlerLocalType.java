/*
 * Passes local files through untouched, returning their own path and minor type, and forwards
 * other source kinds down the chain.
 */
package com.vallenor.controllers.jobs.handlers;

import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.jobs.TypeHandler;
import com.vallenor.util.DPLog;

public class HandlerLocalType extends TypeHandler
{
	private static final String TAG = HandlerLocalType.class.getSimpleName();
	
	@Override
	public String[] HandlerRequest(String fileSrcPath, String fileMarType, String fileMinType, String extraInfo) 
	{
		String retFileInformations[];
		
		// Unlike most handlers there is no try block; reached through TransferManager, an
		// exception here is caught by the chain head.
		if(fileMarType.equals(GLOBALFILETYPE.LOCAL_FILE.toString()))
		{
			DPLog.i(TAG, "handler this request to do file type & file path converting");
			retFileInformations = new String[]
			  	                   {fileSrcPath,
				      	            fileMinType};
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
		return retFileInformations;
	}

}
