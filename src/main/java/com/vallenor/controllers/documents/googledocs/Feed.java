package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The parts of an Atom feed that every feed shares: its links, among them the "next" page.
 */
public class Feed {
	@Key("link")
	public List<Link> links;
}
