/*
 * Creates the SQLite schema: when the database file is first created, onCreate runs the jobs and
 * then the accounts CREATE statements from DatabaseColums.
 */
package com.vallenor.controllers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper{

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		arg0.execSQL(DatabaseColums.JobsTable.create);
		arg0.execSQL(DatabaseColums.AccountsTable.create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
