/*
 * Covers three ways of getting a token. The first is ClientLogin through GCPTokenGetterByLogin
 * against a ServiceStandIn user. The second is an AccountManager lookup through AuthUtils. The
 * third is WritelyAccountSettings.saveAccount reporting success or failure to its callback, first
 * for a device account and then for a name with none.
 */
package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.controllers.account.WritelyAccountSettings;
import com.vallenor.models.tokens.GCPTokenGetterByLogin;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.util.AuthUtils;
import com.vallenor.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TokensTest {

	@Test
	public void clientLoginGivesTheIssuedAuthTokenOrNothing() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		service.addGoogleUser("user@example.com", "right-password");
		// A wrong password gives an empty string, not null. A right one gives exactly the token
		// the service recorded for that user.
		assertEquals("", new GCPTokenGetterByLogin().get("user@example.com", "wrong-password"));
		String token = new GCPTokenGetterByLogin().get("user@example.com", "right-password");
		assertEquals(service.clientLoginTokens.get("user@example.com"), token);
	}

	@Test
	public void authUtilsGivesTheDeviceAccountsCloudPrintToken() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Account account = new Account("user@example.com", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		// The token is stored under the "cloudprint" type, and AuthUtils must look it up there.
		AccountManager.get(activity).setAuthToken(account, "cloudprint", "device-cloudprint-token");
		// Both arguments are null, so the token can only come from the account given to the
		// constructor.
		assertEquals("device-cloudprint-token", new AuthUtils(activity, account).get(null, null));
	}

	@Test
	@Config(shadows = Device.GoogleAuthenticator.class)
	public void aNameWithNoDeviceAccountIsRefusedAfterAnEarlierSignIn() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.addGoogleAccount("user@example.com");
		// A copy-on-write list lets the callback append while waitFor reads the size without a
		// lock.
		List<Boolean> answers = new CopyOnWriteArrayList<Boolean>();
		WritelyAccountSettings writely = new WritelyAccountSettings((code, success) -> answers.add(success), activity);
		writely.saveAccount("user@example.com", "", false);
		// Waiting for the first answer before the second save keeps the answers in call order, so
		// the list can be compared as true then false.
		Device.waitFor(() -> answers.size() == 1);
		writely.saveAccount("nobody@example.com", "", false);
		Device.waitFor(() -> answers.size() == 2);
		assertEquals(List.of(true, false), answers);
		// The refused second name must leave the first account current.
		assertEquals("user@example.com", new WritelyAccountFactory().createAccountManager().getCurrentAccount());
	}
}
