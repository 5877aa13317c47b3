/*
 * Builds and caches Evernote Thrift clients. Each client runs TBinaryProtocol over a
 * TAndroidHttpClient transport pointed at evernoteUrl() plus a service path, with a fixed user
 * agent and a temp directory on external storage. getUserStore keeps its client only after the
 * server's version check passes. getNoteStore builds a note store URL from a share ID. Both return
 * null instead of throwing when setup fails.
 */
package com.vallenor.controllers.documents.evernote;

import android.os.Environment;

import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.userstore.UserStore;

import java.io.File;

import com.evernote.thrift.protocol.TBinaryProtocol;

public class StoresManager {
	private static final String EVERNOTE_HOST = "www.evernote.com";
	/**
	 * User-agent string sent by both transports.
	 */
	private static final String USER_AGENT = "KODAK Document Printing1.19";
	private static final String USERSTORE_URL = "/edam/user";
	private static final String NOTESTORE_URL_BASE = "/edam/note/";
	/**
	 * Path under external storage used as the transports' temp directory.
	 */
	private static final String APP_DATA_PATH = "/Android/data/com.evernote.android.sample/files/";
	private String mSharedID;
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static StoresManager mStoresManger = null;
	private NoteStore.Client noteStore;
	private UserStore.Client userStore;

	public static StoresManager getInstance() {
		if (mStoresManger == null)
			mStoresManger = new StoresManager();
		return mStoresManger;
	}

	/** The service base, read from the setting "evernote.url" where the store URLs are built. */
	private static String evernoteUrl() {
		return System.getProperty("evernote.url", "https://" + EVERNOTE_HOST);
	}

	private File getTempDir() {
		// Only computes the path (external storage root plus APP_DATA_PATH) and does not create
		// the directory.
		return new File(Environment.getExternalStorageDirectory(),APP_DATA_PATH);
	}

	private StoresManager() {

	}

	public UserStore.Client getUserStore() {
		try {
			// A cached client is returned without repeating the version check.
			if (userStore != null)
				return userStore;
			TAndroidHttpClient userStoreTrans = new TAndroidHttpClient(evernoteUrl() + USERSTORE_URL, USER_AGENT, getTempDir());
			TBinaryProtocol userStoreProt = new TBinaryProtocol(userStoreTrans);
			userStore = new UserStore.Client(userStoreProt, userStoreProt);
			// Asks the server whether client API version 1.19 is supported; on false or any
			// exception, the field is reset to null so the next call rebuilds and rechecks.
			boolean versionOk = userStore.checkVersion("HelloEDAM (Android)",
					(short) 1, (short) 19);
			if (!versionOk) {
				System.out
						.println("Evernote API version we're using is compatible with server");
				userStore = null;
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			userStore = null;
			return null;
		}
		return userStore;
	}

	public NoteStore.Client getNoteStore(String sharedID) {
		try {
			if (mSharedID == sharedID && noteStore != null) {
				return noteStore;
			} else {
				// The URL is the base plus "/edam/note/" plus sharedID, so a share ID of "s1"
				// gives a path ending in "/edam/note/s1"; a null sharedID becomes the text "null".
				String noteStoreUrl = evernoteUrl() + NOTESTORE_URL_BASE + sharedID;
				TAndroidHttpClient noteStoreTrans = new TAndroidHttpClient(noteStoreUrl, USER_AGENT,getTempDir()); 
				TBinaryProtocol noteStoreProt = new TBinaryProtocol(noteStoreTrans);
				// Each build replaces the cached noteStore field.
				noteStore = new NoteStore.Client(noteStoreProt, noteStoreProt);
				return noteStore;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
