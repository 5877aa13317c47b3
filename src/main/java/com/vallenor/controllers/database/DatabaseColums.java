package com.vallenor.controllers.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DatabaseColums {
	
	private DatabaseColums(){}
	
	/**
	 * Prefixes for the directory and single-item MIME types; appending a table name gives, for
	 * example, vnd.android.cursor.dir/vnd.google.jobs.
	 */
	public static final String CONTENTTYPE = "vnd.android.cursor.dir/vnd.google.";
	public static final String CONTENTITEM = "vnd.android.cursor.item/vnd.google.";
	
	public static final String AUTHORITY = "com.vallenor.controllers.database.DatabaseProxy";

	/**
	 * Column names for the jobs table; ID has the same "_id" value as BaseColumns._ID, so both
	 * constants name one column.
	 */
	public final static class JobsTable implements BaseColumns{
		
		private JobsTable(){}
		
		public static final String ID = "_id";
		public static final String JobTitle = "JobTitle";
		public static final String Status = "Status";
		public static final String PrinterID = "PrinterID";
		public static final String PrintSettings = "PrintSettings";
		public static final String FilePath = "FilePath";
		public static final String FileMINType = "FileMinType";
		public static final String FileMARType = "FileMarType";
		public static final String Account = "Account";
		public static final String JobTime = "JobTime";
		public static final String PrinterName = "PrinterName";
		
		public static final String DEFAULT_SORT_ORDER = "created" + " DESC";
		
		public static final long ColumnCount = 8;
		
		public static final String JOBSCONTENTTYPE = CONTENTTYPE + DatabaseColums.JOBSTABLENAME;
		public static final String JOBSCONTENTITEM = CONTENTITEM + DatabaseColums.JOBSTABLENAME;
		
		public static final Uri JobsTableUri = Uri.parse("content://" + AUTHORITY + "/" + DatabaseColums.JOBSTABLENAME);
		
		/**
		 * Every column except _id is varchar, so JobTime holds a millisecond count as text and
		 * Status holds the text of a JOBSTATUS value. Only JobTitle is NOT NULL, and IF NOT EXISTS
		 * lets the statement run on an existing database without failing.
		 */
		public static final String create = 
		                      "Create Table IF NOT EXISTS " + JOBSTABLENAME + " (" +
		                      ID                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		                      JobTitle          + "  varchar"   +   " NOT NULL" + "," +
		                      Status            + " varchar"                + "," + 
		                      PrinterID         + " varchar"                + "," + 
		                      PrintSettings     + " varchar"                + "," + 
		                      FilePath          + " varchar"                + "," + 
		                      FileMINType       + " varchar"                + "," + 
		                      FileMARType       + " varchar"                + "," + 
		                      JobTime           + " varchar"                + "," + 
		                      PrinterName       + " varchar"                + "," + 
		                      Account           + " varchar"                    +
		                      " )";
	}
	
	public static final class AccountsTable implements BaseColumns{
		
		private AccountsTable(){}
		
		public static final String ID = "_id";
		public static final String Token = "Token";
		public static final String AccountType = "AccountType";
		public static final String Account = "Account";
		
		public static final String DEFAULT_SORT_ORDER = "created" + " DESC";
		
		public static final long ColumnCount = 3;
		
		public static final String ACCOUNTCONTENTTYPE = CONTENTTYPE + DatabaseColums.ACCOUNTTABLENAME;
		public static final String ACCOUNTCONTENTITME = CONTENTITEM + DatabaseColums.ACCOUNTTABLENAME;
		
		public static final Uri AccountsTableUri = Uri.parse("content://" + AUTHORITY + "/" + DatabaseColums.ACCOUNTTABLENAME);
		
		/**
		 * Only Account is NOT NULL, so a row can be stored without a token or account type.
		 */
		public static final String create = 
		                      "Create Table IF NOT EXISTS " + ACCOUNTTABLENAME + " (" +
		                      ID                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		                      Token             + "  varchar"               + "," + 
		                      AccountType       + " varchar"                + "," + 
		                      Account           + " varchar"    +   " NOT NULL" +
		                      " )";
	}
	
	/**
	 * Table names shared by both CREATE statements, both content URIs and the MIME type strings.
	 */
	public final static String ACCOUNTTABLENAME = "accounts";
	public final static String JOBSTABLENAME = "jobs";
}
