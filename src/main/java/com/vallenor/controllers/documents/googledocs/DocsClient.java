/*
 * Fetches document list feeds over HTTP. The constructor builds one request factory whose
 * initializer gives every request the same headers and an Atom parser, and
 * executeGetDocumentListFeed issues a GET and maps the Atom response onto DocumentListFeed. The
 * token is captured once, so a new token needs a new DocsClient.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.xml.atom.AtomParser;
import com.google.api.client.xml.XmlNamespaceDictionary;

import java.io.IOException;

/**
 * Reads document list feeds with the same headers as Download: the GoogleLogin token and the
 * version 3 feed format.
 */
public class DocsClient {

	private static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
			.set("", "http://www.w3.org/2005/Atom")
			.set("gd", "http://schemas.google.com/g/2005");

	private final HttpTransport transport = new NetHttpTransport();
	private HttpRequestFactory requestFactory;

	public DocsClient(final String token) {
		requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {

			public void initialize(HttpRequest request) {
				GoogleHeaders headers = new GoogleHeaders();
				headers.setApplicationName("Google-DocsSample/1.0");
				headers.gdataVersion = "3";
				headers.setGoogleLogin(token);
				request.setHeaders(headers);
				request.addParser(new AtomParser(DICTIONARY));
			}
		});
	}

	public DocumentListFeed executeGetDocumentListFeed(GoogleUrl url) throws IOException {
		// Any IOException raised while sending the request or reading the response goes back to
		// the caller.
		return requestFactory.buildGetRequest(url).execute().parseAs(DocumentListFeed.class);
	}
}
