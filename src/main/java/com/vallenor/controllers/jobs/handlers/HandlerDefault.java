/*
 * Last link of the handler chain: accepts any request and returns the source path and minor type
 * unchanged, never null.
 */
package com.vallenor.controllers.jobs.handlers;

import com.vallenor.controllers.jobs.TypeHandler;

public class HandlerDefault  extends TypeHandler
{
	@Override
	public String[] HandlerRequest(String fileSrcPath,String fileMarType, String fileMinType, String extraInfo) 
	{
		String retFileInformations[] = {fileSrcPath,fileMinType};
		return retFileInformations;
	}
}
