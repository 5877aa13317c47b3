package com.vallenor.stubs;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the Google Docs list feeds and exports, served from a folder: a subfolder is a
 * folder entry; a file named NAME.KIND, KIND one of document, spreadsheet, presentation, pdf,
 * drawing or form, is an entry of that kind titled NAME; any other file is a "file" entry with
 * its mime type. A feed page holds PAGE entries and links the next one.
 */
class DocsStandIn {
	static final int PAGE = 3;
	private static final List<String> KINDS = Arrays.asList("document", "spreadsheet", "presentation", "pdf", "drawing",
			"form");

	File docs;

	/** A folder's feed: path is the folder id ("root" or a path below the docs folder, '~' for '/'). */
	String feed(String base, String folderId, Map<String, String> query) throws Exception {
		File folder = folderId.equals("root") ? docs : new File(docs, folderId.replace('~', '/'));
		File[] children = folder.listFiles();
		Arrays.sort(children);
		int start = query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gd=\"http://schemas.google.com/g/2005\">");
		if (start + PAGE < children.length) {
			xml.append("<link rel=\"next\" href=\"").append(base).append("/feeds/default/private/full/")
					.append("folder%3A").append(folderId).append("/contents/?start=")
					.append(start + PAGE).append("\"/>");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (File child : Arrays.asList(children).subList(start, Math.min(children.length, start + PAGE))) {
			String id = docs.toPath().relativize(child.toPath()).toString().replace('/', '~');
			String name = child.getName();
			int dot = name.lastIndexOf('.');
			String kind = child.isDirectory() ? "folder" : dot > 0 && KINDS.contains(name.substring(dot + 1))
					? name.substring(dot + 1) : "file";
			String title = kind.equals("folder") || kind.equals("file") ? name : name.substring(0, dot);
			String type = kind.equals("file") ? URLConnection.guessContentTypeFromName(name) : "text/html";
			xml.append("<entry gd:etag=\"&quot;").append(child.lastModified()).append("&quot;\"><title>")
					.append(escape(title)).append("</title><gd:resourceId>").append(kind).append(':').append(id)
					.append("</gd:resourceId><updated>").append(format.format(new Date(child.lastModified())))
					.append("</updated><gd:quotaBytesUsed>").append(child.isDirectory() ? 0 : child.length())
					.append("</gd:quotaBytesUsed><content type=\"").append(type).append("\" src=\"").append(base)
					.append("/feeds/download/Export?id=").append(escape(id)).append("\"/></entry>");
		}
		return xml.append("</feed>").toString();
	}

	/** An export: the stored file's bytes. */
	byte[] export(Map<String, String> query) throws Exception {
		return Files.readAllBytes(new File(docs, query.get("id").replace('~', '/')).toPath());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
