/*
 * Maps a feed link element and finds a link by its rel value.
 */
package com.vallenor.controllers.documents.googledocs;

import com.google.api.client.util.Key;

import java.util.List;

public class Link {
	@Key("@href")
	public String href;
	
	@Key("@type")
	public String type;
	
	@Key("@rel")
	public String rel;
	
	/**
	 * Returns the href of the first link whose rel matches, or null for a null list or no match.
	 */
	public static String find(List<Link> links, String rel){
		if( links != null){
		      for (Link link : links) {
		        if (rel.equals(link.rel)) {
		          return link.href;
		        }
		      }
		    }
		    return null;
		  }
}
