/*
 * Reads and writes GOOGLECLOUDPRINT accounts and print jobs through the app's ContentResolver,
 * using the URIs and column names in DatabaseColums. Every filter is a literal SQL string with no
 * selection arguments: text values are single-quoted with embedded quotes doubled, and numeric IDs
 * are quoted too. Query methods close the cursors they open, except queryTransferJob, which hands
 * its cursor to the caller. Missing rows surface as false, null, an empty array or an empty list,
 * depending on the method.
 */
package com.vallenor.controllers.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.jobs.JOBSTATUS;
import com.vallenor.models.gcp.GCPJob;
import com.vallenor.models.gcp.GCPService;
import com.vallenor.util.DPLog;
import com.vallenor.view.DocumentPrintingApp;

import java.util.ArrayList;
import java.util.Date;

public final class DatabaseImpl implements IDatabase,IDatabaseJoblist {
	
	private static final String TAG = DatabaseImpl.class.getSimpleName();
	
	/**
	 * Taken once in the constructor from DocumentPrintingApp's context, so that context must exist
	 * before a DatabaseImpl is built.
	 */
	private ContentResolver mDatabase;
		
	public DatabaseImpl(){
		Context ctx = DocumentPrintingApp.getContext();
		this.mDatabase = ctx.getContentResolver();
	}
	
	/**
	 * Matches only rows whose AccountType is GOOGLECLOUDPRINT and whose Account equals the given
	 * text; String.valueOf turns a null account into the text null. Returns true for one or more
	 * rows, and false for no rows or a null cursor.
	 */
	@Override
	public Boolean containAccount(String account) {
		String[] projection = new String[]{
			    DatabaseColums.AccountsTable.ID           
		};
		String selection = DatabaseColums.AccountsTable.AccountType + " = '" + AccountTypes.GOOGLECLOUDPRINT + "'";
		// Doubling quotes keeps the value inside the literal: an account ab'c becomes Account =
		// 'ab''c'.
		String selectionnext = DatabaseColums.AccountsTable.Account + " = '" + String.valueOf(account).replace("'", "''") + "'";
		selection += " and " + selectionnext;
		
		Cursor c =  mDatabase.query(DatabaseColums.AccountsTable.AccountsTableUri, projection, selection, null, null);
		if(c != null){
			if(c.getCount() > 0){
				c.close();
				return true;
			}else{
				c.close();
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Writes only the Token column of the matching GOOGLECLOUDPRINT row; passwd and printSettings
	 * are not stored. If no row matches, nothing changes, because nothing is inserted here.
	 */
	@Override
	public void updateSettings(String account, String passwd, String token, String printSettings) {
		ContentValues values = new ContentValues();
		values.put(DatabaseColums.AccountsTable.Token, token);
		
		String selection = DatabaseColums.AccountsTable.AccountType + " = '" + AccountTypes.GOOGLECLOUDPRINT + "'";
		String selectionnext = DatabaseColums.AccountsTable.Account + " = '" + String.valueOf(account).replace("'", "''") + "'";
		selection += " and " + selectionnext;
		
		mDatabase.update(DatabaseColums.AccountsTable.AccountsTableUri, values, selection, null);
	}

	/**
	 * Adds an account row of type GOOGLECLOUDPRINT without first checking for an existing row;
	 * containAccount answers that question.
	 */
	@Override
	public void insertSettings(String account, String passwd, String token, String printSettings) {
		ContentValues values = new ContentValues();
		values.put(DatabaseColums.AccountsTable.Account, account);
		values.put(DatabaseColums.AccountsTable.AccountType, AccountTypes.GOOGLECLOUDPRINT.toString());
		values.put(DatabaseColums.AccountsTable.Token, token);
		mDatabase.insert(DatabaseColums.AccountsTable.AccountsTableUri, values);
	}

	/**
	 * Returns the Token of the first matching row in cursor order. Returns null when nothing
	 * matches, when no cursor comes back, or when the stored token is null.
	 */
	@Override
	public String getTokenByAccount(String account) {
		String[] projection = new String[]{
			    DatabaseColums.AccountsTable.Token           
		};
		String selection = DatabaseColums.AccountsTable.AccountType + " = '" + AccountTypes.GOOGLECLOUDPRINT + "'";
		String selectionnext = DatabaseColums.AccountsTable.Account + " = '" + String.valueOf(account).replace("'", "''") + "'";
		selection += " and " + selectionnext;
		
		Cursor c =  mDatabase.query(DatabaseColums.AccountsTable.AccountsTableUri, projection, selection, null, null);
		if(c != null){
			if(c.getCount() == 0){
				c.close();
				return null;
			}else{
				c.moveToFirst();
				String result = c.getString(c.getColumnIndex(DatabaseColums.AccountsTable.Token));
				c.close();
				return result;
			}
		}else{
			return null;
		}
	}

	/**
	 * Deletes by _id and returns the count the resolver reports. The ID is compared as quoted
	 * text, e.g. _id = '42'; SQLite converts that literal to an integer because _id has integer
	 * affinity, so it still matches row 42.
	 */
	@Override
	public int deleteTransferJob(Long job) {
		String whereClause = DatabaseColums.JobsTable.ID + " = '" + job + "'";
		return mDatabase.delete(DatabaseColums.JobsTable.JobsTableUri, whereClause, null);
	}

	/**
	 * Returns every column of the job with that _id. The cursor stays open and the caller must
	 * close it; a null cursor is passed through.
	 */
	@Override
	public Cursor queryTransferJob(Long job) {
		String whereClause = DatabaseColums.JobsTable.ID + " = '" + job + "'";
		return mDatabase.query(DatabaseColums.JobsTable.JobsTableUri, null, whereClause, null, null);

	}
	

	/**
	 * Collects the _id of each WAITING job for the account, in cursor order. The array is sized
	 * from getCount, so three rows give a Long[3]; zero rows give an empty array, while a null
	 * cursor gives null.
	 */
	@Override
	public Long[] listQueuedJobsID(String account) {
		
		String selection = DatabaseColums.JobsTable.Account + " = '" + String.valueOf(account).replace("'", "''") + "'";
		String selectionnext = DatabaseColums.JobsTable.Status + " = '" + JOBSTATUS.WAITING + "'";
		selection += " and " + selectionnext;
		
		String[] projection = new String[]{
			    DatabaseColums.JobsTable.ID          
		};
		
		Cursor cursor =  mDatabase.query(DatabaseColums.JobsTable.JobsTableUri, projection, selection, null, null);
		if(cursor != null){
			cursor.moveToFirst();
			Long[] arrayID = new Long[cursor.getCount()];
			if(cursor.getCount() == 0){
				cursor.close();
				return arrayID;
			}
			int i = 0;
				// The first row is read here, after moveToFirst, because the loop below starts
				// with moveToNext and would otherwise skip it.
				String id = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.ID));
				arrayID[i] = Long.valueOf(id);
				i++;
		    while(cursor.moveToNext()){
				id = cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.ID));
				arrayID[i] = Long.valueOf(id);
				i++;
		    }
			
			cursor.close();
			return arrayID;
		}else{
			return null;
		}
	}

	/**
	 * Stores status.toString() in the row whose _id matches; BaseColumns._ID is the same "_id"
	 * column as JobsTable.ID. An unknown ID updates nothing.
	 */
	@Override
	public void updateTransferJobStatus(Long job, JOBSTATUS status) {
		ContentValues values = new ContentValues();
		values.put(DatabaseColums.JobsTable.Status, status.toString());
		
		String selection = DatabaseColums.JobsTable._ID + " = '" + job + "'";
		mDatabase.update(DatabaseColums.JobsTable.JobsTableUri, values, selection, null);
	}

	/**
	 * Builds one GCPJob for each row with the given account and status, and never returns null: a
	 * null cursor or zero rows give an empty list. Every job gets GCPService.LOCALFlag as its
	 * reserved value.
	 */
	@Override
	public ArrayList<GCPJob> getJobs(String account,JOBSTATUS jobs) {
		String selection = DatabaseColums.JobsTable.Account + " = '" + String.valueOf(account).replace("'", "''") + "'";
		String selectionnext = DatabaseColums.JobsTable.Status + " = '" + jobs + "'";
		selection += " and " + selectionnext;
		
		ArrayList<GCPJob> alist = new ArrayList<GCPJob>();
		Cursor cursor =  mDatabase.query(DatabaseColums.JobsTable.JobsTableUri, null, selection, null, null);
		if(cursor != null){
			cursor.moveToFirst();
			if(cursor.getCount() == 0){
				cursor.close();
				return alist;
			}
				do{
					GCPJob job = new GCPJob();
					job.setJobID(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.ID)));
					job.setJobFilePath(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.FilePath)));
					job.setPrinterID(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.PrinterID)));
					job.setReserved(GCPService.LOCALFlag);
					
					// FileMARType may hold the major and minor types joined by a semicolon, as
					// insertTransferJob writes them; the value is passed on unchanged.
					job.setJobClassify(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.FileMARType)));
					job.setJobFileType(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.FileMINType)));
					job.setJobTime(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.JobTime)));
					job.setJobDisplanName(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.JobTitle)));
					job.setJobStatus(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.Status)));
					job.setPrinterName(cursor.getString(cursor.getColumnIndex(DatabaseColums.JobsTable.PrinterName)));
					alist.add(job);
				}while(cursor.moveToNext());
			
			cursor.close();
			return alist;
		}else{
			return alist;
		}
	}

	/**
	 * Returns the Status of the first row with this exact title, so with duplicate titles the
	 * cursor's first row wins. Returns null for no match or a null cursor, and a null title throws
	 * NullPointerException at the escaping step.
	 */
	@Override
	public String getJobStatusByJobTitle(String jobTitle) {
		DPLog.e(TAG,"before ecapse:"+jobTitle);
		jobTitle=jobTitle.replaceAll("'", "''");
		DPLog.e(TAG,"after ecapse:"+jobTitle);
		
		String selection = DatabaseColums.JobsTable.JobTitle + " = '" + jobTitle + "'";
		DPLog.e(TAG,"begin to query status from database by job title");
		Cursor c =  mDatabase.query(DatabaseColums.JobsTable.JobsTableUri, null,selection, null, null);
		DPLog.e(TAG,"end to query status from database by job title");
		
		if(c == null){
			DPLog.e(TAG,"database exception accours when get job status, c == null");
			return null;
		}else{
			c.moveToFirst();
			if(c.getCount() == 0){
				DPLog.e(TAG,"database exception accours when get job status, c.getCount == 0");
				c.close();
				return null;
			}else{
				String status = c.getString(c.getColumnIndex(DatabaseColums.JobsTable.Status));
				c.close();
				return status;
			}
		}
	}

	/**
	 * Removes every row with this exact title and returns the count the resolver reports.
	 */
	@Override
	public int deleteJobByJobTitle(String jobTitle) {
		jobTitle=jobTitle.replaceAll("'", "''");
		String selection = DatabaseColums.JobsTable.JobTitle + " = '" + jobTitle + "'";
		return mDatabase.delete(DatabaseColums.JobsTable.JobsTableUri, selection, null);
	}

	/**
	 * Inserts a job in WAITING state, stamped with the current time as milliseconds since the
	 * epoch, stored as text. The reserved argument is not written, and the method returns 0
	 * whatever the insert does.
	 */
	@Override
	public int insertTransferJob(String account, String filePath,
			String reserved, String printerID, String printSettings, String fileMarType,
			String fileMinType, String jobTitle, String printerName) {
		Date date = new Date();
		long mtime = date.getTime();
		ContentValues values = new ContentValues();
		values.put(DatabaseColums.JobsTable.Account, account);
		values.put(DatabaseColums.JobsTable.FilePath, filePath);
		values.put(DatabaseColums.JobsTable.FileMINType, fileMinType);
		values.put(DatabaseColums.JobsTable.PrinterID, printerID);
		values.put(DatabaseColums.JobsTable.PrinterName, printerName);
		values.put(DatabaseColums.JobsTable.PrintSettings, printSettings);
		values.put(DatabaseColums.JobsTable.Status, JOBSTATUS.WAITING.toString());
		
		//WISE and WRITELY files store the minor type alongside the major type
		if(fileMarType.equals(GLOBALFILETYPE.WISE_FILE.toString()) || fileMarType.equals(GLOBALFILETYPE.WRITELY_FILE.toString())){
			// For example, major type X with minor type m is stored as X;m. A null fileMarType
			// throws at the equals test above.
			values.put(DatabaseColums.JobsTable.FileMARType, fileMarType + ";" + fileMinType);
		}else{
			values.put(DatabaseColums.JobsTable.FileMARType, fileMarType);
		}
		values.put(DatabaseColums.JobsTable.JobTime, String.valueOf(mtime));
		values.put(DatabaseColums.JobsTable.JobTitle, jobTitle);
		
		mDatabase.insert(DatabaseColums.JobsTable.JobsTableUri, values);
		return 0;
	}

	/**
	 * True when a row has that _id, false when none does or no cursor comes back.
	 */
	@Override
	public Boolean containJob(Long jobID) {
		String selection = DatabaseColums.JobsTable._ID + " = '" + jobID + "'";
		Cursor c =  mDatabase.query(DatabaseColums.JobsTable.JobsTableUri, null,selection, null, null);
		if(c == null){
			return false;
		}else{
			if(c.getCount() > 0){
				c.close();
				return true;
			}else{
				c.close();
				return false;
			}
		}
	}

	/**
	 * Same lookup as getJobStatusByJobTitle but keyed on the primary key, so at most one row can
	 * match; returns null for a missing row or a null cursor.
	 */
	@Override
	public String getJobStatusByJobID(Long jobID) {
		String selection = DatabaseColums.JobsTable._ID + " = '" + jobID + "'";
		Cursor c =  mDatabase.query(DatabaseColums.JobsTable.JobsTableUri, null,selection, null, null);
		
		if(c == null){
			DPLog.e(TAG,"database exception accours when get job status, c == null");
			return null;
		}else{
			c.moveToFirst();
			if(c.getCount() == 0){
				DPLog.e(TAG,"database exception accours when get job status, c.getCount == 0");
				c.close();
				return null;
			}else{
				String status = c.getString(c.getColumnIndex(DatabaseColums.JobsTable.Status));
				c.close();
				return status;
			}
		}
	}

	
}
