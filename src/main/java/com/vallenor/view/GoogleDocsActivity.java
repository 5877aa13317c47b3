/*
 * Browses Google Docs folders in two lists: a single "upper level" row, and a list with folders
 * first and files after them. On create, ThreadToken asks Util.showDialog how to get access. It
 * then either fetches the root listing at once or builds two account settings objects, Wise and
 * Writely, whose callbacks start a fetch when the second of them succeeds. Each fetch runs in a
 * ThreadDoc on a worker thread through docsProvider, and docsReceiver posts results to mHandler,
 * which applies them on the main thread. Tapping a folder opens it, and tapping a file stores it
 * on mApp and opens PrinterListActivity.
 */
package com.vallenor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.GoogleServiceType;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.account.IRequestAuthenticate;
import com.vallenor.controllers.account.WiseAccountSettings;
import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.controllers.account.WritelyAccountSettings;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.googledocs.GoogleDocs;
import com.vallenor.controllers.documents.googledocs.GoogleDocsProvider;
import com.vallenor.util.DPLog;
import com.vallenor.util.Util;

import java.util.ArrayList;

public class GoogleDocsActivity extends SuperActivity {
	private ListView listViewGoogleDocs, listViewRoot;
	private GoogleDocsListViewAdapter listAdapter;
	private RootListViewAdapter list_a_root;
	/**
	 * currentDir is the folder shown or being fetched; father is the parent sent by the last
	 * listing, null before any listing and after a failure.
	 */
	private GCPFile currentDir, father;
	/**
	 * Backing lists for the adapter; they are changed only in mHandler case 0, on the main thread.
	 */
	private ArrayList<GCPFile> dirList, fileList;
	/**
	 * Written by docsReceiver on the fetching thread and copied into dirList/fileList by mHandler
	 * case 0.
	 */
	private ArrayList<GCPFile> dirTemp, fileTemp;
	/**
	 * Busy flag: ThreadDoc sets it to 1, and onReceiveEnd or onReceiveFailed sets it back to 0;
	 * both click listeners ignore taps while it is 1.
	 */
	private int iEnd;
	private IDocsReceiver docsReceiver;
	private IDocsProvider docsProvider;
	/**
	 * Each is set to 1 when its authorization succeeds; when the second succeeds both go back to
	 * 0, so the next pair is counted from scratch.
	 */
	private int iWise, iWritely;
	private IAccountManager mAccountManager;
	private WiseAccountSettings mWiseAccountSettings;
	private WritelyAccountSettings mWritelyAccountSettings;
	private String pageViewName = "GoogleDocsView";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.BTN_GOOGLE_DOCS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_files_list);
		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		mAccountManager = gcpAccountFactory.createAccountManager();
		listViewGoogleDocs = (ListView) findViewById(R.id.listViewLocalFiles);
		listViewRoot = (ListView) findViewById(R.id.listViewRoot);
		// Starting at the root means the first ThreadDoc fetch lists the top level.
		currentDir = GoogleDocs.ROOT_FOLDER();
		
		dirList = new ArrayList<GCPFile>();
		fileList = new ArrayList<GCPFile>();
		listAdapter = new GoogleDocsListViewAdapter(this);
		list_a_root = new RootListViewAdapter(this);
		
		listViewRoot.setAdapter(list_a_root);
		listViewGoogleDocs.setAdapter(listAdapter);
	
		// Account resolution runs off the main thread; it reaches the UI only through mHandler
		// messages.
		new Thread(new ThreadToken()).start();
		
		setListener();
		googleAnalytics.trackPageView(pageViewName);
	}
	
	// Message codes: 0 refresh list, 1 show progress, 2/5 hide progress,
	// 3 show error, 4 update title, 6 show account dialog
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// The list is disabled while its backing lists are swapped, so a tap cannot index
				// half-updated data.
				listViewGoogleDocs.setEnabled(false);
				dirList.clear();
				fileList.clear();
				dirList.addAll(dirTemp);
				fileList.addAll(fileTemp);
				listAdapter.notifyDataSetChanged();
				listViewGoogleDocs.setEnabled(true);
				break;
			case 1:
				setProgressBarIndeterminateVisibility(true);
				break;
			case 2:
				setProgressBarIndeterminateVisibility(false);
				break;
			case 3:
				setProgressBarIndeterminateVisibility(false);
				// errorMSG is assigned by whichever callback failed, before it sends message 3.
				Toast.makeText(getApplicationContext(), errorMSG,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				setTitle(getString(R.string.BTN_GOOGLE_DOCS) + " : " + currentDir.getFileTitle());
				break;
			case 5:
				setProgressBarIndeterminateVisibility(false);
				break;
			case 6:
				showAccountDialog(GoogleDocsActivity.this, mWiseAccountSettings, mWritelyAccountSettings);
				break;
			}
			
		}
		
	};
	
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode == RESULT_OK ?"
				+ (resultCode == RESULT_OK));
		// Handles results for the two authorization request codes with the same two-flag join as
		// the callbacks in getGoogleDocsToken. The second success saves googleAccount to both
		// settings with stay-in true, and a cancelled result only hides the progress indicator.
		switch (requestCode) {
		case GoogleServiceType.WRITELY:
			if (resultCode == RESULT_OK) {
				iWritely = 1;
				if (iWise == 1) {
					iWise = 0;
					iWritely = 0;
					mWiseAccountSettings.saveAccount(googleAccount, "", true);
					mWritelyAccountSettings.saveAccount(googleAccount, "", true);
					System.out.println(">>>> have permission for WRITELY");
				} else {
					System.out.println(">>>>");
				}
			} else {
				mHandler.sendEmptyMessage(5);
				System.out.println(">>>> no permission for WRITELY");
			}
			break;
		case GoogleServiceType.WISE:
			if (resultCode == RESULT_OK) {
				iWise = 1;
				if (iWritely == 1) {
					iWise = 0;
					iWritely = 0;
					mWiseAccountSettings.saveAccount(googleAccount, "", true);
					mWritelyAccountSettings.saveAccount(googleAccount, "", true);
					System.out.println(">>>> have permission for WISE");
				} else {
					System.out.println(">>>>");
				}
			} else {
				mHandler.sendEmptyMessage(5);
				System.out.println(">>>> no permission for WISE");
			}
			break;
		default:
			break;
		}
	}
	private void setListener(){
		listViewGoogleDocs.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while a listing is still loading.
				if (iEnd == 1)
					return;
				// Positions below dirList.size() are folders and the rest are files. With 3
				// folders and 2 files, position 4 maps to fileList index 4 - 3 = 1.
				if(position<dirList.size()){
					currentDir = dirList.get(position);					
					mHandler.sendEmptyMessage(4);
					new Thread(new ThreadDoc()).start();
				}else{
					if(fileList.size()>0){
						// The chosen file goes through the application object, not the intent, for
						// PrinterListActivity to read.
						mApp.setGcpFileForSubmit(fileList.get(position-dirList.size()));					
						Intent printerIntent = new Intent(GoogleDocsActivity.this, PrinterListActivity.class);
					    startActivity(printerIntent);
					}
				}
				
			}
		});
		listViewRoot.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (iEnd == 1)
					return;
				// No parent is known before the first listing or after a failure, so the up row
				// leaves for MainActivity.
				if(father==null){
					DPLog.i("GoogleDocsActivity", "we will return to home page");
					Intent mainActivityIntent = new Intent(GoogleDocsActivity.this, MainActivity.class);
					startActivity(mainActivityIntent);
				}else if(father!=null){
					GCPFile root = GoogleDocs.ROOT_FOLDER();
					// Paths are compared, so going up from the root also leaves for MainActivity
					// instead of refetching.
					if(root.getFilePath().equals(currentDir.getFilePath())){
						DPLog.i("DropboxActiviy", "we will return to home page");
						Intent mainActivityIntent = new Intent(GoogleDocsActivity.this, MainActivity.class);
						startActivity(mainActivityIntent);
					}else{
						// Moves to the parent, updates the title, then fetches the parent's
						// listing.
						currentDir = father;
						mHandler.sendEmptyMessage(4);
						new Thread(new ThreadDoc()).start();
					}
				}	
			}			
		});
		docsProvider = new GoogleDocsProvider();
		docsReceiver = new IDocsReceiver(){

			@Override
			public void onReceiveFailed(int iError_type) {
				// Clears the busy flag and forgets the parent. An error type of 0 keeps the
				// errorMSG already set.
				iEnd = 0;
				father = null;
				if (iError_type != 0)
					errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_GETTING_FILES)
							.replace("{0}", getString(R.string.APP_NAME));
				mHandler.sendEmptyMessage(3);
			}

			@Override
			public void onReceiveEnd() {
				// Only hides progress; the list update was already posted by onReceive.
				iEnd = 0;
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onReceive(ArrayList dirs, ArrayList files, Object objFather) {
				// The results go through the temp fields so the adapter's own lists are changed
				// only on the main thread.
				dirTemp = dirs;
				fileTemp = files;
				father = (GCPFile) objFather;
				mHandler.sendEmptyMessage(0);
			}		
		};
		
	}
	class GoogleDocsListViewAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		private Context mContext;
		public GoogleDocsListViewAdapter(Context c){
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			// Folder rows come first, then file rows, matching the index split in the click
			// listener.
			return dirList.size()+fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A new row gets a ViewHolder, and a recycled row reuses the holder stored in its tag,
			// so the child views are not looked up again.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.local_files_list_item, null);
				mViewHolder.img = (ImageView) convertView
						.findViewById(R.id.imageViewLocalFilesList);
				mViewHolder.text = (TextView) convertView
						.findViewById(R.id.textViewLocalFilesList);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}		
			
		
			if(position<dirList.size()){
				mViewHolder.img.setImageResource(R.drawable.icon_localfiles);
				String filename = dirList.get(position).getFileTitle();
				mViewHolder.text.setText(filename);
				   
			}else{
			       if(fileList.size()>0){
			    	String filename = fileList.get(position-dirList.size()).getFileTitle();
		    	
			       	mViewHolder.text.setText(filename);
			       	String type = fileList.get(position-dirList.size()).getFileType().toLowerCase();
			       	
			       	// The icon comes from substring tests on the lowercased type, and the first
			       	// match wins. A type ending in "spreadsheetml.sheet" also contains "document",
			       	// but the "sheet" test runs first, so it gets the Excel icon. Images and
			       	// unmatched types get the Word icon, and unmatched types are also logged.
			       	if (type.indexOf("pdf") != -1) {
			    	   mViewHolder.img.setImageResource(R.drawable.icon_doc_acrobat);
				    }else if((type.indexOf("xls") != -1)||(type.indexOf("sheet") != -1)||(type.indexOf("sheet") != -1)){
				    	mViewHolder.img.setImageResource(R.drawable.icon_doc_excel);
				    }else if((type.indexOf("doc") != -1)||(type.indexOf("docx") != -1)){
				    	   mViewHolder.img.setImageResource(R.drawable.icon_doc_word);
				    }else if((type.indexOf("presentation") != -1)||(type.indexOf("powerpoint") != -1)){
				    	   mViewHolder.img.setImageResource(R.drawable.icon_doc_powerpoint);
				    }else if(type.indexOf("image") != -1){
				    	   mViewHolder.img.setImageResource(R.drawable.icon_doc_word);
				    }else{
				    	Log.i("Output", type);
				    	mViewHolder.img.setImageResource(R.drawable.icon_doc_word);
				    }
			       }
			}
			mViewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}
		
	} 	
	class RootListViewAdapter extends BaseAdapter{
		LayoutInflater inflater;

		public RootListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// This list always holds the single "upper level" row.
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView = inflater.inflate(R.layout.local_files_list_item, null);			
			}					
			// Text and icon are set on every call, so a recycled view always shows the up row.
			TextView tv = (TextView)convertView.findViewById(R.id.textViewLocalFilesList);			
			String up = getResources().getString(R.string.TV_UPPER_LEVER_FOLDER);
			tv.setText(up);
			ImageView img=(ImageView)convertView.findViewById(R.id.imageViewLocalFilesList);
			img.setImageResource(R.drawable.icon_uplevel);			
			return convertView;
		}
	}
	class ThreadDoc implements Runnable{
		@Override
		public void run() {
			// Progress is shown and the busy flag set before the request, so taps are blocked
			// until onReceiveEnd or onReceiveFailed.
			mHandler.sendEmptyMessage(1);
			iEnd = 1;			
			// Lists currentDir; the results come back through the docsReceiver callbacks, not a
			// return value.
			docsProvider.getDocs(currentDir, null, null,
					docsReceiver);
		}
		
	}
	static class ViewHolder {
		ImageView img;
		TextView text;
	}
	class ThreadToken implements Runnable{
		
		@Override
		public void run() {
			// The Writely manager and the GCP manager from onCreate go to Util.showDialog, whose
			// result code 0 to 4 picks the path below.
			IAccountManager googleDocsAccountManager = new WritelyAccountFactory().createAccountManager();
			mHandler.sendEmptyMessage(1);
			int result = Util.showDialog(googleDocsAccountManager, mAccountManager);
			switch (result) {
			// Code 0 lists documents at once and requests no tokens.
			case 0:
				new Thread(new ThreadDoc()).start();
				break;
			case 1:
				// Codes 1 and 2 save Util.utilAccount with stay-in true; code 3 saves it with
				// stay-in false.
				getGoogleDocsToken(Util.utilAccount, true, true);
				break;
			case 2:
				getGoogleDocsToken(Util.utilAccount, true, true);
				break;
			case 3:
				getGoogleDocsToken(Util.utilAccount, false, true);
				break;
			case 4:
				// Code 4 saves nothing; getGoogleDocsToken runs first because message 6 hands the
				// two settings objects it creates to showAccountDialog.
				getGoogleDocsToken(googleAccount, isStayin, false);
				mHandler.sendEmptyMessage(6);
				break;
			}
		}
		
		/**
		 * Creates both settings objects, each with a callback. A listing starts only after both
		 * callbacks report success, in either order.
		 */
		protected void getGoogleDocsToken(String user, Boolean isStay,Boolean isSaveAccount) {
			mWiseAccountSettings = new WiseAccountSettings(new IRequestAuthenticate() {
				public void requested(int type, Boolean bSuccessful) {
					// Whichever success arrives second resets both flags, hides progress, updates
					// the title and starts the first listing.
					if (bSuccessful) {
						Log.i("Output", "iWise");
						iWise = 1;
						if (iWritely == 1) {
							iWise = 0;
							iWritely = 0;
							mHandler.sendEmptyMessage(2);
							mHandler.sendEmptyMessage(4);
							new Thread(new ThreadDoc()).start();
						}
					} else {
						// A failure on either authorization shows the error and leaves the other
						// flag as it is.
						errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
						mHandler.sendEmptyMessage(3);
					}
				}
			}, GoogleDocsActivity.this);

			mWritelyAccountSettings = new WritelyAccountSettings(
				new IRequestAuthenticate() {
					public void requested(int type, Boolean bSuccessful) {
						if (bSuccessful) {
							Log.i("Output", "iWritely");
							iWritely = 1;
							if (iWise == 1) {
								iWise = 0;
								iWritely = 0;
								mHandler.sendEmptyMessage(2);
								mHandler.sendEmptyMessage(4);							
								new Thread(new ThreadDoc()).start();
							}
						} else {
							errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
							mHandler.sendEmptyMessage(3);
						}
					}
				},GoogleDocsActivity.this);
			// Both settings get the same user and stay-in flag, but only when isSaveAccount is
			// true.
			if(isSaveAccount){
				mWiseAccountSettings.saveAccount(user, "", isStay);
				mWritelyAccountSettings.saveAccount(user, "", isStay);
			}		
		}
	}
}
