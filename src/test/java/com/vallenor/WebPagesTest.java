/*
 * Serves one HTML page from a JDK HttpServer on a free local port and types its address into
 * WebActivity. Go must load that address. Next must end in a print job carrying the page's exact
 * bytes as text/html. The second test removes the active network and checks that Next starts no
 * activity.
 */
package com.vallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.stubs.ServiceStandIn;
import com.vallenor.view.DocumentPrintingApp;
import com.vallenor.view.R;
import com.vallenor.view.WebActivity;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GoogleAuthenticator.class)
public class WebPagesTest {

	/**
	 * Compared byte for byte with the job's content, so the page must be sent unchanged.
	 */
	static final byte[] PAGE = "<html><body>Opening hours</body></html>".getBytes();

	@Test
	public void goLoadsTheTypedAddressAndNextPrintsThatPage() throws Exception {
		// Port 0 lets the system pick a free port, read back when the address is built; backlog 0
		// takes the system default.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/hours.html", exchange -> {
			// The length is sent before the body, so the client gets a fixed-length response.
			exchange.sendResponseHeaders(200, PAGE.length);
			exchange.getResponseBody().write(PAGE);
			exchange.close();
		});
		site.start();
		String address = "http://127.0.0.1:" + site.getAddress().getPort() + "/hours.html";
		ServiceStandIn service = ServiceStandIn.start();
		service.addPrinter("p1", "Office", "[]", true);
		Device.addGoogleAccount("user@example.com");
		// Gives the print path a Cloud Print account and token without a sign-in dialog.
		new GCPAccountFactory().createAccountManager().saveCurrentAccount("user@example.com", "", "cloudprint-token-0");

		WebActivity screen = Robolectric.buildActivity(WebActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.etxtUrl)).setText(address);
		screen.findViewById(R.id.btnWebgo).performClick();
		// Robolectric's WebView only records the URL, so the page bytes checked below have to come
		// from a separate request to the server.
		assertEquals(address, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		screen.findViewById(R.id.btnWebNext).performClick();
		ServiceStandIn.Job sent = PrinterListTest.printOnOffice(screen, service);
		DocumentPrintingApp app = (DocumentPrintingApp) screen.getApplication();
		assertEquals(GLOBALFILETYPE.WEBPAGE_FILE, app.getGcpFileForSubmit().getGlobelType());
		// The submitted file keeps the typed address as its path, marked as a web page.
		assertEquals(address, app.getGcpFileForSubmit().getFilePath());
		assertEquals("text/html", sent.contentType);
		assertArrayEquals(PAGE, sent.content);
		site.stop(0);
	}

	@Test
	public void withoutANetworkNextHandsNothingOn() {
		WebActivity screen = Robolectric.buildActivity(WebActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the app sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen.findViewById(R.id.btnWebNext).performClick();
		Device.waitFor(() -> true);
		// Null means Next started no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
