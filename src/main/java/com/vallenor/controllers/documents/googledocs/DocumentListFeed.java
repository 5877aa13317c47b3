/*
 * Maps one page of a document list feed; its entry elements fill docs, which starts as an empty
 * list.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Docs List API feed definition.
 * 
 */
public class DocumentListFeed extends Feed {

	  @Key("entry")
	  public List<DocumentListEntry> docs = new ArrayList<DocumentListEntry>();
	  
}
