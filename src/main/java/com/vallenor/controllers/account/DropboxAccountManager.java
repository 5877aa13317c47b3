/*
 * Keeps Dropbox sign-in state in the private "dropbox" preferences file and in process-wide static
 * fields. DropboxAccountSettings stores the access key and secret here after a successful login,
 * reads them back to re-authenticate, and caches or persists the account name. Every preference
 * read and write runs between lock() and unlock() on one static semaphore, so all instances in the
 * process take turns. Password and token are neither kept nor returned; only the account name and
 * the key/secret pair are.
 */
package com.vallenor.controllers.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenor.util.DPLog;
import com.vallenor.view.DocumentPrintingApp;

import java.util.concurrent.Semaphore;

/** A account manager implementation for Dropbox service. */
public final class DropboxAccountManager implements IAccountManager {

    private static final String TAG = DropboxAccountManager.class.getSimpleName();
    /** Name of preferences that hold accounts details. */
    public static final String SPTAG = "dropbox";
    /** Preference name. Holds user account of latest login. */
    public static final String ACCOUNTKEY = "CURRENTACCOUNT";
    /** Preference name. Holds password of the latest login. */
    public static final String PASSWDKEY = "PASSWORD";
    /** Preference name. Holds invoking token for WEBAPI. */
    public static final String TOKENKEY = "TOKEN";

    /**
     * Preference names for the Dropbox access token pair, written by storeKeys and read back by
     * getKeys.
     */
    public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    
    
    /**
     * Static, so an account name cached through one instance is visible from every other instance
     * in the process.
     */
    private static String mCurrentAccount = null;
    
    /**
     * One permit shared by every instance, making each preference access or cache update
     * exclusive.
     */
    private static Semaphore mRWLock = new Semaphore(1);

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Constructor of DropboxAccountManager. Initialize the private members.
     */
    public DropboxAccountManager() {
        // Every instance opens the same preferences file, so values committed through one instance
        // are read by the others.
        Context context = DocumentPrintingApp.getContext();
        mSharedPreferences = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentAccount()
     */
    public String getCurrentAccount() {
        return mCurrentAccount;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentPassword()
     */
    public String getCurrentPassword() {
        return null;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentToken()
     */
    public String getCurrentToken() {
        return null;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#persistCurrentAccount(java.lang.String, java.lang.String,
     * java.lang.String)
     */
    public void persistCurrentAccount(String account, String passwd, String token) {
        // Only the account name is written; password and token are ignored. Passing null removes
        // the stored name, since Editor.putString treats a null value as a removal.
        lock();
        mEditor.putString(ACCOUNTKEY, account);
        mEditor.commit();
        unlock();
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

    public String[] getKeys() {
        lock();
        String[] ret = null;
        String key = mSharedPreferences.getString(ACCESS_KEY_NAME, null);
        String secret = mSharedPreferences.getString(ACCESS_SECRET_NAME, null);
        // Both halves must be present; a lone key or a lone secret yields null, which callers
        // treat as no stored login.
        if (key != null && secret != null) {
            ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
        }
        unlock();
        return ret;
    }

    public void storeKeys(String key, String secret) {
        lock();
        mEditor.putString(ACCESS_KEY_NAME, key);
        mEditor.putString(ACCESS_SECRET_NAME, secret);
        mEditor.commit();
        unlock();
    }

    public void clearKeys() {
        lock();
        mEditor.remove(ACCESS_KEY_NAME);
        mEditor.remove(ACCESS_SECRET_NAME);
        mEditor.commit();
        unlock();
    }

    @Override
    public String getPersistAccount() {
        lock();
        String strCurrentAccount = mSharedPreferences.getString(ACCOUNTKEY, null);
        unlock();
        DPLog.i(TAG, "persist account:" + strCurrentAccount);
        return strCurrentAccount;
    }

    @Override
    public String getPersistToken() {
        return null;
    }

    @Override
    public void saveCurrentAccount(String account, String passwd, String token) {
        // Caches only the account name, in the static field, without touching preferences.
        lock();
        mCurrentAccount = account;
        unlock();
    }

}
