/*
 * Gets a Google Cloud Print auth token for a device Google account through the Android
 * AccountManager and records it in GCPAccountManager. saveAccount picks the named account and
 * starts a worker thread, since AccountManagerFuture.getResult blocks; TokenGetter invalidates the
 * last cached token, asks for a new one, and either launches the consent screen returned by the
 * system or passes the token to storeAndNotify. The outcome reaches the IRequestAuthenticate
 * callback on that worker thread, with the CLOUDPRINT code.
 */
package com.vallenor.controllers.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallenor.util.DPLog;

public final class GCPAccountSettings implements ISettingsManager {
    
    public static final String TAG = GCPAccountSettings.class.getSimpleName();
    private static final String AUTH_TOKEN_TYPE = "cloudprint"; 
    private IRequestAuthenticate mRequest;
    private Activity mActivity;
    private Account mAccount;
    private Account[] mAccounts;
    private IAccountManager mAccountManagerOwner;
    private AccountManager mAccountManagerSystem;
    private Boolean mIsStayedIn;
    
    /**
     * Constructor method.
     * @param request Service request for authentication.
     * @param host The specified activity object.
     **/
    public GCPAccountSettings(IRequestAuthenticate request, Activity host) {
        mRequest = request;
        mActivity = host;
        mAccountManagerSystem = AccountManager.get(host);
        mAccountManagerOwner = new GCPAccountManager();
        // Accounts are listed once here, so accounts added to the device afterwards are not found
        // by saveAccount.
        mAccounts = mAccountManagerSystem.getAccountsByType("com.google");
    }
    /* (non-Javadoc)
     * @see com.vallenor.controllers.account.ISettingsManager#saveAccount(java.lang.String, java.lang.String, java.lang.Boolean)
     */
    @Override
    public void saveAccount(String user, String passwd, Boolean isStayedIn) {
        // When no device account has the given name, mAccount stays null.
        mAccount = null;
        for (int i = 0; i < mAccounts.length; i++) {
            Account account = mAccounts[i];
            if (account.name.equals(user)) {
                mAccount = account;
                break;
            }
        }
        mIsStayedIn = isStayedIn;
        new Thread(new TokenGetter(), "cloudprint token getter").start();
    }
    
    /* (non-Javadoc)
     * @see com.vallenor.controllers.account.ISettingsManager#saveOthers(java.lang.String[])
     */
    @Override
    public void saveOthers(String... args) {
        
    }
    
    private class TokenGetter implements Runnable {

        @Override
        public void run() {
             String token = null;
             try {
                 // The previously cached token is invalidated first so the system issues a fresh
                 // one rather than returning its cached copy.
                 mAccountManagerSystem.invalidateAuthToken("com.google", mAccountManagerOwner.getCurrentToken());
                 AccountManagerFuture<Bundle> future = mAccountManagerSystem.getAuthToken(mAccount, AUTH_TOKEN_TYPE, true, null, null);
                 Bundle bundle = future.getResult();
                 
                 // When a token comes back for an account other than the cached current one, it is
                 // invalidated and requested a second time.
                 if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN) && !mAccount.name.equals(mAccountManagerOwner.getCurrentAccount())) {
                     /* auto-invalid the token if it's out of date */
                     DPLog.i(TAG, "Auto invalid token for the account long time unused");
                     mAccountManagerSystem.invalidateAuthToken("com.google", bundle.getString(AccountManager.KEY_AUTHTOKEN));
                     future = mAccountManagerSystem.getAuthToken(mAccount, AUTH_TOKEN_TYPE, true, null, null);
                     bundle = future.getResult();
                 }                 
                 
                 if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                    Intent i = bundle.getParcelable(AccountManager.KEY_INTENT);
                    int flags = i.getFlags();
                    // FLAG_ACTIVITY_NEW_TASK is cleared because startActivityForResult with that
                    // flag delivers a cancel result at once; the result arrives with request code
                    // CLOUDPRINT.
                    flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
                    i.setFlags(flags);
                    mActivity.startActivityForResult(i, GoogleServiceType.CLOUDPRINT);
                 } else {
                     // If the bundle holds neither an intent nor a token, no callback is made.
                     if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                         token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                         System.out.println(AUTH_TOKEN_TYPE + " token received");
                         GCPAccountSettings.this.storeAndNotify(token, true);
                     }
                 }
             } catch (Exception e) {
                 e.printStackTrace();
                 GCPAccountSettings.this.storeAndNotify(token, false);
             }
            
        }
        
    }

    /**
     * On success any persisted account is cleared, then rewritten with an empty password only when
     * the user chose to stay signed in, and the cache is updated; on failure both are left as they
     * were.
     */
    private void storeAndNotify(String token, Boolean bSuccessful) {        
        if (bSuccessful) {            
            String persistAccount = mAccountManagerOwner.getPersistAccount();
            if (persistAccount != null && mAccount != null) {
                mAccountManagerOwner.persistCurrentAccount(null, "", null);
            }                
            if (mIsStayedIn) {
                mAccountManagerOwner.persistCurrentAccount(mAccount.name, "", token);
            }            
            mAccountManagerOwner.saveCurrentAccount(mAccount.name, "", token);
        }
        
        mRequest.requested(GoogleServiceType.CLOUDPRINT, bSuccessful);
    }
}
