/*
 * Maps the Atom entry fields shared by list entries: title, etag, resource id, update time, quota
 * size and content.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.util.Key;

public class Entry {
	  @Key
	  public String title;
	  
	  @Key("@gd:etag")
	  public String etag;

	  @Key("gd:resourceId")
	  public String resouceID;

	  @Key
	  public String updated;
	  
	  /**
	   * Kept as text; the provider converts it with Long.parseLong.
	   */
	  @Key("gd:quotaBytesUsed")
	  public String size ;
	  
	  @Key("content")
	  public Content content;
}
