/*
 * Maps a file path's suffix to a MIME type string, covering the same extensions that
 * LocalDocsAcceptTypes accepts.
 */
package com.vallenor.controllers.documents.local;

public class TypeToMineType {
	public static final String FOLDER = "folder";
	 /**
	  * Lists the MIME strings that getMineType can return; the image/jpeg entry appears twice
	  * because two suffixes map to it.
	  */
	 public final static String[] ACCEPT_MIME_TYPE = {
         "application/pdf",              
         "image/jpeg", 
         "image/jpeg",
         "image/png",
         "application/msword",           
         "application/vnd.ms-excel",
         "text/html",
         "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
         "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
         "application/vnd.openxmlformats-officedocument.presentationml.presentation",
         "application/vnd.ms-powerpoint",
         "text/plain"
       };
	
	
	/**
	 * Returns null when the suffix is unmapped. For example, "/sdcard/a/Report.DOCX" takes its
	 * text after the last dot, "DOCX", lowercases it to "docx", and yields the wordprocessingml
	 * type. A path with no dot is matched whole and so returns null. A null src throws on
	 * substring; the exception is caught, printed, and null is returned.
	 */
	public static String  getMineType(String src) {
		String type = null;
		String fileSuffix = null;
		
		  // document of: pdf  doc  docx  xls  xlsx ppt pptx  htm  html  txt
        // photo: jpg  jpeg  png
		  try {
			    fileSuffix = src.substring(src.lastIndexOf('.')+1);
	            // Lowercasing makes matching case-insensitive, in line with the accept filter's
	            // equalsIgnoreCase.
	            fileSuffix = fileSuffix.toLowerCase();
	            if (fileSuffix.equals("pdf")) {
	                 type = "application/pdf";
	            }else if (fileSuffix.equals("jpeg")) {
	                type = "image/jpeg";
	            } else if (fileSuffix.equals("jpg")) {
	                type = "image/jpeg";
	            } else if (fileSuffix.equals("png")) {
	                type = "image/png";
	            } else if (fileSuffix.equals("doc")) {
	                type = "application/msword";
	            } else if (fileSuffix.equals("docx")) {
	                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";   
	            } else if (fileSuffix.equals("xls")) {
	                type = "application/vnd.ms-excel";
	            } else if (fileSuffix.equals("xlsx")) {
	                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	            } else if (fileSuffix.equals("ppt")) {
	                type = "application/vnd.ms-powerpoint";
	            } else if (fileSuffix.equals("pptx")) {
	                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	            } else if (fileSuffix.equals("htm")) {
	                type = "text/html";
	            } else if (fileSuffix.equals("html")) {
	                type = "text/html";
	            } else if (fileSuffix.equals("txt")) {
	                type = "text/plain";
	            }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		return type;
	}
}
