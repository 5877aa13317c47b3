/*
 * Manages print jobs for the current account. Submitting inserts a row into the local transfer
 * database and unlocks the shared TransferManager. Listing fetches jobs from GCPService on the
 * calling thread and splits them by status. Deleting removes local jobs from the database and
 * remote ones through the service, reporting each outcome to the delete observer. The manager also
 * registers itself as TransferManager's blocked-job observer, so a blocked title is looked up in a
 * fresh listing and deleted remotely. The jobs field carries the latest listing from getJobs to
 * delete(String).
 */
package com.vallenor.controllers.jobs;

import android.util.Log;

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.database.DatabaseImpl;
import com.vallenor.controllers.database.IDatabase;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.models.gcp.GCPCapabilities;
import com.vallenor.models.gcp.GCPJob;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.models.gcp.GCPResult;
import com.vallenor.models.gcp.GCPService;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

import java.io.File;
import java.util.ArrayList;

public final class JobsManager  implements IDeleteBlockedJobObserver{
	private static final String TAG = JobsManager.class.getSimpleName();
	
	/**
	 * Holds the last successful listing, with elements cast to GCPJob when read. A listing that
	 * fails before the list is fetched leaves the previous contents in place.
	 */
	ArrayList<Object> jobs;
	private IAccountManager mAccountManage;
	private TransferManager mTransferManager;
	
	private ISubmitJobObserver mSubmitObserver;
	private IDatabase mDatabase = new DatabaseImpl();
	private IDeleteJobObserver mDeleteObserver;
	
	public JobsManager() {
		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		mAccountManage = gcpAccountFactory.createAccountManager();
		mTransferManager = TransferManager.getInstance();
		
		//init the delete blocked job observer
		mTransferManager.setBlockJobObserver(this);
	}
	
	public void setSubmitObserver(ISubmitJobObserver observer) {
		// The same observer goes to TransferManager and is kept here; this class itself only sends
		// onSubmittingBegin.
		mTransferManager.setObserver(observer);
		mSubmitObserver = observer;
	}
	
    public void setListJobsObserver(IListJobsObserver observer) throws Exception {
        throw new Exception("Not implement yet.");
    }
	
	/**
	 * Failure order: a missing token, a null result or an unsuccessful result each report a
	 * network error, and a null list reports an unknown error. onListingBegin is sent only once a
	 * token exists.
	 */
	public void getJobs(IListJobsObserver observer) {
		String aToken = mAccountManage.getCurrentToken();
		if (null == aToken) {
			if (null != observer) {
				observer.onListingFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTTING_PRINT_JOBs);
			}
			return;
		} else {
			if (null != observer) {
				observer.onListingBegin();
			}
		}
		
		GCPService service = new GCPService();
		
		GCPResult result = service.listJobs(aToken);
		
		if (null == result) {
			if (null != observer) {
				observer.onListingFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTTING_PRINT_JOBs);
			}
			return;
		}
		if (!result.isSuccess()) {
			if (null != observer) {
				observer.onListingFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTTING_PRINT_JOBs);
			}
			return;
		}
		// Stored before the status split, so delete(String) can read it even when called with a
		// null observer.
		jobs = result.getLists();
		
		if (null == jobs) {
			if (null != observer) {
				observer.onListingFailed(ERRORS.MSG_ERROR_UNKOWN_ERROR);
			}
			return;
		} else {
			ArrayList<GCPJob> successJobs = new ArrayList<GCPJob>();
	        ArrayList<GCPJob> failedJobs = new ArrayList<GCPJob>();
	        ArrayList<GCPJob> queuedJobs = new ArrayList<GCPJob>();
	        // With a null observer the split is skipped entirely; the call then only refreshes the
	        // jobs field.
	        if (null != observer) {
				//distinguish the jobs array to 3 arrays: success, failed and queued jobs
				
				for (Object obj : jobs) {
					GCPJob job = (GCPJob) obj;
					String status = job.getJobStatus();
			        // "DONE" goes to success, "ERROR" to failed, and "QUEUED" or "IN_PROGRESS" to
			        // queued. Any other status, such as "WAITING", aborts the whole listing with
			        // an unknown error and no onListingFinish.
			        if (status.equals(JOBSTATUS.DONE.toString())) {
			        	successJobs.add(job);
			        } else if (status.equals(JOBSTATUS.ERROR.toString())) {
			        	failedJobs.add(job);
			        } else if (status.equals("QUEUED") || status.equals(JOBSTATUS.IN_PROGRESS.toString())) {
			        	queuedJobs.add(job);
			        } else {
			        	if (null != observer) {
							observer.onListingFailed(ERRORS.MSG_ERROR_UNKOWN_ERROR);
						}
			        	return;
			        }
				}
				
				//return the success, failed and queued arrays individually
				observer.onListingFinish(successJobs, failedJobs, queuedJobs);
				return;
			}
		}
	}
	
	public void setDeleteJobObserver(IDeleteJobObserver observer) {
		mDeleteObserver = observer;
	}
	
	private void notifyDeleteObserver(GCPJOBERROR error, GCPJob gcpJob) {
		if (null != mDeleteObserver) {
			// The observer receives true only for ACTIONISOK, so every other error value looks the
			// same to it.
			mDeleteObserver.reviewJobStatus((error == GCPJOBERROR.ACTIONISOK), gcpJob);
		}
	}
	
	/**
	 * Deletes each job, from the local DB for local jobs (reserved 100),
	 * otherwise from the gcp jobs service.
	 * @param jobs the jobs to delete
	 * @return 0 if the jobs were processed, 1 if the list is null or empty
	 * */
	public int deleteJobs(ArrayList<GCPJob> jobs) {
		if (null == jobs || jobs.size() == 0) {
			DPLog.w(TAG, "delete jobs with null or jobs size is 0");
			return 1;
		}
		
		DPLog.i(TAG, "begin to delete jobs count:" + jobs.size());
		GCPJOBERROR error;
		// Each job's error is only logged; the method returns 0 for any non-empty list, and
		// per-job outcomes reach the delete observer.
		for (int i =0 ; i < jobs.size(); i++) {
			GCPJob gcpJob = jobs.get(i);
			// A reserved value equal to GCPService.LOCALFlag marks a job that lives in the local
			// transfer database.
			if (gcpJob.getReserved() == GCPService.LOCALFlag) {
				error = deleteLocalJob(gcpJob);
				DPLog.i(TAG, "delete one local job " + (error == GCPJOBERROR.ACTIONISOK));
			}else {
				error = deleteGCPJob(gcpJob);
				DPLog.i(TAG, "delete one gcp job " + (error == GCPJOBERROR.ACTIONISOK));
			}
		}
		return 0;
	}
	
	/**
	 * Deletes each job, then resubmits every job from its stored path and type, whether or not its
	 * delete succeeded. A null or empty list does nothing.
	 */
	public void retryJobs(ArrayList<GCPJob> jobs) {
		int result = deleteJobs(jobs);
		if (result != 0) {
			DPLog.w(TAG, "retry jobs with null or jobs size is 0");
			return;
		}
		
		for (GCPJob gcpJob: jobs) {
			DPLog.w(TAG, "retry job:" + gcpJob.getJobTitle());
			// The printer carries only the ID and no capabilities are passed; jobs with a null or
			// empty path are skipped silently by submitJob.
			GCPPrinter printer = new GCPPrinter();
			printer.setPrinterID(gcpJob.getPrinterID());
			submitJob(gcpJob.getJobFilePath(), gcpJob.getJobType(), printer, null);
		}
		
	}
	private GCPJOBERROR deleteLocalJob(GCPJob job) {
		int result = 0;
		try {
			String strJobTitle = job.getJobTitle();
			DPLog.i(TAG, "begin get job status by job title:" + strJobTitle);
			// Any exception in this block, such as a null status string, ends as UNKOWNERROR.
			String strStatus = mDatabase.getJobStatusByJobID(Long.valueOf(job.getJobID()));
			if (strStatus.equals(JOBSTATUS.TRANSFER.toString())) {
				DPLog.i(TAG, "find one job is transfering:" + strJobTitle);
				// A job in TRANSFER status has its transfer cancelled before its row is removed.
				GCPService.setCancelJob();
			}
			DPLog.i(TAG, "begin delete job by job title:" + strJobTitle);
			result = mDatabase.deleteTransferJob(Long.valueOf(job.getJobID()));
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
			DPLog.e(TAG, "delete local job exception"); 
		}
		
		GCPJOBERROR error;
    	// A result of zero or less from deleteTransferJob, including after an exception, is
    	// reported as UNKOWNERROR.
    	if (result <= 0) {
    		error = GCPJOBERROR.UNKOWNERROR;
    	} else {
    		error = GCPJOBERROR.ACTIONISOK;
    	}
    	
		notifyDeleteObserver(error, job);
		
		return error;
	}
	
	private GCPJOBERROR deleteGCPJob(GCPJob job) {
		String aToken = mAccountManage.getCurrentToken();
    	GCPJOBERROR error ;
		// A missing token is checked before a null job; both of these cases return without
		// notifying the observer, unlike the service outcomes below.
		if (null == aToken) {
    		error = GCPJOBERROR.TOKENEISNULL;
		} else if (null == job) {
    		error = GCPJOBERROR.JOBISNULL;
    	} else {
    		
	    	GCPService service = new GCPService();
	    	
	    	DPLog.i(TAG, "gcp service begin to delete job:" + job.getJobTitle());
	    	
	    	GCPResult result = service.deleteJob(aToken, job.getJobID());
	    	
	    	// A null result counts as unknown; an unsuccessful one counts as a token or network
	    	// error.
	    	if (null == result) {
	    		error = GCPJOBERROR.UNKOWNERROR;
	    	} else if(!result.isSuccess()) {
	    		error = GCPJOBERROR.TOKENORNETWORKERROR;
	    	} else {
	    		error = GCPJOBERROR.ACTIONISOK;
	    	}
	    	DPLog.i(TAG, "gcp service  delete job:" + job.getJobTitle() + " " + (error == GCPJOBERROR.ACTIONISOK));
	    	
	    	notifyDeleteObserver(error, job);
    	}
    	
    	return error;
		
	}
	
	/**
     * Insert the file into database, and start transfer task if it is not started.
     * @param filePath
     * @param fileType
     * @param printerSelected
     * @param settings
     */
    public void submitJob(String filePath, String fileType, GCPPrinter printerSelected, GCPCapabilities settings) {
        String account = mAccountManage.getCurrentAccount();
        // A null or empty path or a null printer returns silently, with no row inserted and no
        // callback.
        if (null == filePath || null == printerSelected || filePath.equals("")) {
			return;
		}
        String strPrintSettings = null;
        if (null != settings) {
        	strPrintSettings = settings.toString();
		}
        // Path based jobs are always stored as LOCAL_FILE, titled with the file's name.
        mDatabase.insertTransferJob(account, filePath, null, printerSelected.getPrinterID(), strPrintSettings, GLOBALFILETYPE.LOCAL_FILE.toString(), fileType, new File(filePath).getName(), printerSelected.getPrinterName());
        // The unlock follows the insert, so the transfer side is released only once the job row
        // exists.
        mTransferManager.unlock();
        
        if(mSubmitObserver != null) {
            // Begin is reported with an empty title rather than the file name.
            mSubmitObserver.onSubmittingBegin("");
        }
        Log.i("devtag", ">>after insert into database");
    }
    
    /**
     * Insert the file into database, and start transfer task if it is not started.
     * @param fileSelected
     * @param printerSelected
     * @param printerCab
     */
    public void submitJob(GCPFile fileSelected, GCPPrinter printerSelected, GCPCapabilities printerCab) {
        String account = mAccountManage.getCurrentAccount();
        if (null == fileSelected || null == printerSelected) {
			return;
		}
        String strPrintSettings = null;
        if (null != printerCab) {
        	strPrintSettings = printerCab.toString();
        }
        
        // Unlike the path form, this passes the file's own type in two places and keeps the file's
        // global type instead of forcing LOCAL_FILE.
        mDatabase.insertTransferJob(account, fileSelected.getFilePath(), fileSelected.getFileType(), printerSelected.getPrinterID(), strPrintSettings, fileSelected.getGlobelType().toString(), fileSelected.getFileType(), fileSelected.getFileTitle(), printerSelected.getPrinterName());
        mTransferManager.unlock();
        
        if(mSubmitObserver != null) {
            mSubmitObserver.onSubmittingBegin("");
        }
    }

	@Override
	public void delete(String jobTitle) {
		//get the current jobs list first
		getJobs(null);
		if (null == jobs) {
			DPLog.i(TAG, "found the block job, but not in our array list ");
			return;
		}
		for (Object obj : jobs) {
			GCPJob gcpjob = (GCPJob) obj;
			DPLog.i(TAG, "job title:" + gcpjob.getJobTitle());
			if (jobTitle.equals(gcpjob.getJobTitle())) {
				DPLog.i(TAG, "found the block job in our list, delete it ");
				//Found the block job in the list, delete it
				deleteGCPJob(gcpjob);
				return;
			}
			
		}
		DPLog.i(TAG, "found the block job, but not in our array list ");
		//if we reach here, means not found the job in the jobs List, ignore it.
		
	}
}
