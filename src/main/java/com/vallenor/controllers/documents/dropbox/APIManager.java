/*
 * Holds one lazily created DropboxAPI that the Dropbox download and listing code share.
 */
package com.vallenor.controllers.documents.dropbox;

import com.dropbox.client.DropboxAPI;

public class APIManager {

	private static DropboxAPI mAPI = null;

	public static DropboxAPI getInstance() {

		if (mAPI == null) {
			mAPI = new DropboxAPI();
		}
		return mAPI;
	}

	private APIManager() {

	}

}
