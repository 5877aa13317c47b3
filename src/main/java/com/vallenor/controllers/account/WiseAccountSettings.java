/*
 * Obtains a "wise" auth token for a chosen Google account and reports the outcome to an
 * IRequestAuthenticate. saveAccount picks the account by name and starts a worker thread running
 * TokenGetter. That thread either launches the consent screen the system returns or passes the
 * token to storeAndNotify. storeAndNotify updates the WiseAccountManager and then fires the
 * callback on the worker thread.
 */
package com.vallenor.controllers.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallenor.util.DPLog;

public class WiseAccountSettings implements ISettingsManager 
{
	public static final String TAG = WiseAccountSettings.class.getSimpleName();
	
	private IAccountManager mAccountManagerOwner = null;
	private AccountManager mAccountManagerSystem = null;
	private Account[] mAccounts = null;
	private Account mAccount = null;
	
	private IRequestAuthenticate mRequest = null;
	private Activity mActivity = null;
	
	private boolean mIsStayedIn = false;
	
	private static final String AUTH_TOKEN_TYPE = "wise";
	
	private class TokenGetter implements Runnable
    {
        public void run()
		{
			String token = null;
			Bundle bundle = null;
        	try{
				// Invalidating the token held in memory first keeps getAuthToken from returning
				// that cached value.
				mAccountManagerSystem.invalidateAuthToken("com.google", mAccountManagerOwner.getCurrentToken());
				AccountManagerFuture<Bundle> future = mAccountManagerSystem.getAuthToken(mAccount, AUTH_TOKEN_TYPE, true, null, null);
				bundle = future.getResult();
				if(bundle.containsKey(AccountManager.KEY_AUTHTOKEN))
				{
					// When the account differs from the one in memory, the token just returned is
					// invalidated and fetched again, so switching accounts gets a newly issued
					// token.
					if(!mAccount.name.equals(mAccountManagerOwner.getCurrentAccount()))
					{
						DPLog.i(TAG, "account want to save:" + mAccount.name);
						DPLog.i(TAG, "account currently run:" + mAccountManagerOwner.getCurrentAccount());
						DPLog.i(TAG, "Auto invalid token for the account long time unused");
						mAccountManagerSystem.invalidateAuthToken("com.google", bundle.getString(AccountManager.KEY_AUTHTOKEN));
						future = mAccountManagerSystem.getAuthToken(mAccount, AUTH_TOKEN_TYPE, true, null, null);
						bundle = future.getResult();
					}
				}
				// The system returns an intent instead of a token when the user must grant access;
				// the outcome then reaches the activity under request code WISE, and
				// storeAndNotify is not called here.
				if(bundle.containsKey(AccountManager.KEY_INTENT)) {
					
					Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
					// FLAG_ACTIVITY_NEW_TASK is cleared because startActivityForResult with a new
					// task delivers a cancel result immediately.
					int flags = intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK;
					intent.setFlags(flags);
					mActivity.startActivityForResult(intent, GoogleServiceType.WISE);
					
				} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
					token = bundle.getString(AccountManager.KEY_AUTHTOKEN); 
					System.out.println("wise token received");
					storeAndNotify(token, true);
				}
			}catch(Exception e)
			{
				// Any exception ends in a false callback to mRequest.
				e.printStackTrace();
				storeAndNotify(token, false);
			}
		}
    }
	public WiseAccountSettings(IRequestAuthenticate request, Activity activity)
	{
		this.mRequest = request;
		this.mActivity = activity;
		this.mAccountManagerSystem = AccountManager.get(activity); 
		this.mAccountManagerOwner = new WiseAccountManager();
		// The accounts are listed only once, so saveAccount cannot match an account added later.
		this.mAccounts = this.mAccountManagerSystem.getAccountsByType("com.google");

		
	}
	@Override
	public void saveAccount(String strAccountName, String passwd, Boolean isStayedIn) 
	{
		// If no account matches, mAccount stays null and the token request fails.
		mAccount = null;
		for (int i = 0; i < mAccounts.length; i++) {
			Account account = mAccounts[i];
			if (account.name.equals(strAccountName)) {
				mAccount = account;
				break;
			}
		}
		
		mIsStayedIn = isStayedIn;
		new Thread(new TokenGetter(), "wise token getter").start();

	}

	
	private void storeAndNotify(String strToken, Boolean bSuccessful)
	{
		if(mAccount != null && strToken != null)
		{
			if(bSuccessful)
			{
				// Example: account a is persisted and b signs in. The stored entries are cleared
				// first. With mIsStayedIn false, b and its token go only into memory; with it
				// true, they are also written to the file.
				String strAccount = mAccountManagerOwner.getPersistAccount();
				
				if(strAccount != null && mAccount != null)
				{
					mAccountManagerOwner.persistCurrentAccount(null , "", null);
				}
				if (mIsStayedIn) {
					mAccountManagerOwner.persistCurrentAccount(mAccount.name, "", strToken);
				}
				mAccountManagerOwner.saveCurrentAccount(mAccount.name, "", strToken);
			}
			
			mRequest.requested(GoogleServiceType.WISE, bSuccessful);
		}
		else
		{
			mRequest.requested(GoogleServiceType.WISE, false);
		}
	}
	@Override
	public void saveOthers(String... strings) {
	}
}
