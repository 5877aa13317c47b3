/*
 * Holds Evernote sign-in state twice: in static fields that last for the process, and in the
 * private "EverNote" preferences file that survives restarts. The save methods fill the static
 * cache and the persist methods write preferences, each with a matching getter;
 * EvernoteAccountSettings calls both after a login. Preference access and cache updates are
 * serialized on one static semaphore shared by all instances, while the getCurrent getters read
 * the static fields without taking it.
 */
package com.vallenor.controllers.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenor.view.DocumentPrintingApp;

import java.util.concurrent.Semaphore;

/** An account manager implementation for EverNote service.*/
public final class EvernoteAccountManager implements IAccountManager {

    /** Name of preferences that hold accounts details. */
    public static final String SPTAG = "EverNote";
    /** Preference name. Holds user account of latest login. */
    public static final String ACCOUNTKEY = "CURRENTACCOUNT";
    /**
     * Preference names for the persisted token, password, shard ID and expiration; the account
     * name uses ACCOUNTKEY.
     */
    public static final String TOKENKEY = "TOKEN";
    public static final String PASSWDKEY = "PASSWORD";
    public static final String SHAREIDKEY = "SHAREID";
    public static final String EXPRIATION = "EXPRIATION";

    /* be responsable for rw conflict */
    private static Semaphore mRWLock = new Semaphore(1);

    /**
     * Static, so values cached through one instance are seen by every instance created later in
     * the process.
     */
    private static String mCurrentShareID = null;
    private static String mCurrentAccount = null;
    private static String mCurrentPasswd = null;
    private static String mCurrentToken = null;
    private static String mCurrentExpriation = null;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /** Constructor of EvernoteAccountManager. Initialize the private members. */
    public EvernoteAccountManager() {
        // All instances open the same preferences file, so commits from one are read by the
        // others.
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
    @Override
    public String getCurrentPassword() {
        return mCurrentPasswd;
    }

    public String getCurrentShareID() {
        return mCurrentShareID;
    }
    
    public String getCurrentExpriation() {
        return mCurrentExpriation;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getCurrentToken()
     */
    public String getCurrentToken() {
        return mCurrentToken;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#persistCurrentAccount(java.lang.String, java.lang.String, java.lang.String)
     */
    public void persistCurrentAccount(String account, String passwd, String token) {
        // The removals and puts go through one editor and land in a single commit. A null argument
        // leaves that key absent, because putString with null acts as remove, so
        // persistCurrentAccount(null, null, null) clears all three.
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

    /**
     * As with persistCurrentAccount, a null shard ID clears the stored value.
     */
    public void persistShareID(String shareID) {
        lock();
        mEditor.remove(SHAREIDKEY);
        mEditor.putString(SHAREIDKEY, shareID);
        mEditor.commit();
        unlock();
    }
    
    public void persistExpriation(String expriation) {
        lock();
        mEditor.remove(EXPRIATION);
        mEditor.putString(EXPRIATION, expriation);
        mEditor.commit();
        unlock();
    }

    /**
     * Blocks until the single permit is free; an interruption is only logged.
     */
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
     * @see com.vallenor.controllers.account.IAccountManager#getPersistAccount()
     */
    public String getPersistAccount() {
        lock();
        String strCurrentAccount = mSharedPreferences.getString(ACCOUNTKEY, null);
        unlock();
        return strCurrentAccount;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#getPersistToken()
     */
    public String getPersistToken() {
        lock();
        String strToken = mSharedPreferences.getString(TOKENKEY, null);
        unlock();
        return strToken;
    }

    /*
     * @see com.vallenor.controllers.account.IAccountManager#saveCurrentAccount(java.lang.String, java.lang.String, java.lang.String)
     */
    public void saveCurrentAccount(String account, String passwd, String token) {
        // All three cached values are replaced together under the lock, so a null argument clears
        // that cached value.
        lock();
        mCurrentAccount = account;
        mCurrentPasswd = passwd;
        mCurrentToken = token;
        unlock();
    }
    
    public void saveCurrentShareID(String shareID) {
        lock();
        mCurrentShareID = shareID;
        unlock();
    }
    
    public void saveCurrentExpriation(String expriation) {
        lock();
        mCurrentExpriation = expriation;
        unlock();
    }
    
    public String getPersistShareID() {
        lock();
        String strShareID = mSharedPreferences.getString(SHAREIDKEY, null);
        unlock();
        return strShareID;
    }
    
    /**
     * Returns the expiration string exactly as persisted, or null when none is stored.
     */
    public String getPersistExpriation() {
        lock();
        String strExpriation = mSharedPreferences.getString(EXPRIATION, null);
        unlock();
        return strExpriation;
    }
    
    public String getPersistPasswd() {
        lock();
        String strPassword = mSharedPreferences.getString(PASSWDKEY, null);
        unlock();
        return strPassword;
    }
    
}
