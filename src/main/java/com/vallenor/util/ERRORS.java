/*
 * Integer error codes, with 0 meaning no error. The values 0 through 11 are each used once. The
 * grouping comments do not follow numeric order: 9 and 10 sit under "no error".
 */
package com.vallenor.util;

public class ERRORS {
	//no error
	public static final int MSG_ERROR_NO_ERROR = 0;
	public static final int MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO = 10;
	public static final int MSG_ERROR_NO_USABLE_NETWORK = 9;
	//device error
	public static final int MSG_ERROR_NO_SDCARD = 1;
	public static final int MSG_ERROR_USB_CONNECTED = 2;
	
	//gcp related
	public static final int MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS = 3;
	public static final int MSG_NETWORK_ERROR_DURING_GETTTING_PRINT_JOBs = 4;
	public static final int MSG_NETWORK_ERROR_DURING_GETTING_FILES = 5;
	
	public static final int MSG_NETWORK_ERROR_DURING_SUBMINTTING_PRINT_JOB = 6;
	public static final int MSG_FILE_NOT_FOUND_ERROR_DURING_SUMITTING_PRINT_JOB = 7;
	public static final int MSG_NETWORK_ERROR_DURING_AUTHORIZING = 8;
	public static final int MSG_ERROR_UNKOWN_ERROR = 11;
	
}
