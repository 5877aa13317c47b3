/*
 * Browses the folders and files of an Evernote account and lets the user pick a file to print.
 * ThreadToken runs at start-up, off the UI thread. It refreshes the token of a current or saved
 * account, or asks for the sign-in dialog. A successful authentication starts ThreadDoc, which
 * asks the docs provider for the contents of currentDir. Results come back through docsReceiver
 * into temporary fields, and message 0 copies them into the lists the adapter reads. Background
 * threads reach the UI only by posting numbered messages to mHandler, and clicks are ignored while
 * iEnd is 1 during a fetch.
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

import com.vallenor.controllers.account.EvernoteAccountManager;
import com.vallenor.controllers.account.EvernoteAccountSettings;
import com.vallenor.controllers.account.IRequestAuthenticate;
import com.vallenor.controllers.account.IRequestDialog;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.evernote.EverNote;
import com.vallenor.controllers.documents.evernote.EvernoteProvider;
import com.vallenor.util.DPLog;
import com.vallenor.util.ERRORS;

import java.util.ArrayList;

public class EvernoteActivity extends SuperActivity
{

    /**
     * Null until ThreadToken builds it; the sign-in dialog's OK button later saves credentials
     * through it.
     */
    private EvernoteAccountSettings mEvernoteAccountSettings;
    private EvernoteAccountManager  mAccountManger;

    /**
     * Holds folders first and then files; listViewRoot below holds only the single "upper level"
     * row.
     */
    private ListView              listViewEvernote;
    private ListView              listViewRoot;
    private TextView              hyperlinkNotHaveAccount;
    private EditText              eTxtname;
    private EditText              eTxtpwd;
    /**
     * The adapter's backing lists, read by position: folder rows come first, then file rows. They
     * are changed only on the UI thread, in message 0.
     */
    private ArrayList<GCPFile>      dirList, fileList;
    private EvernoteListViewAdapter listAdapter;
    private RootListViewAdapter   list_a_root;

    private IDocsProvider         docsProvider;
    private IDocsReceiver         docsReceiver;
    /**
     * Written by docsReceiver on the provider's thread and copied into dirList and fileList when
     * message 0 is handled.
     */
    private ArrayList<GCPFile>      dirTemp, fileTemp;
    /**
     * Set to 1 by ThreadDoc when a fetch begins and back to 0 by onReceiveEnd or onReceiveFailed;
     * both click listeners do nothing while it is 1.
     */
    private int                   iEnd;
    private GCPFile                 currentDir;
    /**
     * Parent of currentDir as reported by the last successful listing. It is null before the first
     * listing and after a failure, and then the up row goes to MainActivity.
     */
    private GCPFile                 father;
    
    private String pageViewName = "EvernoteView";
    
	/*
	 * 0: refresh the list, 1/2: show/hide progress, 3: show error,
	 * 4: show sign-in dialog, 5: update title
	 */

    private Handler               mHandler     = new Handler() {
	                                            @Override
	                                            public void handleMessage(
	                                            		Message msg) {
	                                                super.handleMessage(msg);
	                                                // Every case runs on the thread that owns the
	                                                // handler, so the worker threads never touch views
	                                                // directly.
	                                                switch (msg.what) {
	                                                case 0:
	                                                    // The adapter reads dirList and fileList directly,
	                                                    // so they are cleared and refilled rather than
	                                                    // replaced, keeping the adapter's references valid.
	                                                    // The list is disabled while its rows are swapped
	                                                    // and re-enabled after notifyDataSetChanged.
	                                                    listViewEvernote.setEnabled(false);
	                                                    dirList.clear();
	                                                    fileList.clear();
	                                                    dirList.addAll(dirTemp);
	                                                    fileList.addAll(fileTemp);
	                                                    listAdapter.notifyDataSetChanged();
	                                                    listViewEvernote.setEnabled(true);
	                                                    break;
	                                                case 1:
	                                                    setProgressBarIndeterminateVisibility(true);
	                                                    break;
	                                                case 2:
	                                                    setProgressBarIndeterminateVisibility(false);
	                                                    break;
	                                                case 3:
	                                                    setProgressBarIndeterminateVisibility(false);
	                                                    // errorMSG is set by the poster before it sends
	                                                    // message 3. When onReceiveFailed gets handle 0 it
	                                                    // leaves errorMSG unchanged, so the previous text is
	                                                    // shown again.
	                                                    String errorMsg = errorMSG;
	                                                    Toast.makeText(
	                                                                    getApplicationContext(),
	                                                                    errorMsg,
	                                                                    Toast.LENGTH_SHORT)
	                                                         .show();
	                                                    break;
	                                                case 4:
	                                                    showSignDialog();
	                                                    break;
	                                                case 5:
	                                                    // Sent right after a click changes currentDir, so
	                                                    // the title names the folder being fetched.
	                                                    setTitle(getString(R.string.BTN_EVERNOTE)
	                                                             + " : "
	                                                             + currentDir.getFileTitle());
	                                                    break;
	                                                }
	                                            }
	                                        };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, and it enables the spinner
        // toggled by messages 1, 2 and 3.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.BTN_EVERNOTE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_files_list);
        this.listViewEvernote = (ListView) super
                .findViewById(R.id.listViewLocalFiles);
        this.listViewRoot = (ListView) super.findViewById(R.id.listViewRoot);
        // Browsing starts at the Evernote root; the up row compares against this root's path to
        // decide when to leave the activity.
        currentDir = EverNote.ROOT_FOLDER();
        this.dirList = new ArrayList<GCPFile>();
        this.fileList = new ArrayList<GCPFile>();
        this.listAdapter = new EvernoteListViewAdapter(this);
        this.list_a_root = new RootListViewAdapter(this);
        this.listViewRoot.setAdapter(this.list_a_root);
        this.listViewEvernote.setAdapter(this.listAdapter);
        

        // The manager is created before ThreadToken starts because that thread reads the current
        // and saved accounts from it.
        mAccountManger = new EvernoteAccountManager();
        new Thread(new ThreadToken()).start();

        // Also creates docsProvider and docsReceiver, which every ThreadDoc passes to getDocs.
        setListener();
        googleAnalytics.trackPageView(pageViewName);

    }

    /**
     * Built fresh each time message 4 is handled, so it always runs on the UI thread with new
     * fields and an unchecked box.
     */
    protected void showSignDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.sign_in_evernote_page, null);
		this.hyperlinkNotHaveAccount = (TextView) layout.findViewById(R.id.textViewNotHaveAccount);
		this.hyperlinkNotHaveAccount.setText(R.string.URL_NOT_HAVE_EVERNOTE_ACCOUNT);

		this.hyperlinkNotHaveAccount.setMovementMethod(LinkMovementMethod
				.getInstance());

		// The box's state is passed as the third argument to saveAccount when OK is pressed.
		final CheckBox cb = (CheckBox) layout.findViewById(R.id.checkboxEvernoteRememberAccount);
		cb.setChecked(false);
		// Kept in fields rather than locals so the invalid-account branch in ThreadToken can clear
		// them.
		eTxtname = (EditText) layout.findViewById(R.id.editTextEvernoteUserName);
		eTxtpwd = (EditText) layout.findViewById(R.id.editTextEvernotePassword);
		

	    AlertDialog.Builder builder;
    	AlertDialog alertDialog;
    	builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.TV_SIGN_IN_EVERNOTE_ACCOUNT);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.BTN_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        dialog.dismiss();
                        // Message 1 turns the spinner on first. saveAccount then runs on its own
                        // thread, away from the UI thread, using the name, password and checkbox
                        // read at that moment.
                        new Thread(new Runnable() {

							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
								mEvernoteAccountSettings.saveAccount(eTxtname.getText()
                                              .toString(),
                                              eTxtpwd.getText()
                                                     .toString(),
                                                     cb.isChecked());
							}
                        	
                        }).start();                    }
                });
        builder.setNegativeButton(getString(R.string.BTN_CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // Cancel only hides the spinner; currentDir and the lists stay as they
                        // were, and no fetch is started.
                        mHandler.sendEmptyMessage(2);
                        dialog.dismiss();
                    }
                });
		alertDialog = builder.create();
		alertDialog.show();
		
	}

	/**
	 * Registers the two click listeners and creates the provider and the receiver whose callbacks
	 * feed mHandler.
	 */
	private void setListener() {
        this.listViewEvernote
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Skips clicks while a fetch is running, so currentDir cannot change under a
                    // ThreadDoc in progress.
                    if (iEnd != 1) {
                        // Rows below dirList.size() are folders. With 3 folders and 2 files,
                        // position 1 opens folder 1 and position 4 selects fileList.get(4 - 3),
                        // the second file.
                        if (position < dirList.size()) {
                            // currentDir must be set before the thread starts because ThreadDoc
                            // reads it when it calls getDocs.
                            currentDir = dirList.get(position);
                            mHandler.sendEmptyMessage(5);
                            new Thread(new ThreadDoc()).start();
                        } else {
                            if (fileList.size() > 0) {
                                // The chosen file is handed to PrinterListActivity through the
                                // application object rather than the intent.
                                mApp.setGcpFileForSubmit(fileList
                                    .get(position - dirList.size()));
                                Intent intent = new Intent(
                                                           EvernoteActivity.this,
                                                           PrinterListActivity.class);
                                EvernoteActivity.this.startActivity(intent);
                            }
                            
                        }
                    }
                }
            });
        this.listViewRoot
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
					if (iEnd != 1) {

                        // No known parent means the last listing was the root or failed, so the up
                        // row leaves for the home screen.
                        if (father == null) {
                            DPLog
                                .i("DropboxActiviy",
                                   "we will return to home page");
                            Intent intent = new Intent(EvernoteActivity.this,
                                                       MainActivity.class);
                            startActivity(intent);

                        } else if (father != null) {

                            // Even with a parent, being at the root goes home; the folders are
                            // compared by file path, not by object identity.
                            final GCPFile root = EverNote.ROOT_FOLDER();
                            if (root.getFilePath().equals(
                                                          currentDir
                                                              .getFilePath())) {
                                DPLog
                                    .i("DropboxActiviy",
                                       "we will return to home page");
                                Intent intent = new Intent(
                                                           EvernoteActivity.this,
                                                           MainActivity.class);
                                startActivity(intent);
                            } else {
                                // Going up replaces currentDir with the parent, retitles the
                                // window and fetches the parent's contents.
                                currentDir = father;
                                mHandler.sendEmptyMessage(5);
                                new Thread(new ThreadDoc()).start();
                            }

                        }
                    }
                }
            });

        docsProvider = new EvernoteProvider();
        docsReceiver = new IDocsReceiver() {

	                @Override
	                public void onReceiveFailed(int handle) {
	                    // Resets iEnd so clicks work again and clears father so the up row leads
	                    // home. The message uses the network-error text with the app name put in
	                    // place of {0}.
	                    iEnd = 0;
	                    father = null;
	                    if (handle != 0) {
	                        errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_GETTING_FILES)
	                            .replace(
	                                     "{0}",
	                                     getString(R.string.APP_NAME));
	                    }
	                    mHandler.sendEmptyMessage(3);
	                }

	                @Override
	                public void onReceiveEnd() {
	                    // Ends the fetch: clicks are accepted again and the spinner is hidden.
	                    iEnd = 0;
	                    mHandler.sendEmptyMessage(2);
	                }

	                @Override
	                public void onReceive(ArrayList dir, ArrayList file,
	                                      Object object) {
	                    // The raw lists are cast without checks and only stored here. The
	                    // UI-thread copy happens in message 0, and iEnd stays 1 until
	                    // onReceiveEnd.
	                    dirTemp = (ArrayList<GCPFile>) dir;
	                    fileTemp = (ArrayList<GCPFile>) file;
	                    father = (GCPFile) object;
	                    mHandler.sendEmptyMessage(0);
	                }
	            };
    }

    /**
     * Maps a row position onto dirList then fileList. getItem returns the position itself and
     * getItemId is always 0, so clicks are resolved by position in setListener.
     */
    class EvernoteListViewAdapter extends BaseAdapter {

        private Context mContext;
        LayoutInflater  mInflater;

        public EvernoteListViewAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            // For example, 3 folders and 2 files give 5 rows.
            return (dirList.size() + fileList.size());
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String filename = null;
            String type = null;
            ViewHolder mViewHolder;
            // Row views are reused; the ViewHolder stored as the tag saves the two findViewById
            // lookups on reuse.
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

            // Every folder gets the same folder icon and its title.
            if (position < dirList.size()) {
                mViewHolder.img.setImageResource(R.drawable.icon_localfiles);
                filename = dirList.get(position).getFileTitle();
                mViewHolder.text.setText(filename);
            } else {
                if (fileList.size() > 0) {
                    filename = fileList.get(position - dirList.size()).getFileTitle();
                    mViewHolder.text.setText(filename);
                    type = fileList.get(position - dirList.size()).getFileType();
                    // The type is lowercased so the substring checks below match it whatever its
                    // case.
                    if (type != null)
                        type = type.toLowerCase();

                    // The icon is chosen by the first substring that matches, in order: a null
                    // type gets Word, then pdf gets Acrobat, xls or sheet gets Excel, doc gets
                    // Word, and anything else gets PowerPoint. A type containing both "sheet" and
                    // "doc" therefore gets the Excel icon.
                    if (type == null)
                        mViewHolder.img.setImageResource(R.drawable.icon_doc_word);
                    else if (type.indexOf("pdf") != -1)
                        mViewHolder.img
                            .setImageResource(R.drawable.icon_doc_acrobat);
                    else if (type.indexOf("xls") != -1
                             || type.indexOf("sheet") != -1)
                        mViewHolder.img
                            .setImageResource(R.drawable.icon_doc_excel);
                    else if (type.indexOf("doc") != -1
                             || type.indexOf("docx") != -1)
                        mViewHolder.img
                            .setImageResource(R.drawable.icon_doc_word);
                    else
                        mViewHolder.img
                            .setImageResource(R.drawable.icon_doc_powerpoint);
                }
            }
            // Applied on every call because a reused view may come from either branch.
            mViewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return convertView;
        }

    }

    /**
     * Always supplies exactly one row, the "upper level" entry, whose clicks are handled in
     * setListener.
     */
    class RootListViewAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public RootListViewAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.local_files_list_item,
                                               null);
            }
            // The text and icon are set on every call, whether the view is new or reused.
            String up = getResources()
                .getString(R.string.TV_UPPER_LEVER_FOLDER);

            TextView tv = (TextView) convertView
                .findViewById(R.id.textViewLocalFilesList);
            tv.setText(up);
            ImageView im = (ImageView) convertView
                .findViewById(R.id.imageViewLocalFilesList);
            im.setImageResource(R.drawable.icon_uplevel);
            return convertView;
        }

    }

    /**
     * Caches a row's icon and title views; it is attached as the row view's tag.
     */
    static class ViewHolder {
        ImageView img;
        TextView  text;
    }

    /**
     * Fetches the folder in currentDir on a worker thread. The spinner turns on and iEnd becomes 1
     * before getDocs, and results return only through docsReceiver.
     */
    class ThreadDoc implements Runnable {
        public void run() {
            mHandler.sendEmptyMessage(1);
            iEnd = 1;
            docsProvider.getDocs(currentDir, null, null, docsReceiver);
        }
    }

    /**
     * Authenticates at start-up. It first builds the account settings with two callbacks, then
     * tries the current account, then the saved one, and falls back to the sign-in dialog.
     */
    class ThreadToken implements Runnable {
        public void run() {
            // The first callback receives authentication outcomes, and the second decides whether
            // the sign-in dialog appears.
            mEvernoteAccountSettings = new EvernoteAccountSettings(
                                                                   new IRequestAuthenticate() {
                                                                       @Override
                                                                       public void requested(
                                                                                             int type,
                                                                                             Boolean result) {
                                                                           // Success starts a listing of currentDir, the root
                                                                           // on first start-up or after a new sign-in.
                                                                           if (result
                                                                               .booleanValue()) {
                                                                               new Thread(
                                                                                          new ThreadDoc())
                                                                                   .start();
                                                                           } else if (type == ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO) {
                                                                               // Only the dismissed dialog's fields, if a dialog was shown.
                                                                               if (eTxtname != null) {
                                                                                   eTxtname
                                                                                       .setText("");
                                                                                   eTxtpwd
                                                                                       .setText("");
                                                                               }
                                                                               // The sign-in dialog is requested again and errorMSG
                                                                               // is set before message 3 is posted, so the toast
                                                                               // shows the invalid-account text.
                                                                               mHandler
                                                                                   .sendEmptyMessage(4);
                                                                               errorMSG = getString(R.string.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO);
                                                                               mHandler
                                                                                   .sendEmptyMessage(3);
                                                                           } else {
                                                                               // Other
                                                                               // error
                                                                               // may
                                                                               // be
                                                                               // network's
                                                                               // problem.
                                                                               errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
                                                                               mHandler
                                                                                   .sendEmptyMessage(3);
                                                                           }
                                                                       }
                                                                   },
                                                                   new IRequestDialog() {
                                                                       @Override
                                                                       public void showAccountsSelector(
                                                                                                        Boolean showDialog) {
                                                                           // Only a true value shows the dialog; false does
                                                                           // nothing.
                                                                           if (showDialog
                                                                               .booleanValue()) {
                                                                               mHandler
                                                                                   .sendEmptyMessage(4);
                                                                           }
                                                                       }
                                                                   });

            // Both names are read up front; the current account takes precedence, and the saved
            // account is used only when there is no current one.
            String accountUserName = mAccountManger
                .getCurrentAccount();
            String persistAccountUserName = mAccountManger
                .getPersistAccount();

            // The spinner is shown for the duration of refreshToken. The current account's token
            // is passed with false as the last argument, and the saved account's branch passes
            // true.
            if (accountUserName != null) {
                mHandler.sendEmptyMessage(1);
                DPLog
                    .i("Output",
                       "current account is not null, refresh token");

                String token = mAccountManger
                    .getCurrentToken();
                mEvernoteAccountSettings
                    .refreshToken(accountUserName,
                                  token, false);
                mHandler.sendEmptyMessage(2);
            } else {
                DPLog.i("Output", "current account is null");
                // Falls back to the saved account and its saved token.
                if (persistAccountUserName != null) {
                    mHandler.sendEmptyMessage(1);
                    DPLog
                        .i("Output",
                           "persist account is not null, refresh token");
                    String token = mAccountManger
                        .getPersistToken();

                    mEvernoteAccountSettings
                        .refreshToken(persistAccountUserName,
                                      token, true);
                    mHandler.sendEmptyMessage(2);
                } else {
                    DPLog.i("Output", "persist account is null");
                    // With neither a current nor a saved account, the user is asked to sign in.
                    mHandler.sendEmptyMessage(4);
                }
            }
        }
    }

}
