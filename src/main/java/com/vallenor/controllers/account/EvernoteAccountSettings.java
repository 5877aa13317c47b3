/*
 * Signs a user in to Evernote through the user store from StoresManager and records the result in
 * EvernoteAccountManager. saveAccount checks the password length, authenticates with account and
 * password, caches the new token, shard ID and expiration, clears the persisted copy and rewrites
 * it when the user chose to stay signed in. refreshToken either refreshes the cached token while
 * it is unexpired, logs in again with the persisted password, or asks IRequestDialog to show the
 * account selector. Outcomes reach the IRequestAuthenticate callback, which may be null.
 */
package com.vallenor.controllers.account;

import android.util.Log;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.UserStore;
import com.vallenor.controllers.documents.evernote.StoresManager;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The class that process the account info settings for EverNote service.*/
public class EvernoteAccountSettings implements ISettingsManager {

    private static final String TAG = EvernoteAccountSettings.class.getSimpleName();
    
    private IRequestAuthenticate mRequester = null;
    private IRequestDialog mDialog = null;
    private EvernoteAccountManager mAccountManger;
    private StoresManager mStoresManager;
    
    /**
     * Sent as the consumer credentials with every password login in saveAccount.
     */
    private static final String CONSUMER_KEY       = "YOUR_EVERNOTE_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_EVERNOTE_CONSUMER_SECRET";
    /**
     * Constructor of EvernoteAccountSettings.
     * @param requester Interface to be informed whether the event is OK.
     * @param dialogRequester Interface to popup dialog items to user to select EventNote accounts
     * */
    public EvernoteAccountSettings(IRequestAuthenticate requester, IRequestDialog dialogRequester) {
        mRequester = requester;
        mDialog = dialogRequester;
        mAccountManger = new EvernoteAccountManager();
        mStoresManager = StoresManager.getInstance();
    }
    
    /**
     * Login with user's account.
     * @param account The account help by login.
     * @param token Authentication token of the account to be refreshed.
     * @param bStayedIn  Judge whether user want login automatically.
     */
    public void refreshToken(String account, String token, Boolean bStayedIn) {
        DPLog.i(TAG,"begin to refresh token");
        // Formats millisecond times for the log lines only.
        SimpleDateFormat sor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Only an explicit false takes the refresh path; true and null both log in again through
        // saveAccount with the persisted password.
        if (bStayedIn != null && !bStayedIn) {            
            String strPersistAccount = mAccountManger.getPersistAccount();
            String strCurrentExpriation = mAccountManger.getCurrentExpriation();
            // Requires an expiration cached as a millisecond count by an earlier login or refresh
            // in this process.
            Long expraition = Long.valueOf(strCurrentExpriation);
            Long current =  new Date().getTime();
            DPLog.i(TAG,"token expriation time:" + sor.format(new Date(expraition)));
            DPLog.i(TAG,"current time:" + sor.format(new Date(current)));
            // While the cached expiry lies after the current time the token is refreshed rather
            // than re-authenticated; once it has passed, a full login or the account selector
            // follows.
            if (expraition > current) {
                DPLog.i(TAG, "Refresh exisited token, because it's not out of date");
                UserStore.Client userStore = StoresManager.getInstance().getUserStore();
                try {
                    // The refreshed token, the user's shard ID and the new expiry replace the
                    // cached ones; the password is passed as null, so the cached password becomes
                    // null, and nothing is persisted here.
                    AuthenticationResult authResult = userStore.refreshAuthentication(token);
                    String newToken = authResult.getAuthenticationToken();
                    User user = userStore.getUser(newToken);
                    Long newExpriation = authResult.getExpiration();
                    mAccountManger.saveCurrentShareID(user.getShardId());
                    mAccountManger.saveCurrentAccount(account, null, newToken);                                            
                    mAccountManger.saveCurrentExpriation(newExpriation.toString());
                    if(mRequester != null){
                        mRequester.requested(ERRORS.MSG_ERROR_NO_ERROR, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mRequester != null){
                        // A failed refresh reports code 0 rather than one of the ERRORS codes.
                        mRequester.requested(0, false);
                    }
                }
            } else {
                // After expiry the persisted password is reused only when the persisted account
                // equals the requested one.
                if (strPersistAccount != null && strPersistAccount.equals(account)) {
                    /* use the stayed one */
                    saveAccount(strPersistAccount, mAccountManger.getPersistPasswd(), true);
                } else {
                    /* show the account select ui */
                    mDialog.showAccountsSelector(true);
                }
            }
        } else {
                saveAccount(account, mAccountManger.getPersistPasswd(), bStayedIn);
        }
    }
    
    /**
     * Returns 1 when every character strictly between the first and last is a letter, digit, '-'
     * or '_', else 0; null gives 0. For "a.bc" index 1 is '.', so 0; strings of two or fewer
     * characters give 1, since the loop never runs.
     */
    private int accountRules(String account) {
        if (account != null) {
            for (int i = 1; i < account.length() - 1; i++) {
                if (((account.toLowerCase().charAt(i) < 'a') || (account.toLowerCase().charAt(i) > 'z'))
                        && ((account.charAt(i) < '0') || (account.charAt(i) > '9')) && (account.charAt(i) != '-')
                        && (account.charAt(i) != '_')) {
                    Log.i("account", "while");
                    return 0;
                }
            }
            return 1;
        } else {
            return 0;
        }
    }
    
    /*
     * @see com.vallenor.controllers.account.ISettingsManager#saveAccount(java.lang.String, java.lang.String, java.lang.Boolean)
     */
    public void saveAccount(String account, String passwd, Boolean isStayedIn) {
        DPLog.i(TAG,"save account: " + account);
        // Only emptiness is checked for the account; accountRules is evaluated for the log line
        // alone.
        if ((account == null) || (account.equals(""))) {
            /* bad account error */
            Log.i("account", "account:" + account + this.accountRules(account));
            if(mRequester != null){
                mRequester.requested(ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO, false);
            }
            return;
        } else if ((passwd == null) || (passwd.length() < 6) || (passwd.length() > 64)) {
            if(mRequester != null){
                mRequester.requested(ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO, false);
            }
            return;
        }
        UserStore.Client userStore = StoresManager.getInstance().getUserStore();
        try {
            // An EDAMUserException maps to the invalid-account code and any other exception to the
            // network-error code, so nothing below runs after a failure.
            AuthenticationResult authResult = userStore.authenticate(
                                                          account,passwd, CONSUMER_KEY, CONSUMER_SECRET);
            User user = authResult.getUser();
            Long expriation = authResult.getExpiration();
            // Only the token is cached in memory; the password is passed as null.
            mAccountManger.saveCurrentAccount(account, null, authResult.getAuthenticationToken());
            mAccountManger.saveCurrentShareID(user.getShardId());          
            mAccountManger.saveCurrentExpriation(expriation.toString());
            // Persisted values are cleared before anything is rewritten, so a previous stayed-in
            // account is forgotten unless this login also stays in.
            mAccountManger.persistCurrentAccount(null, null, null);//clear existed data
            mAccountManger.persistShareID(null);
            mAccountManger.persistExpriation(null);
            if (isStayedIn) {
                mAccountManger.persistCurrentAccount(account, passwd, authResult.getAuthenticationToken());
                mAccountManger.persistShareID(user.getShardId());
                mAccountManger.persistExpriation(expriation.toString());                
            }                
            if(mRequester != null){
                mRequester.requested(ERRORS.MSG_ERROR_NO_ERROR, true);
            }            
        } catch (EDAMUserException e) {
            e.printStackTrace();
            if(mRequester != null){
                mRequester.requested(ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(mRequester != null){
                mRequester.requested(ERRORS.MSG_NETWORK_ERROR_DURING_AUTHORIZING, false);
            }
        }

    }

    /*
     * @see com.vallenor.controllers.account.ISettingsManager#saveOthers(java.lang.String[])
     */
    public void saveOthers(String... args) {

    }
}
