/*
 * Lets the app's Dropbox code run against a local folder. The issued list is static, so a key and
 * secret pair returned by authenticate on one instance passes authenticateToken on any other. Each
 * instance keeps its own signed-in flag, and metadata and getFileStream check that flag first.
 */
package com.dropbox.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the old Dropbox client, which is not served: the members the app calls, working on
 * the folder named by the system property "dropbox.root". Sign-in is a plain stand-in: any
 * address and password are taken, and only a token pair it gave back is accepted later.
 */
public class DropboxAPI {

	public static class Config {
		public String consumerKey;
		public String consumerSecret;
		public String server;
		public String contentServer;
		public int port;
		public int authStatus;
		public String accessTokenKey;
		public String accessTokenSecret;
	}

	public static class Entry {
		public String path;
		public String mime_type;
		public String modified;
		public boolean is_dir;
		public List<Entry> contents = new ArrayList<Entry>();

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		public String parentPath() {
			return path.substring(0, path.lastIndexOf('/') + 1);
		}
	}

	public static class FileDownload {
		public InputStream is;
	}

	private static final List<String> issued = new ArrayList<String>();
	private boolean authenticated;

	public Config getConfig(String configFile, boolean readFromFile) {
		return new Config();
	}

	public Config authenticate(Config config, String username, String password) {
		config.accessTokenKey = UUID.randomUUID().toString();
		config.accessTokenSecret = UUID.randomUUID().toString();
		issued.add(config.accessTokenKey + " " + config.accessTokenSecret);
		return authenticateToken(config.accessTokenKey, config.accessTokenSecret, config);
	}

	public Config authenticateToken(String key, String secret, Config config) {
		authenticated = issued.contains(key + " " + secret);
		config.authStatus = authenticated ? 1 : 0;
		return config;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void deauthenticate() {
		authenticated = false;
	}

	private static File file(String path) {
		return new File(System.getProperty("dropbox.root", "."), path == null ? "" : path);
	}

	public Entry metadata(String root, String path, int fileLimit, String hash, boolean list) {
		File dir = file(path);
		if (!authenticated || !dir.exists()) {
			return null;
		}
		Entry entry = entry(dir, path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
		File[] children = dir.listFiles();
		if (list && children != null) {
			Arrays.sort(children);
			for (File child : children) {
				entry.contents.add(entry(child, entry.path + "/" + child.getName()));
			}
		}
		return entry;
	}

	private static Entry entry(File file, String path) {
		Entry entry = new Entry();
		entry.path = path;
		entry.is_dir = file.isDirectory();
		entry.modified = String.valueOf(file.lastModified());
		entry.mime_type = entry.is_dir ? null : URLConnection.guessContentTypeFromName(file.getName());
		return entry;
	}

	public FileDownload getFileStream(String root, String path, String etag) throws Exception {
		if (!authenticated) {
			throw new IllegalStateException("not signed in");
		}
		FileDownload download = new FileDownload();
		download.is = new FileInputStream(file(path));
		return download;
	}
}
