/*
 * Static helpers for building a commons-httpclient client with timeouts and a retry policy,
 * testing for an active network, producing small thumbnails for an image path, mapping a path
 * ending to a MIME type, choosing an account from two account managers and hashing a string to MD5
 * hex. getThumbnail tries the embedded EXIF thumbnail first, then the MediaStore micro thumbnail
 * through getDBThumb, and finally a downsampled decode of the file. showDialog is the only member
 * with shared state: it writes its pick to the static utilAccount.
 */
package com.vallenor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.provider.MediaStore;

import com.vallenor.controllers.account.IAccountManager;

import java.security.MessageDigest;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class Util {
	/**
	 * Written only by showDialog, which sets it to the chosen account or to null; readers see
	 * whatever the last showDialog call left.
	 */
	public static String utilAccount;

	/**
	 * initial the httpClient with parameter
	 * 
	 * @param newConnectTimeoutInMilliseconds
	 * @param newResponseTimeOutInMilliseconds
	 * @param retry
	 * @return
	 */
	public static HttpClient getHttpClient(
			int newConnectTimeoutInMilliseconds,
			int newResponseTimeOutInMilliseconds, int retry) {
		HttpClient httpClient = new HttpClient();

		HttpConnectionParams connectionParams = getConnectionParams(
				newConnectTimeoutInMilliseconds,
				newResponseTimeOutInMilliseconds);

		// Timeouts are set as defaults of the client's connection manager, so they apply to the
		// connections it creates; in commons-httpclient a timeout of zero means wait indefinitely.
		httpClient.getHttpConnectionManager().getParams()
				.setDefaults(connectionParams);

		// Passing false means a request that was already fully sent is not retried; only failures
		// before sending count against retry.
		HttpClientParams clientParams = getClientParams(retry, false);

		httpClient.setParams(clientParams);

		return httpClient;
	}

	/**
	 * Returns the number of times the method should be retried
	 * 
	 * @param retry
	 * @param requestSentRetryEnabled
	 * @return
	 */
	public static HttpClientParams getClientParams(int retry,
			boolean requestSentRetryEnabled) {
		HttpClientParams clientParams = new HttpClientParams();
		clientParams.setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(retry,
						requestSentRetryEnabled));
		return clientParams;
	}

	/**
	 * set connection parameter
	 * 
	 * @param newConnectTimeoutInMilliseconds
	 * @param newResponseTimeOutInMilliseconds
	 * @return
	 */
	public static HttpConnectionParams getConnectionParams(
			int newConnectTimeoutInMilliseconds,
			int newResponseTimeOutInMilliseconds) {
		HttpConnectionParams connectionParams = new HttpConnectionParams();
		connectionParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				newConnectTimeoutInMilliseconds);
		connectionParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				newResponseTimeOutInMilliseconds);
		return connectionParams;
	}

	/**
	 * check network
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		// check network
		boolean hasNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null and the method returns false; otherwise the result
		// is that network's isAvailable flag.
		if (cm.getActiveNetworkInfo() != null) {
			hasNetwork = cm.getActiveNetworkInfo().isAvailable();
		}
		return hasNetwork;
	}

	/**
	 * load local thumbnail bitmap file with query
	 * 
	 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI
	 * ContentResolver.query(filePath)
	 * */
	public static Bitmap getDBThumb(ContentResolver cr, String imageURL)
	{
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		String selection = MediaStore.Images.Media.DATA + "= ?";
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			// Matches the row whose DATA column equals the exact path string; getThumbnail passes
			// the path after its /mnt prefixing.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
									 selection, new String[] { imageURL }, null);
			if(cursor != null) {
				// On an empty result, moveToFirst returns false and the getString below throws;
				// the catch turns that into null, and finally still closes the cursor.
				cursor.moveToFirst();
				String thumbValue = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				if(thumbValue != null)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Integer.parseInt(thumbValue), 
							   MediaStore.Images.Thumbnails.MICRO_KIND, options);
					System.out.println("--db--");
				} 
			}
		} catch (Exception e) {
			bitmap = null;
		}catch (OutOfMemoryError e){
			bitmap = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * get thumb image with calculate
	 * 
	 * @param cr
	 * @param imageURL
	 * @return
	 */
    public static Bitmap getThumbnail(ContentResolver cr, String imageURL) {
    	Bitmap objBitmap;
    	try {
			// The test is case-insensitive but the original text is kept, e.g.
			// "/sdcard/DCIM/a.jpg" becomes "/mnt/sdcard/DCIM/a.jpg".
			if(imageURL.toLowerCase().startsWith("/sdcard"))
			{
				imageURL = "/mnt"+imageURL;
			}
			
			// Reading the EXIF header opens the file; if that throws, the catch returns null
			// without trying the MediaStore or decode routes.
			byte[] data = new ExifInterface(imageURL).getThumbnail();
			
			 if(data == null)
			 {
				 //get thumbnail from DB 
				 objBitmap = getDBThumb(cr, imageURL);
				 
				 //if unavailable, calculate images and load
				 if(null == objBitmap)
				 {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageURL, options);
					options.inJustDecodeBounds = false;
					// The sample size is the longer side divided by 64, which BitmapFactory rounds
					// down to a power of two. For example, 4000x3000 gives 62, used as 32, which
					// decodes to 125x93. If the file is unreadable, the bounds are -1, the size
					// clamps to 1, and the null decode then makes getWidth throw, so the result is
					// null.
					int sampleSize = (options.outWidth > options.outHeight)
							? options.outWidth / 64
							: options.outHeight / 64;
					if (sampleSize <= 0) {
						sampleSize = 1;
					}
					options.inSampleSize = sampleSize;
					objBitmap = BitmapFactory.decodeFile(imageURL, options);
					
					int w = objBitmap.getWidth();
					int h = objBitmap.getHeight();
					
					System.out.println("--compute-- " + imageURL 
							+ " Width:" +  w + "  Height:" + h);
				 }
				 
			 }else
			 {
				// An empty EXIF thumbnail counts as none, but unlike the null case it does not
				// fall back to MediaStore.
				if(data.length != 0)
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);

					int sampleSize = (opts.outWidth > opts.outHeight)
									? opts.outWidth / 64
									 : opts.outHeight / 64;
					 if (sampleSize <= 0) {
						 sampleSize = 1;
					 }
					 opts.inJustDecodeBounds = false;
					 opts.inSampleSize = sampleSize;
					 //decoder thumb with exif
					 System.out.println("--exif--");
					 objBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

				}else
				{
					objBitmap = null;
				}
				 
			 }
		} catch (Exception e) {
			// OutOfMemoryError is caught separately because it is an Error, not an Exception;
			// either way the result is null.
			objBitmap = null;
		}catch (OutOfMemoryError e) {
			objBitmap = null;
		}
    	return objBitmap;
    }

	public static String getType(String filePath) {
		String fileType = null;
		if (!filePath.equals("")) {
			// Only the last four characters are inspected, lowercased, and the first match wins,
			// so "report.DOCX" gives "docx", which contains "doc". A non-empty path shorter than
			// four characters makes substring throw.
			String type = filePath.substring(filePath.length() - 4,
					filePath.length()).toLowerCase();
			if (type.indexOf("pdf") != -1) {
				// pdf
				fileType = "application/pdf";
			} else if (type.indexOf("jpeg") != -1 || type.indexOf("jpg") != -1) {
				// jpg
				fileType = "image/jpeg";
			} else if (type.indexOf("png") != -1) {
				// png
				fileType = "image/png";
			} else if (type.indexOf("doc") != -1 || type.indexOf("docx") != -1) {
				// doc or docx
				fileType = "application/msword";
			} else if (type.indexOf("xls") != -1 || type.indexOf("xlsx") != -1) {
				fileType = "application/vnd.ms-excel";
			}
		}
		return fileType;
	}

	/**
	 * Judge currently used account
	 * 
	 * @param iAm1
	 * @param iAm2
	 * @return
	 */
	public static int showDialog(IAccountManager iAm1, IAccountManager iAm2) {
		int returnFlag;
		// The priority is iAm1 current, iAm1 persisted, iAm2 persisted, then iAm2 current. Codes 0
		// to 3 name the source, and 4 means none was found, with utilAccount cleared.
		if (iAm1.getCurrentAccount() != null) {
			utilAccount = iAm1.getCurrentAccount();
			returnFlag = 0;
		} else if (iAm1.getPersistAccount() != null) {
			utilAccount = iAm1.getPersistAccount();
			returnFlag = 1;
		} else if (iAm2.getPersistAccount() != null) {
			utilAccount = iAm2.getPersistAccount();
			returnFlag = 2;
		} else if (iAm2.getCurrentAccount() != null) {
			utilAccount = iAm2.getCurrentAccount();
			returnFlag = 3;
		} else {
			utilAccount = null;
			returnFlag = 4;
		}
		return returnFlag;
	}

	public static String md5(String s) { 
          
		MessageDigest digest = null; 
		try {
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across platforms.
			byte[] plainByte = s.getBytes();
			digest = MessageDigest.getInstance("MD5");
			digest.update(plainByte); 
			byte[] mdbyte = digest.digest(); 
			StringBuffer hexstr = new StringBuffer(""); 
			for (int i = 0; i < mdbyte.length; i++) { 
				// Java bytes are signed, so 256 is added to negatives; for example, -1 becomes 255
				// and prints "ff". Values below 16 get a leading zero, so 10 prints "0a", which
				// keeps the result at 32 lowercase hex digits.
				int value = mdbyte[i]; 
				if (value < 0) 
					value += 256; 
				if (value < 16) 
					hexstr.append("0"); 
				hexstr.append(Integer.toHexString(value));  
			} 
			return hexstr.toString(); 
			
		} catch (Exception e) { 
			
			// A null input or an unavailable MD5 algorithm ends up here and yields null.
			try {
				e.printStackTrace();
				return null; 
			} catch (Exception e2) { 
				e2.printStackTrace(); 
				
			} 
		} 
		return null; 
	 } 
}
