/*
 * Browses local folders as a list with directories first and files after, and hands a chosen file
 * on to printer selection. ThreadDoc asks LocalDocsProvider for the contents of currentDir off the
 * main thread, and docsReceiver stores the lists on the main thread before the handler attaches
 * the adapter. Image files get thumbnails from a chain of ThumbAsyncTask runs, one at a time,
 * stored in thumbManager by row position. The single row in the upper list moves to the parent
 * folder or back to the home screen, and the current folder is kept in mApp so the view reopens
 * where it was left.
 */
package com.vallenor.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.local.LocalDocsProvider;
import com.vallenor.controllers.documents.local.LocalFile;
import com.vallenor.util.DPLog;
import com.vallenor.util.ThumbManager;
import com.vallenor.util.Util;

import java.io.File;
import java.util.ArrayList;

public class LocalFilesActivity extends SuperActivity {

	private String pageViewName = "LocalFilesView";

	private ListView listViewLocalFiles;
	private ListView listViewRoot;
	private LocalFilesListViewAdapter localFilesAdapter;
	private RootListViewAdapter rootAdapter;

	/**
	 * Set only on the main thread by docsReceiver, and only then read by the file adapter.
	 */
	private ArrayList<GCPFile> dirList;
	private ArrayList<GCPFile> fileList;

	private ThumbManager thumbManager;
	/**
	 * Icon size in pixels applied to every file row; both start at 0 and are taken from the
	 * up-level icon when the root row is drawn.
	 */
	private int iW;
	private int iH;
	/**
	 * Null means no thumbnail load is running, and getView starts a new one only then, so at most
	 * one runs at a time.
	 */
	private ThumbAsyncTask thumbAsyncTask;

	private IDocsProvider docsProvider;
	private GCPFile currentDir;
	/**
	 * Parent of currentDir from the last load; a failed load clears it, and the up row then
	 * returns to the home page.
	 */
	private GCPFile father;
	private IDocsReceiver docsReceiver;

	/**
	 * Message 0 attaches the file adapter once the lists are stored, so getCount never sees them
	 * null; message 1 shows the text left in errorMSG.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				listViewLocalFiles.setAdapter(localFilesAdapter);
				break;
			case 1:
				Toast.makeText(getApplicationContext(), errorMSG,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.BTN_LOCAL_FILES);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_files_list);

		listViewLocalFiles = (ListView) findViewById(R.id.listViewLocalFiles);
		listViewRoot = (ListView) findViewById(R.id.listViewRoot);

		// Reopen the folder last stored in mApp, falling back to the local root on first use.
		if (mApp.getGcpFileCurrent() == null) {
			currentDir = LocalFile.ROOT_FOLDER();
		} else {
			currentDir = mApp.getGcpFileCurrent();
		}
		// The title shows only the last path segment: "/mnt/sdcard/Docs" gives "Docs", while "/"
		// gives an empty suffix.
		setTitle(getString(R.string.BTN_LOCAL_FILES)
				+ " : "
				+ currentDir.getFilePath().substring(
						currentDir.getFilePath().lastIndexOf(File.separator)
								+ 1));
		localFilesAdapter = new LocalFilesListViewAdapter(this);
		rootAdapter = new RootListViewAdapter(this);

		listViewRoot.setAdapter(rootAdapter);
		setListener();

		thumbManager = new ThumbManager(this);
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Memory class is the per-app heap limit in megabytes, passed on to the thumbnail cache.
		int maxMem = activityManager.getMemoryClass();
		thumbManager.setParam(maxMem);

		// Folder listing does file I/O, so it runs off the main thread and reports back through
		// docsReceiver.
		new Thread(new ThreadDoc()).start();
		googleAnalytics.trackPageView(pageViewName);
	}

	protected void onPause() {
		super.onPause();
		thumbManager.clearCache();
	}

	private void setListener() {
		listViewLocalFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// With 3 directories, rows 0 to 2 open a folder and row 5 submits fileList.get(2).
				if (position < dirList.size()) {
					currentDir = dirList.get(position);
					mApp.setGcpFileCurrent(currentDir);
					setTitle(getString(R.string.BTN_LOCAL_FILES)
							+ " : "
							+ currentDir
									.getFilePath()
									.substring(
											currentDir
													.getFilePath()
													.lastIndexOf(
															File.separator) + 1));

					new Thread(new ThreadDoc()).start();
					// Thumbnails are cached by list position, so entries from the folder being
					// left would show against the subfolder's rows.
					thumbManager.clearCache();
					// A cancelled task never reaches onPostExecute, so the field is cleared here
					// or getView could never start another load.
					if (thumbAsyncTask != null) {
						thumbAsyncTask.cancel(true);
						Log.i("Output", "thumbAsyncTask isCancelled -2: "
								+ thumbAsyncTask.isCancelled());
						thumbAsyncTask = null;
					}

				} else {
					// The chosen file is passed through mApp rather than the intent;
					// PrinterListActivity is opened next.
					if (fileList.size() > 0) {
						mApp.setGcpFileForSubmit(fileList.get(position
								- dirList.size()));
						Intent printerIntent = new Intent(LocalFilesActivity.this,
								PrinterListActivity.class);
						startActivity(printerIntent);
					}

				}
			}
		});

		listViewRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!Environment.getExternalStorageDirectory().getParentFile()
						.getParentFile().getPath().equals(currentDir)) {
					// No parent is known, for example after a failed load, so leave for the home
					// page.
					if (father == null) {
						DPLog.i("LocalFilesActiviy",
								"we will return to home page");
						Intent mainActivityIntent = new Intent(LocalFilesActivity.this,
								MainActivity.class);
						startActivity(mainActivityIntent);
					} else if (father != null) {
						// At the filesystem root there is no folder above to show.
						if (currentDir.getFilePath().equals("/")) {
							DPLog.i("LocalFilesActiviy",
									"we will return to home page");
							Intent mainActivityIntent = new Intent(LocalFilesActivity.this,
									MainActivity.class);
							startActivity(mainActivityIntent);
						} else {
							currentDir = father;
							DPLog.i("LocalFilesActiviy",
									"father file path:"
											+ father.getFilePath());
							mApp.setGcpFileCurrent(currentDir);
							setTitle(getString(R.string.BTN_LOCAL_FILES)
									+ " : "
									+ currentDir
											.getFilePath()
											.substring(
													currentDir
															.getFilePath()
															.lastIndexOf(
																	File.separator) + 1));
							new Thread(new ThreadDoc()).start();
							thumbManager.clearCache();
							if (thumbAsyncTask != null) {
								boolean result = thumbAsyncTask.cancel(true);
								Log.i("Output", "thumbAsyncTask isCancelled -1: "
										+ result);
								thumbAsyncTask = null;
							}
						}
					}
				}
			}
		});

		docsProvider = new LocalDocsProvider();
		// Callbacks may arrive on the provider's thread, which is why onReceive moves its work to
		// the main thread.
		docsReceiver = new IDocsReceiver() {

			// Called from the loading thread; the adapter reads the lists, so they are stored on
			// the main thread, which then attaches the adapter through message 0.
			@Override
			public void onReceive(final ArrayList dirList, final ArrayList fileList,
					final Object father) {
				runOnUiThread(new Runnable() {
					public void run() {
						LocalFilesActivity.this.dirList = dirList;
						LocalFilesActivity.this.fileList = fileList;
						LocalFilesActivity.this.father = (GCPFile) father;

						DPLog.i("LocalFilesActiviy",
								"father file path:" + LocalFilesActivity.this.father.getFilePath());
						mHandler.sendEmptyMessage(0);
					}
				});
			}

			@Override
			public void onReceiveFailed(int errorCode) {
				// Error code 11 gives the generic error text; every other code reports a missing
				// SD card.
				father = null;
				errorMSG = getString(R.string.MSG_ERROR_NO_SDCARD);
				if (errorCode == 11) {
					errorMSG = getString(R.string.MSG_ERROR_UNKOWN_ERROR);
				}
				mHandler.sendEmptyMessage(1);

			}

			@Override
			public void onReceiveEnd() {
			}

		};
	}

	/**
	 * Keeps a row's child views on the recycled view so getView skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView text;
		ImageView img;
	}

	class LocalFilesListViewAdapter extends BaseAdapter {
		private Context mContext;
		LayoutInflater mInflater;

		public LocalFilesListViewAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return dirList.size() + fileList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.local_files_list_item,
						null);
				mViewHolder.img = (ImageView) convertView
						.findViewById(R.id.imageViewLocalFilesList);
				mViewHolder.text = (TextView) convertView
						.findViewById(R.id.textViewLocalFilesList);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Directory rows always show the folder icon and never get a thumbnail.
			if (position < dirList.size()) {
				mViewHolder.img.setImageResource(R.drawable.icon_localfiles);
				String filename = dirList.get(position).getFilePath();
				String name = filename.substring(filename
						.lastIndexOf(File.separator) + 1);
				mViewHolder.text.setText(name);

			} else {
				if (fileList.size() > 0) {
					String filename = fileList.get(position - dirList.size())
							.getFilePath();
					String name = filename.substring(filename
							.lastIndexOf(File.separator) + 1);
					mViewHolder.text.setText(name);
					// Thumbnails are keyed by list position, which is why the cache is cleared
					// whenever the folder changes.
					Bitmap bitmap = thumbManager.getPicThumb(position);
					if (bitmap != null) {
						mViewHolder.img.setImageBitmap(bitmap);
					} else {
						// last four characters (or fewer for short names) hold the extension
						String type = name.substring(Math.max(0, name.length() - 4),
								name.length()).toLowerCase();

						// The checks run in order on the lower-cased extension: "report.docx"
						// gives "docx", which matches "doc", and "a.xlsx" gives "xlsx", which
						// matches "xls".
						if (type.indexOf("pdf") != -1) {
							mViewHolder.img
									.setImageResource(R.drawable.icon_doc_acrobat);
						} else if (type.indexOf("xls") != -1) {
							mViewHolder.img
									.setImageResource(R.drawable.icon_doc_excel);
						} else if (type.indexOf("doc") != -1) {
							mViewHolder.img
									.setImageResource(R.drawable.icon_doc_word);
						} else if (type.indexOf("ppt") != -1) {
							mViewHolder.img
									.setImageResource(R.drawable.icon_doc_powerpoint);
						} else if (type.indexOf("png") != -1
								|| type.indexOf("jpeg") != -1
								|| type.indexOf("jpg") != -1) {
							mViewHolder.img
									.setImageResource(R.drawable.icon_doc_word);

							// Only one image is loaded per task; onPostExecute refreshes the list,
							// which runs getView again and starts the next image still without a
							// thumbnail.
							if (thumbAsyncTask == null) {
								thumbAsyncTask = new ThumbAsyncTask();
								thumbAsyncTask.execute(filename, "" + position);
							}

						} else {
							Log.i("Output", type);
							mViewHolder.img
									.setImageResource(R.drawable.icon_doc_word);
						}

					}
				}
			}

			// Every row uses the up-level icon's size, cropped to fill, so thumbnails and icons
			// line up.
			ViewGroup.LayoutParams params = mViewHolder.img.getLayoutParams();
			params.height = iH;
			params.width = iW;

			mViewHolder.img.setLayoutParams(params);
			mViewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return convertView;
		}
	}

	/**
	 * Always exactly one row, the "up one level" entry, which also measures the icon size used by
	 * file rows.
	 */
	class RootListViewAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public RootListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.local_files_list_item,
						null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.textViewLocalFilesList);
			String up = getResources().getString(
					R.string.TV_UPPER_LEVER_FOLDER);
			tv.setText(up);

			ImageView iv = (ImageView) convertView
					.findViewById(R.id.imageViewLocalFilesList);
			iv.setImageResource(R.drawable.icon_uplevel);
			if (iv.getDrawable() != null) {
				iH = iv.getDrawable().getIntrinsicHeight();
				iW = iv.getDrawable().getIntrinsicWidth();

				// A drawable with no intrinsic size returns -1, so the bitmap bounds are read
				// instead; inJustDecodeBounds fills outWidth and outHeight without decoding
				// pixels.
				if (iH == -1 || iW == -1) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_uplevel, options);

					iH = options.outHeight;
					iW = options.outWidth;
				}
			}
			return convertView;
		}
	}

	/**
	 * Paths containing "/sdcard" in any case need external storage: mounted or read-only loads,
	 * shared over USB and any other state post an error; other paths load directly.
	 */
	class ThreadDoc implements Runnable {

		@Override
		public void run() {
			if (currentDir.getFilePath().toLowerCase().contains("/sdcard")) {
				String sDStateString = Environment.getExternalStorageState();
				if (sDStateString.equals(Environment.MEDIA_MOUNTED)
						|| sDStateString.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
					// processing...
					docsProvider.getDocs(currentDir, null, null, docsReceiver);
				} else if (sDStateString.equals(Environment.MEDIA_SHARED)) {
					// USB Mass Storage
					errorMSG = getString(R.string.MSG_ERROR_USB_CONNECTED);
					mHandler.sendEmptyMessage(1);
				} else {
					// sdcard is removed
					errorMSG = getString(R.string.MSG_ERROR_NO_SDCARD);
					mHandler.sendEmptyMessage(1);
				}
			} else {
				docsProvider.getDocs(currentDir, null, null, docsReceiver);
			}
		}

	}

	/**
	 * Builds one image thumbnail off the main thread and stores it by row position.
	 */
	class ThumbAsyncTask extends AsyncTask<String, Void, ThumbHolder> {

		@Override
		protected ThumbHolder doInBackground(String... params) {
			String picpath = params[0];
			// The position arrives as a decimal string because every argument shares the String
			// type.
			int position = Integer.parseInt(params[1]);
			return new ThumbHolder(picpath, Util.getThumbnail(
					getContentResolver(), picpath), position);
		}

		@Override
		protected void onPostExecute(ThumbHolder result) {
			// Cleared first so the refresh below can start the next thumbnail.
			thumbAsyncTask = null;
			// With no thumbnail, the slot is marked as done and given the word icon, so that image
			// is not requested again.
			if (result.bitmap == null) {
				thumbManager.setIsHaveThumb(result.position, true);
				thumbManager.setPicThumb(
						result.position,
						BitmapFactory.decodeStream(getResources()
								.openRawResource(R.drawable.icon_doc_word)));
			} else {
				thumbManager.setPicThumb(result.position, result.bitmap);
			}

			localFilesAdapter.notifyDataSetChanged();// notify listView to show
		}

	}

	/**
	 * Carries a thumbnail result from the background thread to onPostExecute.
	 */
	public static class ThumbHolder {

		public Bitmap bitmap;
		public String path;
		public int position;

		public ThumbHolder(String picPath, Bitmap b, int i) {
			bitmap = b;
			path = picPath;
			position = i;
		}
	}

}
