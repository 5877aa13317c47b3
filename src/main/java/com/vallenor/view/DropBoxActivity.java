/*
 * Lets the user browse a Dropbox folder tree and pick a file to print. onCreate starts
 * ThreadToken, which refreshes the token of the current or persisted account, or asks for sign-in
 * through showSignDialog when there is neither. A successful authentication starts ThreadDoc,
 * which asks DropboxProvider for the current folder's listing. The receiver built in setListener
 * parks the results in dirTemp and fileTemp, and mHandler swaps them into dirList and fileList on
 * the UI thread. Worker threads reach the UI only by posting mHandler codes 0 to 5, and iEnd
 * blocks clicks while a listing loads.
 */
package com.vallenor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.controllers.account.DropboxAccountManager;
import com.vallenor.controllers.account.DropboxAccountSettings;
import com.vallenor.controllers.account.IRequestAuthenticate;
import com.vallenor.controllers.account.IRequestDialog;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.dropbox.DropBox;
import com.vallenor.controllers.documents.dropbox.DropboxProvider;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

import java.util.ArrayList;

public class DropBoxActivity extends SuperActivity
{
	private ListView listViewDropBox;
	private ListView listViewRoot;
	private IDocsProvider docsProvider;
	private IDocsReceiver docsReceiver;
	private RootListViewAdapter list_a_root;
	private DropBoxListViewAdapter listAdapter; 
	
	private EditText eTxtname;
	private EditText eTxtpwd;

	private TextView hyperlinkNotHaveAccount;
	/**
	 * Folder whose contents are listed; clicks change it before each ThreadDoc run, and message 5
	 * puts its title in the window title.
	 */
	private GCPFile currentDir;
	/**
	 * Parent of the listed folder as reported by the last onReceive; while it is null, the up row
	 * leads to MainActivity.
	 */
	private GCPFile father;
	
	private ArrayList<GCPFile> dirList;
	private ArrayList<GCPFile> fileList;
	/**
	 * Filled by docsReceiver off the UI thread and copied into dirList and fileList by message 0.
	 */
	private ArrayList<GCPFile> fileTemp;
	private ArrayList<GCPFile> dirTemp;
	
	/**
	 * Holds 1 while a listing request is in flight, and both click listeners return early then.
	 * ThreadDoc sets it, and onReceiveEnd or onReceiveFailed clears it to 0.
	 */
	private int iEnd;
	
	private DropboxAccountManager mDropboxManager;
	private DropboxAccountSettings mDropboxAccountSettings;
	
	private String pageViewName = "DropBoxView";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{  
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView; it enables the title-bar spinner that messages 1, 2 and 3 toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.BTN_DROPBOX);
				
		super.onCreate(savedInstanceState); 
	
		setContentView(R.layout.local_files_list);
		
		listViewDropBox = (ListView)findViewById(R.id.listViewLocalFiles);
		listViewRoot = (ListView)findViewById(R.id.listViewRoot);
		
		currentDir = DropBox.ROOT_FOLDER();
		dirList = new ArrayList<GCPFile>();
		fileList = new ArrayList<GCPFile>();
		listAdapter = new DropBoxListViewAdapter(this);
		list_a_root = new RootListViewAdapter(this);
		listViewRoot.setAdapter(list_a_root);
		listViewDropBox.setAdapter(listAdapter);
		
		mDropboxManager = new DropboxAccountManager();
		// Authentication runs on a worker thread, and the listing starts only after it reports
		// success.
		new Thread(new ThreadToken()).start();
	
		setListener();
		
		googleAnalytics.trackPageView(pageViewName);
	}

	class ThreadToken implements Runnable
	{
		public void run() 
		{
			// The first callback routes the authentication result: success starts a listing, bad
			// credentials reopen sign-in with a toast, and any other failure shows a network-error
			// toast.
			mDropboxAccountSettings = new DropboxAccountSettings
					(new IRequestAuthenticate()
			{
				@Override
				public void requested(int type, Boolean bSuccessful) 
				{
					// This runs on whatever thread the account settings call back on. UI work here
					// is limited to posting handler messages, apart from the two setText calls on
					// the dismissed dialog's fields, if a dialog was shown at all.
					if(bSuccessful)
					{
						new Thread(new ThreadDoc()).start();
					}
					else if(type == ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO)
					{
						if (eTxtname != null) {
							eTxtname.setText("");
							eTxtpwd.setText("");
						}
						// Message 4 shows a fresh sign-in dialog; message 3 then hides the spinner
						// and toasts. errorMSG is set before 3 is posted, so the handler reads the
						// new text.
						mHandler.sendEmptyMessage(4);
						errorMSG = getString(R.string.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO);
						mHandler.sendEmptyMessage(3);

						// login failed.
					}
					else
					{
						errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
						mHandler.sendEmptyMessage(3);
					}
				}	
			},
			new IRequestDialog()
			{
				@Override
				public void showAccountsSelector(Boolean bNeedShow) 
				{
					if(bNeedShow)
					{
						mHandler.sendEmptyMessage(4);
					}
				}
			});
			
			// The account in use is tried first, and the stored one is the fallback, refreshed
			// with the second argument true. The spinner shown by 1 is hidden by 2 once
			// refreshToken returns.
			String currentAccount = mDropboxManager.getCurrentAccount();
			String persistAccount = mDropboxManager.getPersistAccount();
			if(currentAccount != null)
			{
				mHandler.sendEmptyMessage(1);
				DPLog.i("Output", "current account is not null, refresh token");
				mDropboxAccountSettings.refreshToken(currentAccount, false);
				mHandler.sendEmptyMessage(2);
			}
			else
			{
				DPLog.i("Output", "current account is null");
				if(persistAccount != null)
				{ 
					mHandler.sendEmptyMessage(1);
					DPLog.i("Output", "persist account is not null, refresh token");
					mDropboxAccountSettings.refreshToken(persistAccount, true);
					mHandler.sendEmptyMessage(2);
				}
				else
				{
					DPLog.i("Output", "persist account is null");
					// if the persist account is no avaliable
					mHandler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * Runs on the UI thread through message 4 and keeps the two text fields in eTxtname and
	 * eTxtpwd so the login-failure callback can clear them.
	 */
	protected void showSignDialog()
	{
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		 
		View layout = inflater.inflate(R.layout.sign_in_evernote_page, null);
		hyperlinkNotHaveAccount = (TextView)layout.findViewById(R.id.textViewNotHaveAccount);
		hyperlinkNotHaveAccount.setText(R.string.URL_NOTE_HAVE_DROPBOX_ACCOUNT);
		hyperlinkNotHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());

		// The remember box starts unchecked every time, and its state is passed to saveAccount.
		final CheckBox cb = (CheckBox)layout.findViewById(R.id.checkboxEvernoteRememberAccount);
		cb.setChecked(false);
		eTxtname = (EditText)layout.findViewById(R.id.editTextEvernoteUserName);
		eTxtpwd = (EditText)layout.findViewById(R.id.editTextEvernotePassword);
		
		AlertDialog.Builder builder =  new AlertDialog.Builder(this); 
		builder.setTitle(R.string.TV_SIGN_IN_DROPBOX_ACCOUNT);
		builder.setView(layout);
		
		builder.setPositiveButton(getString(R.string.BTN_OK),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
						// saveAccount runs on a worker thread after the dialog closes, with the
						// spinner shown first; the field texts are read there, after dismiss.
						new Thread(new Runnable()
						{
							@Override
							public void run() 
							{
								mHandler.sendEmptyMessage(1);
								mDropboxAccountSettings.saveAccount(eTxtname.getText().toString(), 
										eTxtpwd.getText().toString(), cb.isChecked());
							}

						}).start();
			
					}
		});
		
		builder.setNegativeButton(getString(R.string.BTN_CANCEL),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Cancel only hides the spinner; no listing starts, so the list keeps what
						// it showed before.
						mHandler.sendEmptyMessage(2);
						
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}

	class ThreadDoc implements Runnable 
	{
		public void run() 
		{
			mHandler.sendEmptyMessage(1);
			
			// Set before the request so that clicks made while it runs are ignored until the
			// receiver resets it.
			iEnd = 1;
			
			docsProvider.getDocs(currentDir, null, null, docsReceiver);
		}
	}

	/**
	 * Row views keep their image and text children in the view tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder
	{
		ImageView img;
		TextView text;
	}
	/**
	 * Shows folders first, then files, as one list. For example, with 2 folders and 3 files
	 * getCount is 5: positions 0 and 1 are folders, and position 3 maps to fileList index 3 - 2 =
	 * 1.
	 */
	class DropBoxListViewAdapter extends BaseAdapter 
	{  
		LayoutInflater mInflater;
		public DropBoxListViewAdapter(Context c)
		{
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		private Context mContext;

		public int getCount()
		{
			return dirList.size() + fileList.size();
		}

		public Object getItem(int position)
		{
			// Returns the position itself rather than a file; the click listener indexes the lists
			// by position directly.
			return position;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder;
			if (convertView == null) 
			{
				mViewHolder = new ViewHolder();  
				convertView = mInflater.inflate(R.layout.local_files_list_item, null);
				mViewHolder.img = (ImageView) convertView.findViewById(R.id.imageViewLocalFilesList);
				mViewHolder.text = (TextView) convertView.findViewById(R.id.textViewLocalFilesList);
				convertView.setTag(mViewHolder);
			} 
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			if (position < dirList.size()) 
			{
				mViewHolder.img.setImageResource(R.drawable.icon_localfiles);     
				String filename = dirList.get(position).getFileTitle();
				mViewHolder.text.setText(filename);
			}
			else
			{ 
				if (fileList.size() > 0) 
				{
					String filename = fileList.get(position - dirList.size()).getFileTitle();
					mViewHolder.text.setText(filename);
					// The icon comes from substring checks on the lowercased type, taken in order
					// so the first match wins. For example, a type containing both "pdf" and
					// "sheet" gets the Acrobat icon. getFileType must not return null here.
					String type = fileList.get(position - dirList.size()).getFileType().toLowerCase();
					Log.i("Output",type);
					if(type.indexOf("pdf") != -1)
						mViewHolder.img.setImageResource(R.drawable.icon_doc_acrobat);
					else if(!(type.indexOf("xls") == -1 && type.indexOf("excel") == -1 && type.indexOf("sheet") == -1))
						mViewHolder.img.setImageResource(R.drawable.icon_doc_excel);
					else if(type.indexOf("word") != -1)
						mViewHolder.img.setImageResource(R.drawable.icon_doc_word);
					else if(!(type.indexOf("ppt") == -1 && type.indexOf("presentation") == -1
							&& type.indexOf("powerpoint") == -1))
						mViewHolder.img.setImageResource(R.drawable.icon_doc_powerpoint);
					else if(type.indexOf("image") != -1)
						mViewHolder.img.setImageResource(R.drawable.icon_doc_word);
					else 
						mViewHolder.img.setImageResource(R.drawable.icon_doc_word);

				}
			}
			mViewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}
	}  

	/**
	 * Fixed single row shown above the listing; tapping it moves up a level or leaves the screen.
	 */
	class RootListViewAdapter extends BaseAdapter
	{
		LayoutInflater inflater; 
		public RootListViewAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{ 
			return 1;
		}

		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.local_files_list_item, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.textViewLocalFilesList);

			String up = getResources().getString(R.string.TV_UPPER_LEVER_FOLDER);

			tv.setText(up);
			((ImageView) convertView.findViewById(R.id.imageViewLocalFilesList)).setImageResource(R.drawable.icon_uplevel);
			
			return convertView;
		}


	}


	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. Codes:
	 * 0 shows a new listing, 1 and 2 show and hide the spinner, 3 hides it and toasts errorMSG, 4
	 * opens sign-in, and 5 puts the folder name in the title.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{  
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				
				// The list is disabled while its backing lists are swapped and the adapter is
				// notified.
				listViewDropBox.setEnabled(false);
					    
				dirList.clear();
				fileList.clear();
				dirList.addAll(dirTemp);
				fileList.addAll(fileTemp);
				listAdapter.notifyDataSetChanged();
				
				listViewDropBox.setEnabled(true);
				break;
			case 1:
				setProgressBarIndeterminateVisibility(true);
				break;
			case 2:
				setProgressBarIndeterminateVisibility(false);
				break;
			case 3:
				setProgressBarIndeterminateVisibility(false);
				Toast.makeText(getApplicationContext(), errorMSG, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				showSignDialog();
				break;
			case 5:
				setTitle(getString(R.string.BTN_DROPBOX) + " : " + currentDir.getFileTitle());
				break;
			default:
				break;
			}
		}
	};

	private void setListener()
	{
		listViewDropBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(iEnd == 1)
				{
					return;
				}
				// A folder click descends: that folder becomes currentDir, the title updates and a
				// new listing starts.
				if(position < dirList.size())
				{
					currentDir = dirList.get(position);
					mHandler.sendEmptyMessage(5);
					new Thread(new ThreadDoc()).start();
				}
				else if(fileList.size() > 0)
				{   
					// A file click stores the file in the application object as the file to
					// submit, then opens PrinterListActivity.
					mApp.setGcpFileForSubmit(fileList.get(position - dirList.size()));
					Intent printerIntent = new Intent(DropBoxActivity.this, PrinterListActivity.class);
					DropBoxActivity.this.startActivity(printerIntent);
				}   
			}
		});

		listViewRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{ 
				if(iEnd == 1)
				{
					return;
				}

				// With no known parent, because nothing has been listed yet or the last listing
				// failed, the up row goes back to MainActivity.
				if(father == null)
				{
					//return to home page
					DPLog.i("DropboxActiviy", "we will return to home page");
					Intent mainActivityIntent = new Intent(DropBoxActivity.this, MainActivity.class);
					DropBoxActivity.this.startActivity(mainActivityIntent);
					return;
				}

				if(father != null)
				{
					GCPFile root = DropBox.ROOT_FOLDER();
					String currentFolderPath = currentDir.getFilePath();
					DPLog.i("DropBoxActivity", "current dir:" + currentFolderPath );
					// At the root, matched by its own path or by "/", the up row also returns home
					// instead of listing a parent.
					if(root.getFilePath().equals(currentFolderPath) || currentFolderPath.equals("/"))
					{
						// return to home page
						DPLog.i("DropboxActiviy", "we will return to home page");
						Intent mainActivityIntent = new Intent(DropBoxActivity.this, MainActivity.class);
						DropBoxActivity.this.startActivity(mainActivityIntent);
						return;
					} //go to parent folder
						
					// Otherwise the parent from the last listing becomes currentDir and is
					// fetched.
					currentDir = father;
					mHandler.sendEmptyMessage(5);
					new Thread(new ThreadDoc()).start();
					
					
				}
			}
			
		});
		
		// Every listing goes through this provider and receiver; the receiver runs off the UI
		// thread and only stores data and posts messages.
		docsProvider = new DropboxProvider();
		docsReceiver = new IDocsReceiver()
		{ 
			// Keeps the new lists and the parent the provider passes, cast to GCPFile, then posts
			// 0.
			public void onReceive(ArrayList dirs, ArrayList files, Object father)
			{
				dirTemp = dirs;
				fileTemp = files; 
				DropBoxActivity.this.father = ((GCPFile)father);
				mHandler.sendEmptyMessage(0);
			}

			public void onReceiveFailed(int error) 
			{
				// A failure unlocks clicks and drops the parent, so the next up tap goes home.
				// With error 0, errorMSG keeps its previous text for the toast.
				iEnd = 0;
				father = null;
				if(error != 0)
				{
					errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_GETTING_FILES).replace("{0}", getString(R.string.APP_NAME));
				}
				mHandler.sendEmptyMessage(3);
			}

			public void onReceiveEnd() 
			{ 
				// The end of a listing unlocks clicks and hides the spinner.
				iEnd = 0;
				mHandler.sendEmptyMessage(2);
			}
			 
		}; 
	}

	

}
