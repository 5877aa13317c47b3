/*
 * Downloads a URL into a local file with an HTTP client that carries a GoogleLogin token. The
 * constructor builds a request factory whose initializer adds the application name, the GData
 * protocol version and login headers to every request and routes it through a MethodOverride
 * interceptor; work then issues a GET with that factory and streams the body to disk.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Download {
	
	private final HttpTransport transport = new NetHttpTransport();
	private HttpRequestFactory requestFactory;
	/**
	 * The token is captured by the initializer and applied to each request built later; it is not
	 * checked here.
	 */
	public  Download(final String token) {
		
		final MethodOverride override = new MethodOverride();
		
		requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {
			
			public void initialize(HttpRequest request) {
				GoogleHeaders headers = new GoogleHeaders();
				headers.setApplicationName("Google-DocsSample/1.0");
				headers.gdataVersion = "3";
				request.setHeaders(headers);
				headers.setGoogleLogin(token);
				request.setInterceptor(new HttpExecuteInterceptor() {
					
					public void intercept(HttpRequest request) throws IOException {
						override.intercept(request);
					}
				});
			}
		});
	}
	
	public void work(String url, String path) throws IOException {
		HttpRequest request = requestFactory.buildGetRequest(new GoogleUrl(url));
		HttpResponse responese =  request.execute();
		InputStream is = responese.getContent();
		// Any file already at path is removed before a new one is written.
		File fileOut = new File(path);
		if(fileOut.exists())
			fileOut.delete();
		FileOutputStream out  = new FileOutputStream(fileOut);
		byte[] bytes = new byte[1024];
		int c;
		try {
			// Copies in chunks of at most 1024 bytes until read returns -1, so an empty body
			// leaves an empty file.
			while((c = is.read(bytes)) != -1) {
				System.out.println("download bytes:" + c);
				out.write(bytes, 0, c);
			}
		} finally {
			is.close();
			out.close();
			transport.shutdown();
		}
	}
}
