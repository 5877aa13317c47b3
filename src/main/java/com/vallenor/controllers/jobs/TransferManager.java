/*
 * Runs one background worker that submits the current account's queued print jobs to the cloud
 * print service, woken through a one-permit semaphore. Callers invoke unlock() after queuing jobs;
 * the worker's lock() takes the permit and it makes one pass over the queue. For each job it reads
 * the row, runs the file through a chain of TypeHandler objects that yield a local path and MIME
 * type, submits it with GCPService, then updates or deletes the row. Progress, start, finish and
 * failure go to the optional ISubmitJobObserver, and the job is re-checked in the database around
 * each slow step because it can be deleted meanwhile.
 */
package com.vallenor.controllers.jobs;

import android.database.Cursor;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.database.DatabaseColums;
import com.vallenor.controllers.database.DatabaseImpl;
import com.vallenor.controllers.database.IDatabase;
import com.vallenor.controllers.jobs.handlers.HandlerDefault;
import com.vallenor.controllers.jobs.handlers.HandlerDropboxType;
import com.vallenor.controllers.jobs.handlers.HandlerEvernotType;
import com.vallenor.controllers.jobs.handlers.HandlerLocalType;
import com.vallenor.controllers.jobs.handlers.HandlerWiseType;
import com.vallenor.controllers.jobs.handlers.HandlerWritelyPDF;
import com.vallenor.controllers.jobs.handlers.HandlerWritelyPNG;
import com.vallenor.models.gcp.GCPResult;
import com.vallenor.models.gcp.GCPService;
import com.vallenor.models.gcp.ISubmitProgress;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Semaphore;

class TransferManager 
{
	// common members
	private static final String TAG = TransferManager.class.getSimpleName();
	/**
	 * Created lazily by getInstance(); creating it also starts the worker thread, so the first
	 * getInstance() call begins queue processing.
	 */
	public static TransferManager mTransferManager = null;
	
	// observers
	private ISubmitJobObserver mObserver;
	private IDeleteBlockedJobObserver mBlockObserver; 
	
	// controllers
	private IDatabase mDatabase;
	private IAccountManager mAccountManager;
	
	// sem operation
	private Semaphore mSyncLock = new Semaphore(1);
	
	/**
	 * 
	 * @WARNING - don't use this constructor recklessly, is private for the singleton pattern
	 */
	private TransferManager()
	{
		// init members
		this.mDatabase = new DatabaseImpl();
		this.mAccountManager = new GCPAccountFactory().createAccountManager();
		
		// start the demon thread that submits queued jobs each time the lock is released
		Thread demon = new Thread(new ThreadGroup("groud"), new TransferRunnableInner(), "TransferDemon");
		// Because the semaphore starts with one permit, the worker's first lock() returns at once
		// and it makes one pass over the queue right after construction.
		demon.start();
	}
	
	public static TransferManager getInstance()
	{
		if(TransferManager.mTransferManager == null)
		{
			TransferManager.mTransferManager = new TransferManager();
		}
		
		return TransferManager.mTransferManager;
	}
	
	// set observers
	public void setObserver(ISubmitJobObserver observer)
	{
		this.mObserver = observer;
	}
	
	public void setBlockJobObserver(IDeleteBlockedJobObserver observer)
	{
		this.mBlockObserver = observer;
	}
	
	/**
	 * Releases one permit to wake the worker. Permits add up, so three calls made while a pass is
	 * running give three more passes, each of which may find nothing queued.
	 */
	public void unlock()
	{
		mSyncLock.release();
	}

	/**
	 * If interrupted, the stack trace is printed and the method returns without a permit, so the
	 * worker goes on as if woken.
	 */
	public void lock()
	{
		try {
			mSyncLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class TransferRunnableInner implements Runnable
	{
		/**
		 * Each loop iteration is one pass: wait for a permit, list the current account's queued
		 * job IDs, process them in order. Returning from run() ends the thread for good.
		 */
		public void run() 
		{
			while(true)
			{
				DPLog.i(TAG, "demon is sleeping");
				lock(); // get lock and then sleep
				DPLog.i(TAG, "demon wakes up, coming jobs, need to sumbit");
				
				final String account = mAccountManager.getCurrentAccount();
				
				Long[] ids = mDatabase.listQueuedJobsID(account);
				
				if((ids == null) || (ids.length == 0))
				{
					DPLog.w(TAG, "no jobs need to be submitted, demon will sleep");
				}
				else
				{
					for(final Long jobID : ids)
					{
						/**
						 * query database
						 */
						final Cursor cursor = mDatabase.queryTransferJob(jobID);
						
						// A null cursor ends run(), after which unlock() calls wake nothing.
						if(cursor == null)
						{
							DPLog.e(TAG, "query database for jobs with unknow error, exit demon");
							return;
						}
						else
						{
							// The row is read again by ID because it may have been deleted after
							// the ID list was taken; an empty cursor means exactly that.
							cursor.moveToFirst();
							if(cursor.getCount() == 0)
							{
								cursor.close();
								DPLog.e(TAG, "job deleted before it was queried, skip it");
								continue;
							}
							
							String jobAccount = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.Account));
							String jobFilePath = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.FilePath));
							String jobPrinterID = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.PrinterID));
							String jobFileType = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.FileMINType));
							String jobFileMarType = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.FileMARType));
							String jobPrintSettings = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.PrintSettings));
							String jobPrinterName = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.PrinterName));
							final String jobSubmitTime = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.JobTime));
							String jobTitle = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.JobTitle));
							
							// Every needed column is copied out first so the cursor is closed
							// before the slow download and upload.
							cursor.close();
							
							/**
							 * if the job has been moved to another account while it is waitting
							 */
							if(!jobAccount.equals(mAccountManager.getCurrentAccount()))
							{
								// This leaves the for loop, so the remaining IDs of this pass stay
								// queued until the next unlock().
								break;
							}
							
							/**
							 *  now we know which print job need to be submitted
							 *  create a submit progress monitor
							 */
							ISubmitProgress progressMoniter = new ISubmitProgress()
							{
								// A report of 100 is lowered to 99, so observers never see 100
								// from upload progress; completion comes only through
								// onSubmittingFininsh after the row is deleted. Example: 40 is
								// passed as 40, 100 arrives as 99.
								@Override
								public void setProgress(int percentage) 
								{
									int progress = percentage;
									
									if(progress == 100)
									{
										progress = 99;
									}
									
									if(TransferManager.this.mObserver != null)
									{
										TransferManager.this.mObserver.onSubmittingProcess(jobSubmitTime, progress);
									}
								}
								
							};
							
							/**
							 * create the submit service
							 */
							GCPService gcpService = new GCPService();
							gcpService.setSubmitProgressListener(progressMoniter);
							gcpService.setDeleteBlockedJobObserver(mBlockObserver);
							
							if(!mDatabase.containJob(jobID))
							{
								DPLog.i(TAG, "current job has been deleted:" + jobTitle);
								continue;
							}
							
							/**
							 * clear temp cache
							 */
							TempDir.getInstance().clearAllFiles();
							
							// The temp cache was just cleared because converting handlers write
							// into TempDir under millisecond-stamped names. Each handler takes the
							// request by its source kind or forwards it; HandlerDefault at the end
							// always answers, so a null result comes only from an exception.
							TypeHandler dropboxHandler = new HandlerDropboxType();
							TypeHandler writelyPDFHandler = new HandlerWritelyPDF();
							TypeHandler writelyPNGHandler = new HandlerWritelyPNG();
							TypeHandler localHandler = new HandlerLocalType();
							TypeHandler wiseHandler = new HandlerWiseType();
							TypeHandler evernoteHandler = new HandlerEvernotType();
							TypeHandler defaultHandler = new HandlerDefault();
							
							dropboxHandler.setSuccessor(writelyPDFHandler);
							writelyPDFHandler.setSuccessor(writelyPNGHandler);
							writelyPNGHandler.setSuccessor(localHandler);
							localHandler.setSuccessor(wiseHandler);
							wiseHandler.setSuccessor(evernoteHandler);
							evernoteHandler.setSuccessor(defaultHandler);
							
							// Only the head is called; every later handler runs inside its try
							// block, so an exception anywhere in the chain comes back as null. The
							// result is {localPath, mimeType}.
							String newFilePathAndType[] = dropboxHandler.HandlerRequest(jobFilePath, jobFileMarType, jobFileType, jobTitle);
							
							DPLog.on();
							// A failed download marks the row ERROR instead of deleting it.
							if(newFilePathAndType == null)
							{
								DPLog.i(TAG, "download file exception:" + jobTitle);
								
								mDatabase.updateTransferJobStatus(jobID, JOBSTATUS.ERROR);
								
								if(mObserver != null)
								{
									mObserver.onSubmittiingFailed(jobSubmitTime, ERRORS.MSG_ERROR_UNKOWN_ERROR, jobTitle);
								}
								continue;
							}
							
							String newFilePath = newFilePathAndType[0];
							jobFileType = newFilePathAndType[1];
							
							DPLog.i(TAG,"mine type:" + jobFileType);
							DPLog.i(TAG,"print settings:" + jobPrintSettings);
					 
							// if the job has been deleted, just continue to the next
							if(!mDatabase.containJob(jobID))
							{
								// A new path means the handler made a temporary copy; local and
								// default handlers return the source path itself, which is never
								// deleted here.
								if(!newFilePath.equals(jobFilePath))
								{
									DPLog.i(TAG, "delete file:" + newFilePath);
									File possibleDuplicatedFile = new File(newFilePath);
									possibleDuplicatedFile.delete();
								}
								DPLog.i(TAG, "current job has been deleted:" + jobTitle);
								continue;
							}
							else
							{
								String token = mAccountManager.getCurrentToken();
								
								// Status moves to TRANSFER before upload; if the account check
								// below breaks out, the row stays in TRANSFER.
								mDatabase.updateTransferJobStatus(jobID, JOBSTATUS.TRANSFER);		
								
								if(mObserver != null)
								{
									// The account is re-checked only when an observer is set, so
									// no begin notice is sent for a job of an account that is no
									// longer current.
									if(!jobAccount.equals(mAccountManager.getCurrentAccount()))
									{
										break;
									}
									
									mObserver.onSubmittingBegin("");
								}
								
								GCPResult submitResult = null;
								try
								{
									submitResult = gcpService.submit(token, newFilePath, jobFileType, jobPrinterID, jobPrintSettings, jobTitle, jobFileMarType,jobSubmitTime, jobPrinterName);
								}
								catch(FileNotFoundException ex)
								{
									mDatabase.updateTransferJobStatus(jobID, JOBSTATUS.ERROR);
									if(mObserver != null)
									{
										mObserver.onSubmittiingFailed(jobSubmitTime, ERRORS.MSG_ERROR_UNKOWN_ERROR, jobTitle);
									}
									continue;
								}
								
								DPLog.i(TAG, "GCP Service end submitting job:" + jobSubmitTime);
								
								DPLog.i(TAG,"src path:" + jobFilePath);
								DPLog.i(TAG,"dst path:" + newFilePath);
								
								if(!newFilePath.equals(jobFilePath))
								{
									DPLog.i(TAG, "delete file:" + newFilePath);
									File possibleDuplicatedFile = new File(newFilePath);
									possibleDuplicatedFile.delete();
								}
								
								// Deleted during upload: the result is ignored and no callback is
								// sent.
								if(!mDatabase.containJob(jobID))
								{
									DPLog.i(TAG, "current job has been deleted:" + jobTitle);
									continue;
								}
								
								// No response keeps the row as ERROR; a response reporting failure
								// deletes the job. Either way observers get the network-error
								// message.
								if((submitResult == null) || (submitResult.isSuccess() == false))
								{
									DPLog.w(TAG, "submit " + jobSubmitTime + " failed");
									
									//Submit failed but no response
									if(submitResult == null)
									{
										mDatabase.updateTransferJobStatus(jobID, JOBSTATUS.ERROR);						
									}
									// submit failed but has response
									else
									{
										mDatabase.deleteTransferJob(jobID);
									}
									
									if(mObserver != null)
									{
										mObserver.onSubmittiingFailed(jobSubmitTime, ERRORS.MSG_NETWORK_ERROR_DURING_SUBMINTTING_PRINT_JOB, jobTitle);
									}
								}
								else
								{
									DPLog.i(TAG, ">> Begin to delete this print job in database");
									// Success deletes the row before the finish callback; if the
									// account changed meanwhile, the loop is left without that
									// callback.
									mDatabase.deleteTransferJob(jobID);
									if(mObserver != null)
									{
										if(!jobAccount.equals(mAccountManager.getCurrentAccount()))
										{
											break;
										}
										
										mObserver.onSubmittingFininsh(jobSubmitTime);
									}
								}
							}	
						} // job table not null
					} // for
				}	
			} // while
		}
	}
}
