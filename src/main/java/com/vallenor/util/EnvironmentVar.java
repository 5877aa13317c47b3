/*
 * Process-wide constants and mutable static settings: grid sizes, data-sharing and prompt flags
 * with their key names, screen size, a phone id, analytics settings, and string codes for document
 * kind and page size.
 */
package com.vallenor.util;

public class EnvironmentVar {
	public static final int GRID_COLUMN_COUNTS_V = 3;
	public static final int GRID_COLUMN_COUNTS_H = 5;
	public static final int GRID_COLUMN_HOZIRONTALSPACING = 20;
	/**
	 * Read by GoogleAnalytics to gate tracking and dispatch; written without synchronization.
	 */
	public static boolean sharedData = false;
	public static boolean promptDone = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String SP_SHARED_DATA = "shared data";
	public static String SP_PROMPT_DONE = "prompt done";
	/**
	 * Null until it is assigned; trackEvent passes it to Util.md5.
	 */
	public static String phoneID = null;
	public static final String GOOGLE_ANALYTICS_ACCOUNT = "UA-00000000-0";
	/**
	 * Used both as the tracker sample rate and as the number of one-second sleeps between
	 * dispatches in GoogleAnalytics.run.
	 */
	public static final int TIME_SEND_DATA = 60;
	
	/**
	 * The codes come in groups of six, ordered 85_11, A4, 4_6, 5_7, DE, UNKNOWN. The groups follow
	 * the prefix order MS_WORD, MS_PPT, MS_EX, PDF, TEXT_FILE, HTML, IMAGE, UNKNOWN. The code is 6
	 * × group index + position (from 1): PDF is group 3, so PDF_A4 = 6×3+2 = 20, and
	 * UNKNOWN_UNKNOWN = 6×7+6 = 48.
	 */
	public static final String MS_WORD_85_11 = "1";
	public static final String MS_WORD_A4 = "2";
	public static final String MS_WORD_4_6 = "3";
	public static final String MS_WORD_5_7 = "4";
	public static final String MS_WORD_DE = "5";
	public static final String MS_WORD_UNKNOWN = "6";
	
	public static final String MS_PPT_85_11 = "7";
	public static final String MS_PPT_A4 = "8";
	public static final String MS_PPT_4_6 = "9";
	public static final String MS_PPT_5_7 = "10";
	public static final String MS_PPT_DE = "11";
	public static final String MS_PPT_UNKNOWN = "12";
	
	public static final String MS_EX_85_11 = "13";
	public static final String MS_EX_A4 = "14";
	public static final String MS_EX_4_6 = "15";
	public static final String MS_EX_5_7 = "16";
	public static final String MS_EX_DE = "17";
	public static final String MS_EX_UNKNOWN = "18";
	
	public static final String PDF_85_11 = "19";
	public static final String PDF_A4 = "20";
	public static final String PDF_4_6 = "21";
	public static final String PDF_5_7 = "22";
	public static final String PDF_DE = "23";
	public static final String PDF_UNKNOWN = "24";

	public static final String TEXT_FILE_85_11 = "25";
	public static final String TEXT_FILE_A4 = "26";
	public static final String TEXT_FILE_4_6 = "27";
	public static final String TEXT_FILE_5_7 = "28";
	public static final String TEXT_FILE_DE = "29";
	public static final String TEXT_FILE_UNKNOWN = "30";

	public static final String HTML_85_11 = "31";
	public static final String HTML_A4 = "32";
	public static final String HTML_4_6 = "33";
	public static final String HTML_5_7 = "34";
	public static final String HTML_DE = "35";
	public static final String HTML_UNKNOWN = "36";

	public static final String IMAGE_85_11 = "37";
	public static final String IMAGE_A4 = "38";
	public static final String IMAGE_4_6 = "39";
	public static final String IMAGE_5_7 = "40";
	public static final String IMAGE_DE = "41";
	public static final String IMAGE_UNKNOWN = "42";

	public static final String UNKNOWN_85_11 = "43";
	public static final String UNKNOWN_A4 = "44";
	public static final String UNKNOWN_4_6 = "45";
	public static final String UNKNOWN_5_7 = "46";
	public static final String UNKNOWN_DE = "47";
	public static final String UNKNOWN_UNKNOWN = "48";
}
