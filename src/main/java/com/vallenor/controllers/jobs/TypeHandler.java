/*
 * Base of a chain of responsibility turning a job's stored file into a local path and MIME type.
 */
package com.vallenor.controllers.jobs;

public abstract class TypeHandler 
{
	protected TypeHandler mSuccessor;
	
	public void setSuccessor(TypeHandler successor)
	{
		this.mSuccessor = successor;
	}
	
	public abstract String[] HandlerRequest(String fileSrcPath, String fileMarType, String fileMinType, String extraInfo);
	
}
