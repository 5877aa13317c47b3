/*
 * Keeps the Google Cloud Print account name and auth token, cached in static fields for the
 * process and persisted in the private "cloudprint" preferences file. GCPAccountSettings writes
 * both after obtaining a token and reads the cached token back to invalidate it before the next
 * request. Preference access and cache updates share one static semaphore; the getCurrent getters
 * read the statics without it. No password is cached, and getCurrentPassword returns null.
 */
package com.vallenor.controllers.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenor.view.DocumentPrintingApp;

import java.util.concurrent.Semaphore;

/** Account manager class for cloud print service.*/
final class GCPAccountManager implements IAccountManager {
    
    /** Name of preferences that hold accounts details. */
    public static final String SPTAG = "cloudprint";
    /** Preference name. Holds user account of latest login. */
    public static final String ACCOUNTKEY = "CURRENTACCOUNT";
    public static final String TOKENKEY = "TOKEN";
    public static final String PASSWDKEY = "PASSWORD";
    
    /**
     * Single permit shared by all instances, serializing every preference access and cache update
     * in this class.
     */
    private static Semaphore mRWLock = new Semaphore(1);
    /**
     * Static, so a token or account cached through one instance is visible to every other
     * instance.
     */
    private static String mCurrentToken = null;
    private static String mCurrentAccount = null;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    
    /**
     * Constructor method.
     */
    public GCPAccountManager(){
        Context context = DocumentPrintingApp.getContext();
        mSharedPreferences = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }
    private void lock() {
        try {
            mRWLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void unlock() {
        mRWLock.release();
    }
    
    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentAccount()
     */
    @Override
    public String getCurrentAccount() {
        return mCurrentAccount;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentPassword()
     */
    @Override
    public String getCurrentPassword() {
        return null;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentToken()
     */
    @Override
    public String getCurrentToken() {
        return mCurrentToken;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#persistCurrentAccount(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void persistCurrentAccount(String account, String passwd, String token) {
        // Rewrites all three keys in one commit; null values leave keys absent because putString
        // with null acts as remove, while an empty string, as GCPAccountSettings passes for the
        // password, is stored as such.
        lock();
        mEditor.remove(ACCOUNTKEY);
        mEditor.remove(PASSWDKEY);
        mEditor.remove(TOKENKEY);

        mEditor.putString(ACCOUNTKEY, account);
        mEditor.putString(PASSWDKEY, passwd);
        mEditor.putString(TOKENKEY, token);
        mEditor.commit();
        unlock();
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getPersistAccount()
     */
    @Override
    public String getPersistAccount() {
        lock();
        String strCurrentAccount = mSharedPreferences.getString(ACCOUNTKEY, null);
        unlock();
        return strCurrentAccount;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getPersistToken()
     */
    @Override
    public String getPersistToken() {
        lock();
        String strToken = mSharedPreferences.getString(TOKENKEY, null);
        unlock();
        return strToken;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#saveCurrentAccount(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void saveCurrentAccount(String account, String passwd, String token) {
        // The password argument is ignored; account and token are replaced together under the
        // lock.
        lock();
        mCurrentAccount = account;
        mCurrentToken = token;
        unlock();
    }
}
