/*
 * Maps an entry's content element to its source URL and MIME type attributes.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.util.Key;

public class Content {
	  @Key("@src")
	  public String src;

	  @Key("@type")
	  public String type;
	}
