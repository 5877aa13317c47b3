/*
 * Signs a user in to Dropbox and records the outcome through DropboxAccountManager, reporting
 * every result to the IRequestAuthenticate callback when one is set. saveAccount checks the
 * account and password format and authenticates with them, while refreshToken reuses the stored
 * access key and secret; both drop any current session first and lazily build the API config. Both
 * end in updateAccount, which reads the config's auth status to store the new key pair, cache and
 * optionally persist the account, and choose the code sent back.
 */
package com.vallenor.controllers.account;

import com.dropbox.client.DropboxAPI;
import com.vallenor.controllers.documents.dropbox.APIManager;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

/** The class that manage the account info of dropbox service. */
public class DropboxAccountSettings implements ISettingsManager {

    private static final String TAG = DropboxAccountSettings.class.getSimpleName();
    private IRequestAuthenticate mRequester = null;

    private DropboxAccountManager mDropboxManager;

    private DropboxAPI.Config mConfig;
    private DropboxAPI mAPI;

    private static final String CONSUMER_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String CONSUMER_SECRET = "YOUR_DROPBOX_APP_SECRET";

    public DropboxAccountSettings(IRequestAuthenticate requester, IRequestDialog dialogRequester) {
        mRequester = requester;
        mDropboxManager = new DropboxAccountManager();

        mAPI = APIManager.getInstance();
    }

    /**
     * Login with user's account.
     * 
     * @param account The account help by login.
     * @param bStayedIn Judge whether user want login automatically.
     */
    public void refreshToken(String account, Boolean bStayedIn) {

        if ((account == null) || (account.equals(""))) {
            if(mRequester!=null){
                mRequester.requested(ERRORS.MSG_NETWORK_ERROR_DURING_AUTHORIZING, false);
            }
            return;
        }

        // An existing session is dropped before a new one is set up, so the auth status read later
        // reflects this attempt.
        if (mAPI.isAuthenticated()) {
            mAPI.deauthenticate();
        }

        if (mConfig == null) {
            mConfig = getConfig();
        }

        // Without a key and secret stored by an earlier successful login there is nothing to
        // refresh with, and the call is reported as a network error.
        String[] keys = mDropboxManager.getKeys();
        if (keys == null) {
            if(mRequester!=null){
                mRequester.requested(ERRORS.MSG_NETWORK_ERROR_DURING_AUTHORIZING, false);
            }
            return;
        }

        mConfig = mAPI.authenticateToken(keys[0], keys[1], mConfig);
        if (mConfig == null) {
            if(mRequester!=null){
                mRequester.requested(ERRORS.MSG_NETWORK_ERROR_DURING_AUTHORIZING, false);
            }
            return;
        }

        updateAccount(account, bStayedIn);
    }

    /*
     * @see com.vallenor.controllers.account.ISettingsManager#saveAccount(java.lang.String, java.lang.String, java.lang.Boolean)
     */
    public void saveAccount(String account, String passwd, Boolean isStayedIn) {

        if ((account == null) || (account.length() < 5) || (account.indexOf("@") < 0)
                || (account.indexOf(".") < 0)) {
            if(mRequester!=null){
                mRequester.requested(ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO, false);
            }
            return;
        }

        // Passwords shorter than six characters are rejected before any network call.
        if ((passwd == null) || (passwd.length() < 6)) {
            if(mRequester!=null){
                mRequester.requested(ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO, false);
            }
            return;
        }

        if (mAPI.isAuthenticated()) {
            mAPI.deauthenticate();
        }

        if (mConfig == null) {
            mConfig = getConfig();
        }

        mConfig = mAPI.authenticate(mConfig, account, passwd);
        if (mConfig == null) {
            if(mRequester!=null){
                mRequester.requested(ERRORS.MSG_NETWORK_ERROR_DURING_AUTHORIZING, false);
            }
            return;
        }
        DPLog.i(TAG, "authrize status code:" + mConfig.authStatus);

        // Clears the remembered account name; updateAccount writes it back only when the user
        // asked to stay signed in.
        mDropboxManager.persistCurrentAccount(null, null, null);

        updateAccount(account, isStayedIn);
    }

    private void updateAccount(String account, Boolean bStayedIn) {
        DPLog.i(TAG, "is stayed in? " + bStayedIn);
        setConfig(mConfig);

        int code;
        // Only status 1 counts as success; 0 maps to the invalid-account code and every other
        // value to the network-error code.
        switch (mConfig.authStatus) {
        case 0:
            // invalid account info
            code = ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO;
            if(mRequester!=null){
                mRequester.requested(code, false);
            }
            return;
        case 1:
            // authenticated
            code = ERRORS.MSG_ERROR_NO_ERROR;
            // The new key pair is stored first so a later refreshToken can authenticate without
            // the password. The requester is told of success before the account name is cached, so
            // a callback that reads getCurrentAccount still sees the earlier value.
            mDropboxManager.storeKeys(mConfig.accessTokenKey, mConfig.accessTokenSecret);
            if(mRequester!=null){
                mRequester.requested(code, true);
            }

            mDropboxManager.saveCurrentAccount(account, null, null);

            // A null stay-in flag is treated as false.
            if (bStayedIn != null && bStayedIn) {
                mDropboxManager.persistCurrentAccount(account, null, null);
            }

            return;
        default:
            code = ERRORS.MSG_NETWORK_ERROR_DURING_AUTHORIZING;
            if(mRequester!=null){
                mRequester.requested(code, false);
            }
            return;
        }
    }

    /**
     * Set the configuration of dropbox service.
     * 
     * @param conf The configuration.
     */
    public void setConfig(DropboxAPI.Config conf) {
        mConfig = conf;
    }

    /**
     * Get the configuration of dropbox service.
     * @return The configuration of dropbox service.
     */
    protected DropboxAPI.Config getConfig() {
        // Built once and kept in mConfig; the consumer key, secret, servers and port 80 are filled
        // in only on this first build.
        if (mConfig == null) {
            mConfig = mAPI.getConfig(null, false);
            // initialize web app key and secret
            mConfig.consumerKey = CONSUMER_KEY;
            mConfig.consumerSecret = CONSUMER_SECRET;
            mConfig.server = "api.dropbox.com";
            mConfig.contentServer = "api-content.dropbox.com";
            mConfig.port = 80;
        }
        return mConfig;
    }

    /*
     * @see com.vallenor.controllers.account.ISettingsManager#saveOthers(java.lang.String[])
     */
    public void saveOthers(String... args) {

    }
}
