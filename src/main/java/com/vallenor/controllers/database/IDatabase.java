/*
 * Declares the account and transfer-job storage operations that DatabaseImpl implements. They
 * cover account lookup and token storage by account text, job insertion, and job status, lookup
 * and deletion by _id or title. They also list an account's queued job IDs.
 */
package com.vallenor.controllers.database;

import android.database.Cursor;

import com.vallenor.controllers.jobs.JOBSTATUS;

public interface IDatabase {
	
	public Boolean containAccount(String account);
	public void updateSettings(String account, String passwd, String token, String printSettings);
	public void insertSettings(String account, String passwd, String token, String printSettings);
	public String getTokenByAccount(String account);
	
	public int deleteTransferJob(Long job);
	public Cursor queryTransferJob(Long job);
	
	public Long[] listQueuedJobsID(String account);
	public void updateTransferJobStatus(Long job,JOBSTATUS status);
	
	public int insertTransferJob(String account,String filePath,String reserved,String printerID,String printSettings, String fileMarType, String fileMinType,String jobTitle,String printerName);
	public Boolean containJob(Long jobID);
	public String getJobStatusByJobID(Long jobID);
    public String getJobStatusByJobTitle(String jobTitle);
    int deleteJobByJobTitle(String jobTitle);
	
}
