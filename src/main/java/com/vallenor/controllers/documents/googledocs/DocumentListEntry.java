package com.vallenor.controllers.documents.googledocs;

/**
 * Google Docs List API entry definition.
 * 
 * 
 */
public class DocumentListEntry extends Entry {
	
}
