/*
 * Gets an auth token for the "cloudprint" scope from Android's AccountManager, for the activity
 * and account given at construction. get ignores both of its arguments. refreshAuthToken blocks on
 * the future's getResult, so it must not run on the main thread. A cancelled request, an
 * authenticator error or an I/O error is printed and returns null.
 */
package com.vallenor.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.vallenor.models.tokens.ITokenGetter;

import java.io.IOException;

public class AuthUtils implements ITokenGetter {
	private static final String TAG = AuthUtils.class.getSimpleName();
	public static final String PREF_TOKEN = "accessToken";
	public static final String PREF_NAME = "Sample App";
	public static final String SCOPE = "cloudprint";
	Account account;
	Activity actitity;

	public AuthUtils(Activity activity, Account account) {
		this.actitity = activity;
		this.account = account;
	}

	private String refreshAuthToken(final Activity activity,
			final Account acct) {
		String authToken = null;

		AccountManager am = AccountManager.get(activity);
		// notifyAuthFailure is true. If the user still has to grant access, the result bundle
		// holds an intent instead of a token.
		final AccountManagerFuture<Bundle> future = am.getAuthToken(acct,
				SCOPE, true, null, null);
		Bundle bnd = null;
		try {
			bnd = future.getResult();
			// Null when the bundle carries no token, as in the notifyAuthFailure case above.
			authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
			Log.i(TAG, "authToken" + (authToken != null ? " received" : " null"));
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return authToken;
	}

	@Override
	public String get(String un, String pwd) {
		return refreshAuthToken(actitity, account);
	}
}
