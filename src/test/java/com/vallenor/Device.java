package com.vallenor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The device the tests run on: its Google authenticator issues a fresh token whenever the app asks
 * for one it does not hold (after an invalidation too), and the helpers drive screens as a user
 * does, waiting on the main looper for what background threads post.
 */
public final class Device {

	@Implements(AccountManager.class)
	public static class GoogleAuthenticator extends ShadowAccountManager {
		private static int minted;

		@Implementation
		@Override
		protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
				boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
			if (account != null && peekAuthToken(account, authTokenType) == null) {
				setAuthToken(account, authTokenType, authTokenType + "-token-" + (++minted));
			}
			return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
		}
	}

	public static void addGoogleAccount(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen to start another one and starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
			return Robolectric.buildActivity(type, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Device() {
	}
}
