package com.vallenor.controllers.documents.evernote;

import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

/**
 * The thrift HTTP transport for the Evernote stores; every call carries the app's user agent.
 */
public class TAndroidHttpClient extends THttpClient {

	public TAndroidHttpClient(String url, String userAgent, File tempDir) throws TTransportException {
		super(url);
		setCustomHeader("User-Agent", userAgent);
	}
}
