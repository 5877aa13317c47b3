package com.vallenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.vallenor.models.tokens.GCPTokenGetterByLogin;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.util.AuthUtils;
import com.vallenor.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokensTest {

	@Test
	public void clientLoginGivesTheIssuedAuthTokenOrNothing() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		service.addGoogleUser("user@example.com", "right-password");
		assertEquals("", new GCPTokenGetterByLogin().get("user@example.com", "wrong-password"));
		String token = new GCPTokenGetterByLogin().get("user@example.com", "right-password");
		assertEquals(service.clientLoginTokens.get("user@example.com"), token);
	}

	@Test
	public void authUtilsGivesTheDeviceAccountsCloudPrintToken() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Account account = new Account("user@example.com", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		AccountManager.get(activity).setAuthToken(account, "cloudprint", "device-cloudprint-token");
		assertEquals("device-cloudprint-token", new AuthUtils(activity, account).get(null, null));
	}
}
