/*
 * Holds the active account name and token in static fields, so every instance shares them, and
 * saves account, password and token to the private "wise" preference file. persistCurrentAccount
 * and the getPersist methods work on the file, while saveCurrentAccount only updates memory; all
 * of them go through one static semaphore.
 */
package com.vallenor.controllers.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.vallenor.view.DocumentPrintingApp;

import java.util.concurrent.Semaphore;

public class WiseAccountManager implements IAccountManager
{
	public static final String SPTAG = "wise";
	
	public static final String ACCOUNTKEY = "CURRENTACCOUNT";
	public static final String PASSWDKEY = "PASSWORD";
	public static final String TOKENKEY = "TOKEN";
	
	/**
	 * One permit in a static field, so this lock is shared by every instance of this class.
	 */
	private static Semaphore mRWLock = new Semaphore(1);
	
	private void lock()
	{
		try {
			mRWLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void unlock()
	{
		mRWLock.release();
	}
	
	private static String mCurrentToken = null;
	private static String mCurrentAccount = null;
	private SharedPreferences mSharedPreferences = null;
	private Editor mEditor = null;
	
	
	WiseAccountManager()
	{
		mSharedPreferences = DocumentPrintingApp.getContext().getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}
	@Override
	public String getCurrentAccount() 
	{
		return mCurrentAccount;
	}

	@Override
	public String getCurrentPassword() 
	{
		// Always null, since no password is held in memory.
		return null;
	}

	@Override
	public String getCurrentToken() 
	{
		return mCurrentToken;
	}
	@Override
	public void persistCurrentAccount(String strAccount, String strPasswd, String strToken)
	{
		lock();
		// All three keys are replaced in one batch at commit; passing null to putString removes
		// that key, so null arguments leave the entry absent.
		mEditor.remove(ACCOUNTKEY);
		mEditor.remove(PASSWDKEY);
		mEditor.remove(TOKENKEY);
		mEditor.putString(ACCOUNTKEY, strAccount);
		mEditor.putString(PASSWDKEY, strPasswd);
		mEditor.putString(TOKENKEY, strToken);
		mEditor.commit();
		unlock();
	}
	@Override
	public String getPersistAccount() {
		lock();
		String strCurrentAccount = mSharedPreferences.getString(ACCOUNTKEY, null);
		unlock();
		return strCurrentAccount;
	}
	
	@Override
	public String getPersistToken() {
		lock();
		String strToken = mSharedPreferences.getString(TOKENKEY, null);
		unlock();
		return strToken;
	}
	@Override
	public void saveCurrentAccount(String strAccount, String strPasswd, String strToken) {
		// strPasswd is dropped; only account and token are kept.
		lock();
		mCurrentAccount = strAccount;
		mCurrentToken = strToken;
		unlock();
	}


}
