/*
 * Gets an auth token by posting the user name and password as a form to the ClientLogin path, on
 * the host that clientLoginHost picks. It then keeps the text after "Auth=" in the response body.
 * get runs GetAuthTokens and returns the "Auth" entry of the AuthTokens map. That entry is reset
 * to "" on each run, so a failed request or a body without "Auth=" gives "". GaiaLogin1 posts a
 * login form to ServiceLoginAuth instead and stores the values of the SID, LSID, HSID and SSID
 * cookies in the same map. Each request releases its connection in a finally block.
 */
package com.vallenor.models.tokens;

import android.util.Base64;
import android.util.Log;

import com.vallenor.util.Util;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpHost;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class GCPTokenGetterByLogin implements ITokenGetter{
	
	
	/**
	 * Instance state shared by both login methods: "Auth" comes from GetAuthTokens and the TokenID
	 * names come from GaiaLogin1. Entries persist across calls on the same object.
	 */
	private Map<String , String > AuthTokens = new HashMap<String, String>();
	private String[] TokenID = {"SID", "LSID", "HSID", "SSID"};
	private String GAIA_HOST = "www.google.com";
	private String FOLLOWUP_HOST = "www.google.com/cloudprint";
	/**
	 * Already percent-encoded, '/' written as %2F, because it is joined into the encoded continue
	 * and followup URLs.
	 */
	private String FOLLOWUP_URI = "select%2Fgaiaauth";
	private String SERVICE = "cloudprint";
	private String LOGIN_URI = "/accounts/ServiceLoginAuth";
	private String LOGIN_URL = "/accounts/ClientLogin";
	private String CLIENT_NAME = "Cloud Print API Client";
	
	@Override
	public String get(String un, String pwd) {
		GetAuthTokens(un, pwd);
		return AuthTokens.get("Auth");
	}
	
	private void GaiaLogin1(String mailAd,String Password){
		Log.i("Output","GaiaLogin1 start");
		// Each '+' becomes the text %2B before the address goes into the GALX value and the Email
		// field.
		mailAd = mailAd.replace("+", "%2B");
		String encodestr = mailAd + System.currentTimeMillis();
		// The GALX value is the Base64 of the address followed by the current time in
		// milliseconds, trimmed of the line break that Base64.DEFAULT appends. It is sent both as
		// a form field and as a cookie.
		String galx_cookie = android.util.Base64.encodeToString(encodestr.getBytes(),android.util.Base64.DEFAULT).trim();
		HttpClient client = Util.getHttpClient(20000, 20000, 10);
		// Port 443 over https; the PostMethod paths below are relative to this host.
		client.getHostConfiguration().setHost(GAIA_HOST,443,"https");
		PostMethod postmethod = new PostMethod(LOGIN_URI); 
		NameValuePair[] params = {
				new NameValuePair("ltmpl", "login"),
				new NameValuePair("fpui", "1"),
				new NameValuePair("rm",	 "hide"),
				new NameValuePair("hl", "en-US"),
				new NameValuePair("alwf", "true"),
				new NameValuePair("continue", "https%3A%2F%2F" + FOLLOWUP_HOST + "%2F" + FOLLOWUP_URI),
				new NameValuePair("followup",  "https%3A%2F%2F" + FOLLOWUP_HOST + "%2F" + FOLLOWUP_URI),
				new NameValuePair("service",  SERVICE),
				new NameValuePair("Email",mailAd),
				new NameValuePair("Passwd",Password),
				new NameValuePair("GALX",galx_cookie)};

		postmethod.setRequestBody(params);
		// Must follow setRequestBody, since the length is read from the entity that call creates.
		String fromlen = String.valueOf(postmethod.getRequestEntity().getContentLength());
		postmethod.addRequestHeader("Host",GAIA_HOST);
		postmethod.addRequestHeader("content-type","application/x-www-form-urlencoded");
		postmethod.addRequestHeader("content-length",fromlen);
		postmethod.addRequestHeader("Cookie","GALX="+galx_cookie);
		try {

			int statusCode = client.executeMethod(postmethod);
			Log.i("Output", "Status Code is---"+statusCode);

			Header[] CookieHeader = postmethod.getResponseHeaders();
			int hl = CookieHeader.length;
			// Only headers whose text begins "Set-Cookie" are checked, and each is tested against
			// every TokenID prefix.
			for(int i = 0 ; i < hl ; i++){
				if(CookieHeader[i].toString().startsWith("Set-Cookie")){
					for(int j = 0; j < TokenID.length ; j++){
						if(CookieHeader[i].toString().replace("Set-Cookie: ", "").startsWith(TokenID[j])){
							String old = "Set-Cookie: "+TokenID[j]+"=";
							// Strips "Set-Cookie: NAME=" and trims, so cookie attributes remain:
							// "Set-Cookie: SID=abc; Path=/" stores "abc; Path=/".
							String token = CookieHeader[i].toString().replace(old, "").trim();

							AuthTokens.put(TokenID[j], token);
							Log.i("Output", TokenID[j]+"-- received");

						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception lands here, not only timeouts; cookies stored before the failure stay
			// in the map.
			e.printStackTrace();
			Log.i("Output", "GaiaLogin1 timeout");
		}finally {
			postmethod.releaseConnection();
			Log.i("Output", "GaiaLogin1 done");
		}
	}

	
	/** The ClientLogin endpoint's scheme, host and port, read from the setting "clientlogin.url". */
	private HttpHost clientLoginHost() {
		URI base = URI.create(System.getProperty("clientlogin.url", "https://" + GAIA_HOST));
		return new HttpHost(base.getHost(), base.getPort(), Protocol.getProtocol(base.getScheme()));
	}

	private void GetAuthTokens(String mailAd,  String Passwd){
		Log.i("Output","GetAuthTokens start");
		HttpClient client = Util.getHttpClient(20000, 20000, 10);
		client.getHostConfiguration().setHost(clientLoginHost());
		PostMethod postmethod = new PostMethod(LOGIN_URL); 
		// Seeded with "" so the log below never calls length() on null when the response has
		// no Auth line.
		AuthTokens.put("Auth", "");
		// Fields sent: accountType, Email, Passwd, service "cloudprint" and source CLIENT_NAME.
		NameValuePair[] params = {
				new NameValuePair("accountType","GOOGLE"),
				new NameValuePair("Email",mailAd),
				new NameValuePair("Passwd",Passwd),
				new NameValuePair("service",  SERVICE),
				new NameValuePair("source",CLIENT_NAME)};

		postmethod.setRequestBody(params);
		String fromlen = String.valueOf(postmethod.getRequestEntity().getContentLength());
		postmethod.addRequestHeader("Host",GAIA_HOST);
		postmethod.addRequestHeader("content-type","application/x-www-form-urlencoded");
		postmethod.addRequestHeader("content-length",fromlen);
		
		try {

			int statusCode = client.executeMethod(postmethod);
			Log.i("Output", "Status Code is---"+statusCode);
			
			String returnData = postmethod.getResponseBodyAsString();

			//Get Auth
			if(returnData.indexOf("Auth=") != -1){
				// Takes everything from the first "Auth=" to the end of the body, deletes every
				// "Auth=" in it and trims. The body "SID=x\nLSID=y\nAuth=z\n" gives "z".
				String auth = returnData.substring(returnData.indexOf("Auth="), returnData.length()).replace("Auth=", "").trim();
				AuthTokens.remove("Auth");
				AuthTokens.put("Auth", auth);
			}
						
			Log.i("Output", "Auth--" + (AuthTokens.get("Auth").length() > 0 ? "received" : "empty"));

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Output", "GetAuthTokens time out");
		}finally {
			postmethod.releaseConnection();
			Log.i("Output", "GetAuthTokens done");
		}
	
	}

}
