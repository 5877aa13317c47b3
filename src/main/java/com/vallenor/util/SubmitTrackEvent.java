/*
 * Reports one analytics event per call by classifying a job by document format and paper size,
 * then passing the matching EnvironmentVar code to GoogleAnalytics.trackEvent with a value of 1.
 * The constructor captures the file title, the analytics object and the print-size string.
 * PrintTrackEvent derives the format from the text after the title's last dot and the size from
 * substrings of printSize. ENAndWebTrackEvent ignores the format and uses only the HTML codes.
 * Both methods read the same three fields, and in every branch a call ends in exactly one
 * trackEvent call.
 */
package com.vallenor.util;

public class SubmitTrackEvent {
	/**
	 * Compared only by its suffix after the last '.', case-insensitively; a title with no dot is
	 * compared whole, so a title of just "pdf" counts as a PDF.
	 */
	String fileTitle;
	/**
	 * Receives every event; each call passes the action string through unchanged as the event's
	 * first argument.
	 */
	GoogleAnalytics googleAnalytics;
	/**
	 * Matched with case-sensitive contains, so a lower-case "a4" falls through to the unknown-size
	 * code.
	 */
	String printSize;
	/**
	 * Serves as both the log tag and the prefix of each log message with no separator, e.g. title
	 * "a.pdf" and size "A4" log "GoogleAnalyticsa.pdfA4".
	 */
	private final String GOOGLEANALYTICS = "GoogleAnalytics";
	
	/**
	 * Stores the references without null checks; a null fileTitle or printSize surfaces later as a
	 * NullPointerException in whichever tracking method runs first.
	 */
	public SubmitTrackEvent(String fileTitle, GoogleAnalytics googleAnalytics,
			String printSize) {
		this.fileTitle = fileTitle;
		this.googleAnalytics = googleAnalytics;
		this.printSize = printSize;
	}

	// print
	public void PrintTrackEvent(String action) {
		// Format checks run top to bottom and the first match wins; the extension is re-extracted
		// and lowercased for each comparison, e.g. "Report.DOCX" yields "docx" and takes this
		// branch, while "archive.tar.gz" yields "gz" and reaches the final else.
		if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1).toLowerCase()
				.equals("doc")
				|| fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
						.toLowerCase().equals("docx")) {
			//doc start  1~6
			if (printSize.contains("8.5X11")) {
				// track doc 8.5X11
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// Size checks run in a fixed order, 8.5X11, A4, 4X6, 5X7, AUTO, so a size string
				// containing more than one token, such as "A4 AUTO", is counted as the earlier one
				// (A4 here); reordering changes which code such strings receive.
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_WORD_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track doc A4
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_WORD_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track doc 4X6
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_WORD_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track doc 5X7
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_WORD_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track doc AUTO
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_WORD_DE, 1);
			} else {
				// track doc other size
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// Any size string containing none of the five tokens, including an empty one, is
				// counted under the unknown-size code for Word files.
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_WORD_UNKNOWN, 1);
			}//doc end
		} else if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
				.toLowerCase().equals("ppt")
				|| fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
						.toLowerCase().equals("pptx")) {
			//ppt start 7~12
			if (printSize.contains("8.5X11")) {
				// track ppt 8.5X11
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// Same size cascade as the Word branch, mapped to the presentation codes; ppt and
				// pptx share one set of codes.
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_PPT_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track ppt A4
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_PPT_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track ppt 4X6
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_PPT_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track ppt 5X7
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_PPT_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track ppt AUTO
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_PPT_DE, 1);
			} else {
				// track ppt other size
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_PPT_UNKNOWN, 1);
			}//ppt end
		} else if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
				.toLowerCase().equals("xls")
				|| fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
						.toLowerCase().equals("xlsx")) {
			//xls start : 13~18
			if (printSize.contains("8.5X11")) {
				// track xls 8.5X11
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// xls and xlsx share the spreadsheet codes, with the same cascade order as the
				// other branches.
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_EX_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track xls A4
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_EX_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track xls 4X6
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_EX_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track xls 5X7
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_EX_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track xls AUTO
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_EX_DE, 1);
			} else {
				// track xls other size
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.MS_EX_UNKNOWN, 1);
			}//xls end
		} else if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
				.toLowerCase().equals("pdf")) {
			//pdf start : 19~24
			if (printSize.contains("8.5X11")) {
				// track pdf 8.5X11
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// Only the single extension pdf selects this branch, unlike the Word, presentation
				// and spreadsheet branches, which each accept two.
				googleAnalytics.trackEvent(action, EnvironmentVar.PDF_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track pdf A4
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.PDF_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track pdf 4X6
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.PDF_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track pdf 5X7
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.PDF_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track pdf AUTO
				googleAnalytics.trackEvent(action, EnvironmentVar.PDF_DE, 1);
			} else {
				// track pdf other size
				googleAnalytics.trackEvent(action, EnvironmentVar.PDF_UNKNOWN, 1);
			}//pdf end
		} else if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
				.toLowerCase().equals("txt")) {
			//txt start : 25~30
			if (printSize.contains("8.5X11")) {
				// track txt 8.5X11
				googleAnalytics.trackEvent(action, EnvironmentVar.TEXT_FILE_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track txt A4
				googleAnalytics.trackEvent(action, EnvironmentVar.TEXT_FILE_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track txt 4X6
				googleAnalytics.trackEvent(action, EnvironmentVar.TEXT_FILE_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track txt 5X7
				googleAnalytics.trackEvent(action, EnvironmentVar.TEXT_FILE_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track txt AUTO
				googleAnalytics.trackEvent(action, EnvironmentVar.TEXT_FILE_DE, 1);
			} else {
				// track txt other size
				googleAnalytics.trackEvent(action, EnvironmentVar.TEXT_FILE_UNKNOWN, 1);
			} //txt end
		} else if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
				.toLowerCase().equals("htm")
				|| fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
						.toLowerCase().equals("html")) {
			// htm start : 31~36
			if (printSize.contains("8.5X11")) {
				// track htm 8.5X11
				googleAnalytics.trackEvent(action, EnvironmentVar.HTML_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track htm A4
				googleAnalytics.trackEvent(action, EnvironmentVar.HTML_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track htm 4X6
				googleAnalytics.trackEvent(action, EnvironmentVar.HTML_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track htm 5X7
				googleAnalytics.trackEvent(action, EnvironmentVar.HTML_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track htm AUTO
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle + printSize);
				// AUTO is checked after the four fixed sizes, so only a size string with none of
				// the earlier tokens reaches the HTML_DE code.
				googleAnalytics.trackEvent(action, EnvironmentVar.HTML_DE, 1);
			} else {
				// track htm other size
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle + printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.HTML_UNKNOWN, 1);
			}// html end
		} else if (fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
				.toLowerCase().equals("jpeg")
				|| fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
						.toLowerCase().equals("jpg")
				|| fileTitle.substring(fileTitle.lastIndexOf('.') + 1)
						.toLowerCase().equals("png")) {
			// picture start : 37~42
			if (printSize.contains("8.5X11")) {
				// track jpg 8.5X11
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// jpeg, jpg and png share the image codes, so the event does not distinguish the
				// three image formats.
				googleAnalytics.trackEvent(action, EnvironmentVar.IMAGE_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track jpg A4
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.IMAGE_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track jpeg 4X6
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.IMAGE_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track jpeg 5X7
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.IMAGE_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track jpeg AUTO
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.IMAGE_DE, 1);
			} else {
				// track jpeg other size
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.IMAGE_UNKNOWN, 1);
			}//picture end
		} else {
			// other start : 43~48
			if (printSize.contains("8.5X11")) {
				// track other 8.5X11
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// Reached for every extension not listed above, including titles without a dot
				// whose whole text matches none of them, e.g. "notes" or "photo.gif".
				googleAnalytics.trackEvent(action, EnvironmentVar.UNKNOWN_85_11, 1);
			} else if (printSize.contains("A4")) {
				// track other A4
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.UNKNOWN_A4, 1);
			} else if (printSize.contains("4X6")) {
				// track other 4X6
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.UNKNOWN_4_6, 1);
			} else if (printSize.contains("5X7")) {
				// track other 5X7
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.UNKNOWN_5_7, 1);
			} else if (printSize.contains("AUTO")) {
				// track other AUTO
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				googleAnalytics.trackEvent(action, EnvironmentVar.UNKNOWN_DE, 1);
			} else {
				// track other other size
				DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
						+ printSize);
				// The only combination that gets UNKNOWN_UNKNOWN: neither the format nor the size
				// matched.
				googleAnalytics.trackEvent(action, EnvironmentVar.UNKNOWN_UNKNOWN, 1);
			}//other end
		}
	}

	// Email and Web Submit
	public void ENAndWebTrackEvent(String action)
	{
		// Unlike PrintTrackEvent, the file extension is never inspected. Every email or web
		// submission is filed under the HTML codes, chosen only by the same ordered size tokens.
		if (printSize.contains("8.5X11")) {
			// track 8.5X11
			DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
					+ printSize);
			// fileTitle appears here only in the log message, so a PDF and an image submitted at
			// 8.5X11 produce the same event code.
			googleAnalytics.trackEvent(action, EnvironmentVar.HTML_85_11, 1);
		} else if (printSize.contains("A4")) {
			// track A4
			DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
					+ printSize);
			googleAnalytics.trackEvent(action, EnvironmentVar.HTML_A4, 1);
		} else if (printSize.contains("4X6")) {
			// track 4X6
			DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
					+ printSize);
			googleAnalytics.trackEvent(action, EnvironmentVar.HTML_4_6, 1);
		} else if (printSize.contains("5X7")) {
			// track 5X7
			DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
					+ printSize);
			googleAnalytics.trackEvent(action, EnvironmentVar.HTML_5_7, 1);
		} else if (printSize.contains("AUTO")) {
			// track AUTO
			DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
					+ printSize);
			googleAnalytics.trackEvent(action, EnvironmentVar.HTML_DE, 1);
		} else {
			// track other size
			DPLog.i(GOOGLEANALYTICS, GOOGLEANALYTICS + fileTitle
					+ printSize);
			// Fallback when no size token is present; it is the same HTML_UNKNOWN code that
			// PrintTrackEvent uses for html files of unrecognised size.
			googleAnalytics.trackEvent(action, EnvironmentVar.HTML_UNKNOWN, 1);
		}// end
	}
}
