/*
 * Talks to the cloud print web service for one account token: it submits a print job as a
 * hand-built multipart POST and lists or deletes jobs and printers. It also reads a printer's
 * capabilities through simple authenticated GETs. Every GET goes through getUrl, and its reply
 * counts as accepted only if validate finds the success marker. Each outcome is wrapped in a
 * GCPResult whose resultType says which call made it (1 jobs, 2 delete job, 3 printers, 4 delete
 * printer, 5 capabilities). A static cancel flag, set from any thread, lets a running submit stop
 * its upload, and submit reports progress and cancel cleanup through the two observers, which must
 * be set before it runs.
 */
package com.vallenor.models.gcp;

import android.util.Log;

import com.vallenor.controllers.jobs.IDeleteBlockedJobObserver;
import com.vallenor.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCPService  {
    public static final int LOCALFlag = 100;

	/**
	 * Separates the multipart parts of the submit body; it must match the boundary named in the
	 * Content-Type header.
	 */
	private static final String boundary =  "CloudPrintFormBoundarybouNdArYfORh";
	private static final String lineEnd = "\r\n";

	/**
	 * Static, so one request cancels whichever instance is uploading; if no upload is running it
	 * stays set and stops the next submit at its first chunk.
	 */
	private static volatile Boolean cancelJob = false;
	private ISubmitProgress mProgressObserver;
    private IDeleteBlockedJobObserver mDeleteBlockedJobObserver;

    public void setSubmitProgressListener(ISubmitProgress observer) {
    	mProgressObserver = observer;
    }

    public void setDeleteBlockedJobObserver(IDeleteBlockedJobObserver observer) {
    	mDeleteBlockedJobObserver = observer;
    }

    /** The service base, read from the setting "cloudprint.url" each time a URL is built. */
    private static String cloudPrintUrl() {
        return System.getProperty("cloudprint.url", "https://www.google.com/cloudprint");
    }

    /**
     * Only raises the flag; submit and its finally block clear it once they act on it.
     */
    public static void setCancelJob(){
    	cancelJob = true;
    }

	/**
	 * Submit job
	 */
	public GCPResult submit(String token, String filePath, String fileMinType, String printerID, String printerSettings,
			String title, String fileMarType, String fileSubmitDate, String printerName) throws FileNotFoundException {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		// Each call reads the base URL again, so a changed setting takes effect on the next
		// submit.
		String strUrl = cloudPrintUrl() + "/submit";
		GCPResult result = null;
		boolean isHttpUpload = false;

		URL url;
		try {
			// URL encoding job title for any spaces that it may contain
			String titleTemp = URLEncoder.encode(title, "UTF-8");

			url = new URL(strUrl);

			conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are 600 000 ms, ten minutes, to allow for long uploads.
			conn.setConnectTimeout(600000);
			conn.setReadTimeout(600000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Chunked mode streams the body without a known length, so a file is never buffered
			// whole in memory.
			conn.setChunkedStreamingMode(4096);
			conn.setRequestProperty("Authorization", "GoogleLogin auth=" + token);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
					+ boundary);
			conn.setRequestProperty("X-CloudPrint-Proxy", "api-prober");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());

			// Each field is a part of boundary line, header, blank line and value. writeBytes
			// keeps only the low byte of each char, which is why the title is URL-encoded to ASCII
			// first.
			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"printerid\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(printerID + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"title\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(titleTemp + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"content\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(filePath + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"contentType\""
					+ lineEnd + lineEnd);
			dos.writeBytes(fileMinType + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
            // The tag parts go out in a fixed order (marker, file path, title, major type, minor
            // type, submit date, printer name); listJobs reads the tags back by these positions.
            dos.writeBytes("KodakMobileTag" + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(filePath + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(titleTemp + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(fileMarType + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(fileMinType + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(fileSubmitDate + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"tag\"" + lineEnd
					+ lineEnd);
			dos.writeBytes(printerName + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"capabilities\""
					+ lineEnd + lineEnd);
			dos.writeBytes(printerSettings + lineEnd);

			dos.writeBytes("--" + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"content\"; filename=\""
					+ filePath + "\"" + lineEnd);
			dos.writeBytes("Content-Type: " + fileMinType + lineEnd + lineEnd);

			// A path holding "//" with the type text/html is fetched as a URL and its body is
			// streamed as the file content; anything else is read as a local file.
			if (filePath.contains("//") && fileMinType.equals("text/html")) {
				URL UrlUpload = new URL(filePath);
				URLConnection uc = UrlUpload.openConnection();
				is = uc.getInputStream();

				isHttpUpload = true;
				// getContentLength gives -1 when the server sends no length, and then no progress
				// is reported.
				int totalLength = uc.getContentLength();
				int currentLength = 0;
				byte[] buffer = new byte[4096];
				int len;
				int progress = 0;
				while ((len = is.read(buffer)) != -1) { // read() returns -1, if end of stream
					dos.write(buffer, 0, len);
					currentLength = currentLength + len;
					// The long cast keeps currentLength * 100 from overflowing int: 30 000 000
					// bytes times 100 is 3 000 000 000, above the int limit. With 2048 of 8192
					// bytes sent, progress is 204800 / 8192 = 25.
					progress = (int) ((long) currentLength * 100 / totalLength);

					// The flag is checked after each 4096-byte chunk, so a cancel lands within one
					// chunk. Clearing it before returning null keeps the finally block from also
					// running the delete observer.
					if (!cancelJob) {
						dos.flush();
						if (totalLength != -1) {
							mProgressObserver.setProgress(progress);
						}
					} else {
						Log.i("Submit", "Progress: " + progress + "%. cancel");
						cancelJob = false;
						return null;
					}
				}
			} else {
				isHttpUpload = false;
				File file = new File(filePath);
				FileInputStream fis = new FileInputStream(file);

				int totalLength = (int)file.length();
				int currentLength = 0;
				int len;
				int progress = 0;
				byte[] buffer = new byte[4096];
				while ((len = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, len);
					currentLength = currentLength + len;
					progress = (int) ((long) currentLength * 100 / totalLength);

					if (!cancelJob) {
    					dos.flush();
    		            mProgressObserver.setProgress(progress);
    	            } else {
    	            	Log.i("Submit", "Progress: " + progress + "%. cancel");
    	            	cancelJob = false;
    	            	fis.close();
                        return null;
                    }
				}
				try {
					fis.close();
				} catch (Exception e) {
				}
			}

            if (isHttpUpload) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

			dos.flush();

			// The closing boundary has two trailing dashes and ends the multipart body; the
			// leading line break ends the file part.
			dos.writeBytes(lineEnd + "--" + boundary + "--" + lineEnd);
			dos.flush();

			// size counts the bytes written through the DataOutputStream, meaning the whole
			// request body.
			Log.i("Output", "Request body size: " + dos.size());

			// getResponseCode makes the request complete, and the status is only logged. Non-2xx
			// replies usually make getInputStream throw, and that lands in the catch and gives
			// null.
			int statusCode = conn.getResponseCode();
			Log.i("Output", "Status code : " + statusCode);

			is = conn.getInputStream();

			BufferedReader in = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line;
			while((line = in.readLine()) != null)
				sb.append(line);

			String strResult = sb.toString();
			Log.i("Output", "Response string: " + strResult);
			// A reply without the success marker returns null, the same as a network failure.
			if (!validate(strResult)) {
                return null;
            }

			JSONObject json = new JSONObject(strResult);
			JSONObject job = (JSONObject)json.get("job");
			String jobStatus = job.getString("status");
			result = new GCPResult();
			result.bSuccess = true;
			// The request went through, but the service can still put the job in ERROR; that gives
			// a non-null result with bSuccess false.
			if (jobStatus.equals("ERROR")) {
				result.bSuccess = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Only a missing file is passed on to the caller, as a new exception with no message;
			// every other failure becomes null.
			if (e instanceof FileNotFoundException) {
				throw new FileNotFoundException();
			}
			return null;
		} finally {
			// Runs only if a cancel came in after the upload loops, for example while waiting for
			// the reply. The flag is cleared, the observer deletes the job by its raw title, and
			// result is returned. A return in finally replaces whatever the try returned or threw.
			if (cancelJob) {
	            Log.i("Submit", "submit mDeleteBlockedJobObserver");
	            cancelJob = false;
	            mDeleteBlockedJobObserver.delete(title);
	            return result;
	        }

			try {
				if (is != null) is.close();
				if (dos != null) dos.close();
				if (conn != null) conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return result;
	}

	/**
	 * List Jobs
	 */
	public GCPResult listJobs(String token) {
		GCPResult result = null;
		String strUrl = cloudPrintUrl() + "/jobs";
		ArrayList<Object> lists = new ArrayList<Object>();
		// A null reply means the GET itself failed, and the method then returns null; a reply
		// without the marker gives a failed result with an empty list.
		String strResponse = getUrl(strUrl, token);

		if (strResponse != null) {
			if (validate(strResponse)) {
				result = new GCPResult();
				result.resultType = 1;
				result.bSuccess = true;
				JSONObject json;
				try {
					json = new JSONObject(strResponse);
					// Parsing jobs array
					JSONArray jobs = json.getJSONArray("jobs");
					for (int i = 0; i < jobs.length(); i++) {
						JSONObject obj = (JSONObject) jobs.opt(i);
						GCPJob job = new GCPJob();

						job.setJobID(obj.getString("id"));
						job.setJobStatus(obj.getString("status"));
						job.setJobTitle(obj.getString("title"));
						job.setJobType(obj.getString("contentType"));
						job.setPrinterID(obj.getString("printerid"));

						JSONArray tags = obj.getJSONArray("tags");
						// Tags are read by position only if the first tag holds the marker, there
						// are at least eight entries, and entry 5, the submit date, has no colon.
						// Other jobs keep only their title, with empty strings elsewhere.
						if (tags.opt(0) != null && (tags.opt(0).toString().indexOf("KodakMobileTag") != -1)
                                && tags.length() > 7 && !tags.opt(5).toString().contains(":")) {
							job.setJobFilePath(tags.opt(1).toString());
							job.setJobDisplanName(tags.opt(2).toString());
							job.setJobClassify(tags.opt(3).toString());
							// Entry 3 may hold both types as "major;minor". Then the part after
							// the first semicolon is the file type, so "image;image/jpeg" gives
							// "image/jpeg"; otherwise entry 4 is used.
							if (tags.opt(3).toString().indexOf(";") != -1) {
								job.setJobFileType(tags.opt(3).toString().substring(tags.opt(3).toString().indexOf(";") + 1));
							} else {
								job.setJobFileType(tags.opt(4).toString());
							}
							job.setJobTime(tags.opt(5).toString());
							job.setPrinterName(tags.opt(6).toString());
						} else {
                            Log.i("Output", "Not a KodakMobile Job. JobTitle: " + obj.getString("title"));
							job.setJobFilePath("");
							job.setJobDisplanName(obj.getString("title"));
							job.setJobClassify("");
							job.setJobFileType("");
							job.setJobTime("");
							job.setPrinterName("");
						}

						lists.add(job);
					}
					result.setLists(lists);
				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
			} else {
				result = new GCPResult();
				result.resultType = 1;
				result.bSuccess = false;
				result.setLists(lists);
			}
		}

		return result;
	}

	/**
	 * Delete job
	 */
	public GCPResult deleteJob(String token, String jobID) {
		GCPResult result = null;
		// The job id goes into the query string as given.
		String strUrl = cloudPrintUrl() + "/deletejob?jobid="
				+ jobID;
		String strResponse = getUrl(strUrl, token);
		if (strResponse != null) {
			if (validate(strResponse)) {
				result = new GCPResult();
				result.resultType = 2;
				result.bSuccess = true;
			} else {
				result = new GCPResult();
				result.resultType = 2;
				result.bSuccess = false;
			}
		}

		return result;
	}

	/**
	 * List Printers
	 */
	public GCPResult listPrinters(String token) {
		GCPResult result = null;
		String strUrl = cloudPrintUrl() + "/search";
		ArrayList<Object> lists = new ArrayList<Object>();
		String strResponse = getUrl(strUrl, token);

		if (strResponse != null) {
			if (validate(strResponse)) {
				result = new GCPResult();
				result.resultType = 3;
				result.bSuccess = true;

				try {
					// prtIDs joins every printer id with semicolons, so ids A, B, C give "A;B;C".
					// queryKey is the first id followed by a fixed literal, and the registry
					// lookup hashes it.
					String prtIDs = null, queryKey = null;
					// parsing json
					JSONObject json = new JSONObject(strResponse);
					JSONArray printers = json.getJSONArray("printers");
					for (int i = 0; i < printers.length(); i++) {
						JSONObject obj = (JSONObject) printers.opt(i);
						GCPPrinter printer = new GCPPrinter();

						printer.setPrinterID(obj.getString("id"));
						printer.setPrinterName(obj.getString("name"));
						printer.setPrinterDesc(obj.getString("description"));
						lists.add(printer);
						Log.i("Output", obj.getString("name"));
						// The first printer starts both strings, and later printers only add to
						// prtIDs.
						if (i == 0) {
							queryKey = obj.getString("id") + "Kodak Email Print Service";
							prtIDs = obj.getString("id");
						} else {
							prtIDs = prtIDs + ";" + obj.getString("id");
						}
					}

                    ArrayList<String> kodakPrinters = getKodakPrinters(prtIDs, queryKey);
					// If the registry lookup fails, every printer is kept, unfiltered.
					if (kodakPrinters == null) {
						result.setLists(lists);
					} else {
						// Printers whose id the registry did not return as registered are gathered
						// first and removed after the loop, so the list is not changed while it is
						// being indexed.
						ArrayList<Object> delete = new ArrayList<Object>();
						for (int i = 0; i < lists.size(); i++) {
							if (!kodakPrinters.contains(((GCPPrinter) lists.get(i)).getPrinterID())) {
                                delete.add(lists.get(i));
							}
                        }
                        lists.removeAll(delete);
                        result.setLists(lists);
                    }
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			} else {
				result = new GCPResult();
				result.resultType = 3;
				result.bSuccess = false;
				result.setLists(lists);
			}
		}

		return result;
	}

	/**
	 * Delete Printer
	 */
	public GCPResult deletePrinter(String token, String printerID) {
		GCPResult result = null;
		String strUrl = cloudPrintUrl() + "/delete?printerid="
				+ printerID;
		String strResponse = getUrl(strUrl, token);

		if (strResponse != null) {
			if (validate(strResponse)) {
				result = new GCPResult();
				result.resultType = 4;
				result.bSuccess = true;
			} else {
				result = new GCPResult();
				result.resultType = 4;
				result.bSuccess = false;
			}
		}

		return result;
	}

	public GCPResult printerCapabilities(String token, String printerID) {
		GCPResult result = null;
		String strUrl = cloudPrintUrl() + "/printer?printerid=" + printerID;
		String strResponse = getUrl(strUrl, token);

		if (strResponse != null) {
			if (validate(strResponse)) {
				result = new GCPResult();
				result.resultType = 5;
				result.bSuccess = true;

				JSONObject json;
				try {
					json = new JSONObject(strResponse);
					// Parsing printers array
					JSONArray printers = json.getJSONArray("printers");
					for (int i = 0; i < printers.length(); i++) {
						JSONObject obj = (JSONObject) printers.opt(i);
						String cap = obj.getString("capabilities");
						// Each printer's capabilities are wrapped as {"capabilities": ...} so they
						// parse as a JSON object. Each pass replaces the one before, so the last
						// printer in the reply decides the capabilities.
						String capabilities = "{\"capabilities\":" + cap + "}";

						JSONObject json_cap = new JSONObject(capabilities);
						result.setCapabilities(json_cap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
			} else {
				result = new GCPResult();
				result.resultType = 5;
				result.bSuccess = false;
			}
		}

		return result;
	}

	/** get url */
	private String getUrl(String strUrl, String token) {
		GetMethod httpGet = null;
		try {
			// A new client is built on every call, with 60 000 ms for each of the first two
			// arguments.
			HttpClient httpclient = Util.getHttpClient(60 * 1000, 60 * 1000, 3);
			httpGet = new GetMethod(strUrl);
			String strResponse = null;
			int statusCode;

			httpGet.addRequestHeader("Authorization", "GoogleLogin auth=" + token);
			// The status code is only logged: the body is returned whatever the status, and null
			// comes back only when an exception is thrown.
			statusCode = httpclient.executeMethod(httpGet);
			Log.i("Output", "Status Code is---" + statusCode);

			strResponse = httpGet.getResponseBodyAsString();
			Log.i("Output", "--Response Body--" + strResponse);

 			return strResponse;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (httpGet != null) {
				// Releasing in finally hands the connection back even when reading the body
				// throws.
				httpGet.releaseConnection();
			}
		}
 	}

	/** validate */
	private boolean validate(String response) {
		// This is a plain text search for "success": true with exactly one space after the colon,
		// so a reply formatted another way counts as a failure even if it succeeded.
		return response.indexOf("\"success\": true") != -1;
	}

	/** get kodakPrinters */
	private ArrayList<String> getKodakPrinters(String prtIDs, String queryKey) {
        // The registry address comes from the "registry.url" setting and has a default.
        String strUrl = System.getProperty("registry.url", "http://www.print-registry.example/isregistered");
        HttpClient httpclient = Util.getHttpClient(120*1000,120*1000, 5);
        PostMethod httppost = new PostMethod(strUrl);

        try
        {
            ArrayList<String> kodakPrinters = new ArrayList<String>();
            // The registry gets the MD5 of queryKey, not its raw text, together with the id list
            // as form fields.
            queryKey  = Util.md5(queryKey);
            NameValuePair[] data = {
            		new NameValuePair("printerIds", prtIDs),
            		new NameValuePair("queryKey", queryKey)
            	};
            httppost.setRequestBody(data);

            int statusCode = httpclient.executeMethod(httppost);
            Log.i("Output", "Status Code is---" + statusCode);
            String strResponse = httppost.getResponseBodyAsString();
            Log.i("Output", "ResponseString is---" + strResponse);

            if (validate(strResponse)) {
                JSONObject json = new JSONObject(strResponse);
                JSONArray results = json.getJSONArray("results");

                for (int i = 0; i < results.length(); i++){
                    JSONObject obj = (JSONObject)results.opt(i);
                    // each result is one printer's registration record
                    if (obj.getString("isregistered").equals("true"))
                    {
                        String printerID = obj.getString("printerid");
                        kodakPrinters.add(printerID);
                    }
                    Log.i("Output", obj.getString("printerid"));
                }

                Log.i("Output", "kodakPrinters size: " + kodakPrinters.size() );

                // An empty list means the registry answered but registered none, so the caller
                // removes every printer; null, for a failure, keeps them all.
                return kodakPrinters;
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            httppost.releaseConnection();
        }
        return null;
	}

}
