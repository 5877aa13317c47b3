/*
 * Maps content URIs straight onto SQLite tables: query, insert, delete and update each take the
 * table name from the URI's first path segment and hand projection, selection, arguments and
 * values to the helper's database unchanged. onCreate must run first, because it builds the helper
 * every other call uses. A URI with no path segment throws IndexOutOfBoundsException.
 */
package com.vallenor.controllers.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider behind DatabaseColums.AUTHORITY: the first path segment of a URI names the table
 * (jobs or accounts), and the callers' selections are passed through as they are.
 */
public class DatabaseProxy extends ContentProvider {

	private DatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext(), "documentprinting.db", null, 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Any first segment other than the jobs table name, accounts included, reports the
		// accounts content type.
		return DatabaseColums.JOBSTABLENAME.equals(uri.getPathSegments().get(0))
				? DatabaseColums.JobsTable.JOBSCONTENTTYPE : DatabaseColums.AccountsTable.ACCOUNTCONTENTTYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert yields null; otherwise
		// the row id is appended, so .../jobs becomes .../jobs/5 for row 5.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}
}
