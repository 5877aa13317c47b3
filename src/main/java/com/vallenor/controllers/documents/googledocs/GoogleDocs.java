/*
 * Holds the resource type names and builds feed and export URLs. The feed base comes from a system
 * property with a built-in default, and folder paths append a resource id plus "/contents/".
 */
package com.vallenor.controllers.documents.googledocs;

import com.vallenor.controllers.documents.GCPFile;

public class GoogleDocs {
	public static final String TYPE_DOCUMENT = "document";
	public static final String TYPE_SPREADSHEET = "spreadsheet";
	public static final String TYPE_PRESENTATION = "presentation";
	public static final String TYPE_DRAWING = "drawing";
	public static final String TYPE_PDF = "pdf";
	public static final String TYPE_FOLDER = "folder";
	public static final String TYPE_FORM = "form";
	public static final String TYPE_FILE = "file";
	private static final String ROOT_FOLDER = "folder%3Aroot/contents/";
	/** The feed base, read from the setting "googledocs.url" where the folder URLs are built. */
	private static String feedsUrl()
	{
		return System.getProperty("googledocs.url", "https://docs.google.com/feeds/default/private/full/");
	}
	/**
	 * The id arrives with its colon already URL-encoded, so "folder%3Aabc" gives the feed base
	 * followed by "folder%3Aabc/contents/".
	 */
	static String getWritlyFolderPath(String resouceId)
	{
		return feedsUrl() + resouceId
		+ "/contents/";
	}
	private static final String NONEDRAWING_EXPORT_FORMAT_STRING = "&exportFormat=pdf&format=pdf";
	private static final String DRAWING_EXPORT_FORMAT_STRING = "&exportFormat=png&format=png";
	/**
	 * Builds a new root entry on each call, with title "/" and itself as its own parent, so
	 * walking up the parents stops here.
	 */
	public static GCPFile ROOT_FOLDER() {
		GCPFile root = new GCPFile();
		root.setFileType(GoogleDocs.TYPE_FOLDER);
		root.setFileTitle("/");
		root.setFilePath(feedsUrl() + ROOT_FOLDER);
		root.setParent(root);
		return root;
	}
	/**
	 * Appends with "&", so srcDownload must already carry a query string; "drawing" gets PNG
	 * export parameters and every other type gets PDF ones.
	 */
	static String getWritelyFilePath(String resouceType, String srcDownload)
	{

		if (resouceType.equals(GoogleDocs.TYPE_DRAWING)) {
			return srcDownload + DRAWING_EXPORT_FORMAT_STRING;
		}else{
			return srcDownload +NONEDRAWING_EXPORT_FORMAT_STRING;
		}
	}
}
