/*
 * Runs a two-pane screen: a grid for browsing folders and files on external storage, and a list of
 * print jobs grouped as queued, done or error, with a scrolling strip of printers above it.
 * onResume calls getData, which starts worker Runnables for printers, documents and jobs. Their
 * observer callbacks store results in fields and post integer codes to mHandler, which updates the
 * views on the UI thread. The public submitJob takes a grid position, resolves it to a file path
 * and MIME type, picks the printer selected in the gallery, and submits on a worker thread. The
 * job lists are rebuilt from the database and the jobs manager, then deduplicated through
 * HashSets.
 */
package com.vallenor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.database.DatabaseImpl;
import com.vallenor.controllers.database.IDatabaseJoblist;
import com.vallenor.controllers.documents.CompNameLocal;
import com.vallenor.controllers.documents.CompSizeLocal;
import com.vallenor.controllers.documents.CompTimeLocal;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.IDocsFilter;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.IDocsSorter;
import com.vallenor.controllers.documents.local.LocalDocsProvider;
import com.vallenor.controllers.jobs.IDeleteJobObserver;
import com.vallenor.controllers.jobs.IListJobsObserver;
import com.vallenor.controllers.jobs.ISubmitJobObserver;
import com.vallenor.controllers.jobs.JOBSTATUS;
import com.vallenor.controllers.jobs.JobsManager;
import com.vallenor.controllers.printers.IListPrintersObserver;
import com.vallenor.controllers.printers.IPrinterCapabilitiesListener;
import com.vallenor.controllers.printers.PrintSettings;
import com.vallenor.controllers.printers.PrinterManager;
import com.vallenor.models.gcp.CapaValue;
import com.vallenor.models.gcp.CapabilityBase;
import com.vallenor.models.gcp.GCPCapabilities;
import com.vallenor.models.gcp.GCPJob;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.util.EnvironmentVar;
import com.vallenor.util.Util;
import com.vallenor.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps all screen state in instance fields that UI listeners, observer callbacks on other threads
 * and the Runnables below read and write directly. mHandler turns the numeric codes those threads
 * send into view updates.
 */
public class FilesQueueView extends Activity {
	private IDatabaseJoblist mDatabaseImpl;
	private IAccountManager mAccountManager;
	private IListJobsObserver mListJobsObserver;
	private JobsManager mJobsManager;
	private IDocsProvider docsProvider;
	private IDocsReceiver docsReceiver;
	/**
	 * Capabilities of the printer whose details were last fetched by a gallery long-press.
	 * ThreadSub reads them when submitting and submits with null settings while this is still
	 * null.
	 */
	private GCPCapabilities caps;
	private IPrinterCapabilitiesListener mIPrinterCapabilitiesListener;

	public static FrameLayout layoutDrag;
	/**
	 * Public and static; initVar assigns it from the layout and attaches mDragController to it.
	 */
	public static DragLayer dragLayer;
	private DragController mDragController;

	private Gallery gallery;
	private GalleryAdapter galleryAdapter;
	private DragGridView gridView;
	private GridViewAdapter gridAdapter;

	private Button btnFiles;
	private Button btnQueues;
	private Button btnLogin;
	private Button btnGetPrinter;
	private ImageButton ibSort;
	private ImageButton ibSearch;
	private AutoCompleteTextView actv;
	private ProgressBar pbJobs;
	private LinearLayout layoutFile;
	private LinearLayout layoutQueue;
	private LinearLayout layoutProgressBar;
	private LinearLayout layoutLogin;
	private LinearLayout layoutGetPrinter;

	private QAQuickAction quickActionF;
	private QAQuickAction quickActionQ;
	private TextView tvQueueTitle;

	/**
	 * Static and set by docsReceiver.onReceive; read by the grid adapter, the grid listeners and
	 * submitJob. They stay null until the first listing arrives, and being static they are shared
	 * by every instance of this Activity.
	 */
	private static ArrayList<Object> dirList;
	private static ArrayList<Object> fileList;
	/**
	 * Parent of the listed directory. When it equals the parent of the external storage root, the
	 * listing is the root itself and the grid has no ".." cell; otherwise cell 0 is ".." and every
	 * other index shifts by one.
	 */
	private static Object father;
	/**
	 * Directory that ThreadDoc lists next; starts at the external storage root and changes when
	 * folders, ".." or the search button are tapped.
	 */
	private String currentDir;
	/**
	 * Name filter for the next listing only, because ThreadDoc sets it back to null after each
	 * getDocs call; the sorter, by contrast, persists.
	 */
	private IDocsFilter mDocsFilter;
	private IDocsSorter<File> mDocsSorter;
	private AlertDialog ad = null;
	/**
	 * Index of the sort choice shown as checked in the sort dialog; defaults to 0 and is updated
	 * with mDocsSorter.
	 */
	private int iSort;
	/**
	 * Grid cell size in pixels, computed once in setSize and applied in GridViewAdapter.getView.
	 */
	private int gridItem_width;
	private int gridItem_height;

	/**
	 * Checkbox state keyed by job title, so jobs sharing a title share one state.
	 * ListViewAdapter's constructor creates this map and mapProgress.
	 */
	private Map<String, Boolean> mapChecked;
	/**
	 * Upload progress text per job title, such as "0%" or "37%"; set to "" when submission
	 * finishes or fails.
	 */
	private Map<String, String> mapProgress;
	private ArrayList<GCPJob> jobs_doneList;
	private ArrayList<GCPJob> jobs_errorList;
	private ArrayList<GCPJob> jobs_queuedList;
	/**
	 * List the ListView displays. After a queue choice, or mHandler code 3, it refers to one of
	 * the three status lists itself rather than a copy.
	 */
	private ArrayList<GCPJob> jobs_list;
	/**
	 * Jobs ticked in the current list; the Cancel and Retry actions act on it, and the delete and
	 * retry Runnables empty it afterwards.
	 */
	private ArrayList<GCPJob> jobs_checked;
	private Button btnQueue1;
	private Button btnQueue2;
	private Button btnQueue3;
	private ListView listView;
	private ListViewAdapter listAdapter;

	private PrinterManager mPrinterManager;
	private ArrayList<GCPPrinter> printerList;
	/**
	 * Target printer, chosen as printerList[gallery selection % printerList.size()].
	 */
	private GCPPrinter printer;
	/**
	 * Path and MIME type of the file being submitted, set by submitJob and read by ThreadSub.
	 */
	private String filePath;
	private String fileType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initVar must run before setSize, setListener and setObserver, because they use the views
		// and objects it creates; loading data waits for onResume.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_queue);

		// Keeps the soft keyboard hidden when the screen opens, even though the layout has a text
		// field.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initVar();
		setSize();
		setListener();
		setObserver();
	}

	@Override
	protected void onResume() {
		// Runs every time the activity comes back to the foreground, so a token obtained while
		// away is picked up and the printers, files and jobs are reloaded.
		super.onResume();
		Log.i("Output", "onResume");
		getData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids 1 and 2 passed to showDialog match the cases in onCreateDialog. Every item,
		// including an unknown one, reports the menu event as handled.
		switch (item.getItemId()) {
		case R.id.mainmenu_settings:
			Intent mainIntent = new Intent(FilesQueueView.this, SettingView.class);
			startActivity(mainIntent);
			break;
		case R.id.mainmenu_about:
			showDialog(1);
			break;
		case R.id.mainmenu_help:
			showDialog(2);
			break;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog adialog = null;
		switch (id) {
		case 1: {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.about_view, null);
			TextView msgtv = (TextView) layout.findViewById(R.id.msgtv);
			// Stays "" when the package lookup fails, so the dialog then reads just "Version:".
			String versionNum = "";
			PackageManager manager = this.getPackageManager();
			String packageName = this.getPackageName();
			try {
				PackageInfo info = manager.getPackageInfo(packageName, 0);
				versionNum = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("FilesQueue", e.getMessage());
			}

			// Substitutes the versionName for the {0} placeholder.
			String versionmsg = "Version:{0}".replace("{0}", versionNum);
			msgtv.setText(versionmsg);

			AlertDialog.Builder builder = new AlertDialog.Builder(FilesQueueView.this);
			builder.setIcon(R.drawable.icon_about);
			builder.setTitle("About");
			builder.setView(layout);

			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			adialog = builder.create();
			break;
		}
		case 2: {
			AlertDialog.Builder builder = new AlertDialog.Builder(FilesQueueView.this);
			builder.setIcon(R.drawable.icon_help).setTitle("Help").setMessage("Help").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			adialog = builder.create();
			break;
		}
		}
		return adialog;
	}

	private void initVar() {
		// Every view lookup below must match an id in R.layout.file_queue; a missing one would
		// leave a null field that later listeners dereference.
		btnFiles = (Button) this.findViewById(R.id.butFiles);
		// The files pane is the active one at start, marked by the down arrow on its button.
		btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_down), null);
		btnQueues = (Button) this.findViewById(R.id.butQueues);
		btnLogin = (Button) this.findViewById(R.id.butlogin);
		btnGetPrinter = (Button) this.findViewById(R.id.butGetPrinter);
		
		gallery = (Gallery) FilesQueueView.this.findViewById(R.id.gallery);
		gridView = (DragGridView) this.findViewById(R.id.dragGridview_files);
		ibSort = (ImageButton) this.findViewById(R.id.btnSort);
		ibSearch = (ImageButton) this.findViewById(R.id.btnSearch);
		actv = (AutoCompleteTextView) this.findViewById(R.id.key);
		pbJobs = (ProgressBar) this.findViewById(R.id.jobsProgressBar);
		layoutFile = (LinearLayout) this.findViewById(R.id.layout_file);
		layoutQueue = (LinearLayout) this.findViewById(R.id.layout_queue);
		layoutProgressBar = (LinearLayout) this.findViewById(R.id.layout_ProgressBar);
		layoutLogin = (LinearLayout) this.findViewById(R.id.layout_Login);
		layoutGetPrinter = (LinearLayout) this.findViewById(R.id.layout_GetPrinter);
		dragLayer = (DragLayer) this.findViewById(R.id.layout_drag);
		// The drag controller is created here and handed to the drag layer so that drags started
		// from the grid are routed through it.
		mDragController = new DragController(this);
		dragLayer.setDragController(mDragController);

		tvQueueTitle = (TextView) this.findViewById(R.id.queueTitle);
		listView = (ListView) this.findViewById(R.id.joblist);
		btnQueue1 = (Button) this.findViewById(R.id.btnQueue1);
		btnQueue2 = (Button) this.findViewById(R.id.btnQueue2);
		btnQueue3 = (Button) this.findViewById(R.id.btnQueue3);

		// Browsing starts at the external storage root, which is also how father is later compared
		// to detect the top level.
		currentDir = Environment.getExternalStorageDirectory().getPath();
		mPrinterManager = new PrinterManager();
		printerList = new ArrayList<GCPPrinter>();
		mJobsManager = new JobsManager();
		mDatabaseImpl = new DatabaseImpl();
		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		// The account manager supplies the token checked in getData and the account whose jobs are
		// read from the database.
		mAccountManager = gcpAccountFactory.createAccountManager();
		jobs_doneList = new ArrayList<GCPJob>();
		jobs_errorList = new ArrayList<GCPJob>();
		jobs_queuedList = new ArrayList<GCPJob>();
		jobs_checked = new ArrayList<GCPJob>();

		// Menu entries for the two quick-action popups; their order matches the pos values handled
		// by the listeners in setListener.
		QAActionItem qaItemF1 = new QAActionItem();
		qaItemF1.setTitle("Local Files");
		QAActionItem qaItemF2 = new QAActionItem();
		qaItemF2.setTitle("Google Docs");
		QAActionItem qaItemF3 = new QAActionItem();
		qaItemF3.setTitle("Dropbox");
		QAActionItem qaItemQ1 = new QAActionItem();
		qaItemQ1.setTitle("Queued");
		QAActionItem qaItemQ2 = new QAActionItem();
		qaItemQ2.setTitle("Done");
		QAActionItem qaItemQ3 = new QAActionItem();
		qaItemQ3.setTitle("Error");

		quickActionF = new QAQuickAction(this, 1);
		quickActionF.addActionItem(qaItemF1);
		quickActionF.addActionItem(qaItemF2);
		quickActionF.addActionItem(qaItemF3);
		quickActionQ = new QAQuickAction(this, 2);
		quickActionQ.addActionItem(qaItemQ1);
		quickActionQ.addActionItem(qaItemQ2);
		quickActionQ.addActionItem(qaItemQ3);

		// The job list starts empty and shows nothing until a queue is chosen or code 3 points
		// jobs_list at a status list.
		jobs_list = new ArrayList<GCPJob>();
		// Constructing the adapter also creates mapChecked and mapProgress, which the list click
		// and progress callbacks need.
		listAdapter = new ListViewAdapter(this);
		listView.setAdapter(listAdapter);
	}

	private void setSize() {
		// Grid uses 3 columns in portrait and 5 in landscape; an undefined orientation keeps 3.
		int columncounts = EnvironmentVar.GRID_COLUMN_COUNTS_V;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columncounts = EnvironmentVar.GRID_COLUMN_COUNTS_H;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			columncounts = EnvironmentVar.GRID_COLUMN_COUNTS_V;
		}
		gridView.setNumColumns(columncounts);
		gridView.setHorizontalSpacing(EnvironmentVar.GRID_COLUMN_HOZIRONTALSPACING);
		gridView.setVerticalSpacing(14);
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenwidth = display.getWidth();
		// For example, a 480-pixel-wide portrait screen gives columnwidth 160 and square 140x140
		// cells; a 800-pixel landscape width gives 160 as well. Spacing is not subtracted from the
		// screen width.
		int columnwidth = screenwidth / columncounts;
		gridView.setColumnWidth(columnwidth);
		gridItem_height = gridItem_width = columnwidth - 20;
	}

	private void setListener() {
		btnFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the inactive tab switches the panes and moves the arrow; a tap on the
				// already active tab opens its quick-action popup.
				if (layoutFile.getVisibility() == View.GONE) {
					btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_down), null);
					btnQueues.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					layoutFile.setVisibility(View.VISIBLE);
					layoutQueue.setVisibility(View.GONE);
				} else {
					int i = v.getPaddingRight();
					quickActionF.show(v, i);
				}
			}
		});
		btnQueues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layoutQueue.getVisibility() == View.GONE) {
					btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					btnQueues.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_down), null);
					layoutFile.setVisibility(View.GONE);
					layoutQueue.setVisibility(View.VISIBLE);
				} else {
					quickActionQ.show(v, 0);
				}
			}
		});
		ibSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens with the current iSort checked. A choice installs the matching
				// comparator, dismisses the dialog through the ad field, and relists currentDir
				// with the new order.
				ad = new AlertDialog.Builder(FilesQueueView.this).setSingleChoiceItems(R.array.sort_items, iSort, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							mDocsSorter = new CompNameLocal();
							iSort = 0;
							break;
						case 1:
							mDocsSorter = new CompSizeLocal();
							iSort = 1;
							break;
						case 2:
							mDocsSorter = new CompTimeLocal();
							iSort = 2;
							break;
						}
						ad.dismiss();
						new Thread(new ThreadDoc()).start();
					}
				}).create();
				ad.show();
			}
		});
		ibSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the listing up to father unless no listing has arrived yet or the current
				// listing is already the storage root, where there is no level above to show.
				if (father != null && !father.toString().equals(Environment.getExternalStorageDirectory().getParent())) {
					currentDir = father.toString();
					new Thread(new ThreadDoc()).start();
				}
			}
		});
		actv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Each text change starts a new listing thread. The filter reads actv at filtering
			// time and matches case-sensitively by substring, so "rep" matches "report.pdf" but
			// not "Report.pdf"; empty text lists everything.
			@Override
			public void afterTextChanged(Editable s) {
				if (!actv.getText().toString().equals("")) {
					mDocsFilter = new IDocsFilter() {
						@Override
						public boolean accept(String fileName) {
							return (fileName.contains(actv.getText().toString()));
						}
					};
				} else {
					mDocsFilter = null;
				}
				new Thread(new ThreadDoc()).start();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(FilesQueueView.this, SettingView.class);
				startActivity(mainIntent);
			}
		});
		btnGetPrinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user retry fetching printers after a failure, which code 2 shows this
				// button for.
				new Thread(new ThreadPrt()).start();
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Moves the red highlight in GalleryAdapter to the selected position, redrawing
				// only when it changed.
				galleryAdapter.setSelectItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("Output", "Long Click");
				// With no printers there is nothing to fetch details for, so the press is consumed
				// and ignored.
				if (printerList.size() == 0) {
					return true;
				}
				// Uses the gallery's selected position rather than the pressed one. The modulo
				// maps the endless gallery onto the list: with 3 printers, position 7 picks
				// printer 1.
				int gid = gallery.getSelectedItemPosition();
				printer = printerList.get(gid % printerList.size());
				// Fetches capabilities off the UI thread; the result arrives in
				// mIPrinterCapabilitiesListener and is stored in caps.
				new Thread(new ThreadPrtCaps()).start();
				return true;
			}
		});
		// GridView OnItemClickListener*****************
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps a cell to data. At the root, cells 0..dirs-1 are folders and the rest
				// files. Elsewhere cell 0 is "..", for example with 2 folders cells 1 and 2 are
				// dirList[0] and dirList[1] and cell 3 onward are files. Taps on files do nothing.
				if (father.toString().equals(Environment.getExternalStorageDirectory().getParent())) {
					if (position < dirList.size()) {
						currentDir = dirList.get(position).toString();
						new Thread(new ThreadDoc()).start();
					} else {
						if (fileList.size() > 0) {
						}
					}
				} else {
					if (position == 0) {
						currentDir = father.toString();
						new Thread(new ThreadDoc()).start();
					} else if (position > 0 && position < dirList.size() + 1) {
						currentDir = dirList.get(position - 1).toString();
						new Thread(new ThreadDoc()).start();
					} else {
						if (fileList.size() > 0) {
						}
					}
				}
				Log.i("Output", "finename: " + currentDir);
			}
		});
		// GridView OnItemLongClickListener********************************************************************************************
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Dragging is allowed only while printers are shown, and only from file cells,
				// using the same index layout as the click handler.
				if (gallery.getVisibility() != View.GONE && printerList.size() != 0) {
					if (father.toString().equals(Environment.getExternalStorageDirectory().getParent())) {
						if (position >= dirList.size() && fileList.size() > 0) {
							mDragController.setPosition(position);
							mDragController.startDrag(view);
						}
					} else {
						// For non-negative positions this reduces to position >= dirList.size() +
						// 1, that is, a file cell after ".." and the folders.
						if (position != 0 && (position <= 0 || position >= dirList.size() + 1) && fileList.size() > 0) {
							mDragController.setPosition(position);
							mDragController.startDrag(view);
						}
					}
				}
				return false;
			}
		});

		// ListView tap ticks the row
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the row's checkbox and records the new state by job title so getView can
				// restore it, keeping jobs_checked in step with the ticks.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.multiple_checkbox);
				checkBox.toggle();
				mapChecked.put(jobs_list.get(position).getJobTitle(), Boolean.valueOf(checkBox.isChecked()));
				if (checkBox.isChecked()) {
					jobs_checked.add(jobs_list.get(position));
				} else {
					jobs_checked.remove(jobs_list.get(position));
				}
			}
		});
		// btnQueue1********************************************************************************************
		btnQueue1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only on ticked jobs. The label is trimmed because it is set with trailing
				// spaces, and it decides between cancelling queued jobs and retrying failed ones.
				if (jobs_checked.size() > 0) {
					if (btnQueue1.getText().toString().trim().equals("Cancel")) {
						Log.i("Output", "Queued Cancel");
						new Thread(new ThreadDelJob(jobs_checked)).start();
					} else if (btnQueue1.getText().toString().trim().equals("Retry")) {
						Log.i("Output", "Error Retry");
						new Thread(new ThreadRetryJob(jobs_checked)).start();
					}
				}
			}
		});
		// btnQueue2********************************************************************************************
		btnQueue2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Output", "Done Clear All");
				// Deletes every job in the done list; successful deletions also remove each job
				// from the lists through the delete observer.
				new Thread(new ThreadDelJob(jobs_doneList)).start();
			}
		});
		// btnQueue3********************************************************************************************
		btnQueue3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticks every visible row, then deletes the whole queued or error list depending
				// on the label this button was given by the queue popup.
				for (int index = 0; index < listAdapter.getCount(); index++) {
					mapChecked.put(jobs_list.get(index).getJobTitle(), Boolean.valueOf(true));
					listAdapter.notifyDataSetChanged();
				}
				if (btnQueue3.getText().toString().trim().equals("Cancel All")) {
					Log.i("Output", "Queued Cancel All");
					new Thread(new ThreadDelJob(jobs_queuedList)).start();
				} else if (btnQueue3.getText().toString().trim().equals("Clear All")) {
					Log.i("Output", "Error Clear All");
					new Thread(new ThreadDelJob(jobs_errorList)).start();
				}
			}
		});

		// Only changes the button label; the grid always lists local storage through docsProvider.
		quickActionF.setOnActionItemClickListener(new QAQuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				if (pos == 0) {
					btnFiles.setText("Local Files");
				} else if (pos == 1) {
					btnFiles.setText("Google Docs");
				} else if (pos == 2) {
					btnFiles.setText("Dropbox");
				}
			}
		});
		// Points jobs_list at the chosen status list and sets which action buttons show with what
		// labels. The title text set here is what code 3 in mHandler later uses to re-point
		// jobs_list after ThreadJob replaces the lists.
		quickActionQ.setOnActionItemClickListener(new QAQuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				if (pos == 0) {
					tvQueueTitle.setText("Queued");
					jobs_list = jobs_queuedList;
					btnQueue1.setVisibility(View.VISIBLE);
					btnQueue1.setText("Cancel   ");
					btnQueue2.setVisibility(View.GONE);
					btnQueue3.setVisibility(View.VISIBLE);
					btnQueue3.setText("Cancel All");
				} else if (pos == 1) {
					tvQueueTitle.setText("Done");
					jobs_list = jobs_doneList;
					btnQueue1.setVisibility(View.INVISIBLE);
					btnQueue2.setVisibility(View.VISIBLE);
					btnQueue2.setText("Clear All");
					btnQueue3.setVisibility(View.INVISIBLE);
				} else if (pos == 2) {
					tvQueueTitle.setText("Error");
					jobs_list = jobs_errorList;
					btnQueue1.setVisibility(View.VISIBLE);
					btnQueue1.setText("Retry   ");
					btnQueue2.setVisibility(View.GONE);
					btnQueue3.setVisibility(View.VISIBLE);
					btnQueue3.setText("Clear All");
				}
				listAdapter.notifyDataSetChanged();
				layoutFile.setVisibility(View.GONE);
				layoutQueue.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setObserver() {
		mListJobsObserver = new IListJobsObserver() {
			public void onListingBegin() {
				// Code 7 shows the jobs progress bar while the remote listing runs.
				mHandler.sendEmptyMessage(7);
			}

			public void onListingFinish(final ArrayList<GCPJob> successJobs, final ArrayList<GCPJob> failedJobs, final ArrayList<GCPJob> queuedJobs) {
				// The shown lists change on the UI thread only, where the list view reads them.
				runOnUiThread(new Runnable() {
					public void run() {
						// Merges remote results into the existing lists and then removes duplicates
						// through HashSets, which relies on GCPJob equality and does not keep the order.
						// Code 3 then refreshes the list.
						jobs_doneList.addAll(successJobs);
						jobs_errorList.addAll(failedJobs);
						jobs_queuedList.addAll(queuedJobs);
						HashSet<GCPJob> hd = new HashSet<GCPJob>(jobs_doneList);
						jobs_doneList.clear();
						jobs_doneList.addAll(hd);
						HashSet<GCPJob> he = new HashSet<GCPJob>(jobs_errorList);
						jobs_errorList.clear();
						jobs_errorList.addAll(he);
						HashSet<GCPJob> hq = new HashSet<GCPJob>(jobs_queuedList);
						jobs_queuedList.clear();
						jobs_queuedList.addAll(hq);
						mHandler.sendEmptyMessage(3);
					}
				});
			}

			public void onListingFailed(int error) {
				System.out.println(error);
				// Code 4 hides the progress bar and shows a failure toast; the lists keep their
				// database contents.
				mHandler.sendEmptyMessage(4);
			}
		};
		docsProvider = new LocalDocsProvider();
		docsReceiver = new IDocsReceiver() {
			@Override
			public void onReceiveFailed(int error) {
			}

			@Override
			public void onReceiveEnd() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(final ArrayList dirs, final ArrayList files, final Object father) {
				// The grid reads these lists, so they change on the UI thread together with its
				// new adapter.
				runOnUiThread(new Runnable() {
					public void run() {
						dirList = dirs;
						fileList = files;
						FilesQueueView.father = father;
						mHandler.dispatchMessage(mHandler.obtainMessage(5));
					}
				});
			}
		};
		mJobsManager.setDeleteJobObserver(new IDeleteJobObserver() {
			@Override
			public void reviewJobStatus(final Boolean isSuccess, final GCPJob job) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Only a successful deletion changes the lists: the job is removed from all three,
						// then code 8 hides the progress bar and refreshes the list. A failed deletion
						// leaves everything as it was.
						if (isSuccess) {
							Log.i("Output", "Delete job done.");
							jobs_doneList.remove(job);
							jobs_queuedList.remove(job);
							jobs_errorList.remove(job);
							mHandler.sendEmptyMessage(8);
						}
					}
				});
			}
		});
		mJobsManager.setSubmitObserver(new ISubmitJobObserver() {
			// Last reported percentage, shared by all jobs. A message is posted only when the
			// value changes, so reports of 10, 10, 11 post twice.
			int iProgress = -1;

			@Override
			public void onSubmittingProcess(String jobTitle, int progress) {
				if(iProgress!=progress){
					iProgress = progress;
					mapProgress.put(jobTitle,new StringBuilder(String.valueOf(progress)).append("%").toString());
					mHandler.sendEmptyMessage(8);
					Log.i("Submit", "progress: " + iProgress + "%");
				}
			}

			@Override
			public void onSubmittingFininsh(String jobTitle) {
				// Clears the job's progress text and reloads jobs so its new status from the
				// database and the manager shows.
				mapProgress.put(jobTitle, "");
				Log.i("Submit", "onSubmittingFininsh");
				new Thread(new ThreadJob()).start();
			}

			@Override
			public void onSubmittingBegin(String jobTitle) {
				Log.i("Submit", "onSubmittingBegin " + jobTitle);
				// Shows "0%" at once and merges database jobs so the new job appears in the queued
				// list before upload progress comes in.
				mapProgress.put(jobTitle, "0%");
				getDBJob();
				mHandler.sendEmptyMessage(3);
			}

			@Override
			public void onSubmittiingFailed(String jobTitle, int status, String errString) {
				// Clears the progress text and reloads jobs, so the failed job can show up under
				// Error.
				mapProgress.put(jobTitle, "");
				Log.i("Submit", "onSubmittiingFailed");
				new Thread(new ThreadJob()).start();
			}
		});
		mIPrinterCapabilitiesListener = new IPrinterCapabilitiesListener() {
			// Stores the capabilities for ThreadSub; the loops only write each capability and its
			// values to the log. A null result keeps the previous caps.
			public void getCapabilitiesSuccess(GCPCapabilities cap) {
				if (cap != null) {
					caps = cap;
					ArrayList<CapabilityBase> capBaseList = caps.getAllItems();
					if (capBaseList != null) {
						for (int i = 0; i < capBaseList.size(); i++) {
							CapabilityBase capBase = capBaseList.get(i);
							ArrayList<CapaValue> capValueList = capBase.getValues();
							Log.i("Output", new StringBuilder(String.valueOf(capBase.getCapaDisplayName())).append(" : ").append(capBase.getCapaName()).toString());
							for (int j = 0; j < capValueList.size(); j++) {
								CapaValue capValue = capValueList.get(j);
								Log.i("Output", new StringBuilder(String.valueOf(capValue.getVauleDisplayName())).append(" : ").append(capValue.getVauleName()).toString());
							}
							Log.i("Output", "****************");
						}
					}
				}
			};
			// On failure caps keeps whatever it held before.
			public void getCapabilitiesFailed(int errorCode) {};
		};
	}

	private void getData() {
		// Without a token the login pane is shown and printers are not fetched; files and jobs are
		// still loaded either way.
		if (mAccountManager.getCurrentToken() == null) {
			layoutLogin.setVisibility(View.VISIBLE);
			layoutGetPrinter.setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
			layoutProgressBar.setVisibility(View.GONE);
		} else {
			Log.i("Output", "Auth token available");
			new Thread(new ThreadPrt()).start();
		}
		mDragController.callGridView(this);
		new Thread(new ThreadDoc()).start();
		new Thread(new ThreadJob()).start();
	}

	private void getDBJob() {
		Log.i("Submit", "getDBJob");
		// Merges waiting and transfer jobs into the queued list and error jobs into the error
		// list, then deduplicates. Jobs already in memory are kept even if they are no longer in
		// the database.
		ArrayList<GCPJob> jobs_queuedListDB = mDatabaseImpl.getJobs(mAccountManager.getCurrentAccount(), JOBSTATUS.WAITING);
		jobs_queuedListDB.addAll(mDatabaseImpl.getJobs(mAccountManager.getCurrentAccount(), JOBSTATUS.TRANSFER));
		ArrayList<GCPJob> jobs_errorListDB = mDatabaseImpl.getJobs(mAccountManager.getCurrentAccount(), JOBSTATUS.ERROR);
		jobs_queuedList.addAll(jobs_queuedListDB);
		jobs_errorList.addAll(jobs_errorListDB);
		HashSet<GCPJob> h = new HashSet<GCPJob>(jobs_queuedList);
		jobs_queuedList.clear();
		jobs_queuedList.addAll(h);
		HashSet<GCPJob> h1 = new HashSet<GCPJob>(jobs_errorList);
		jobs_errorList.clear();
		jobs_errorList.addAll(h1);
	}

	public void checkPosition(int position) {
		// Sets the tab arrows: 0 files up, 1 files down, 2 queues up, 3 queues down; any other
		// value changes nothing.
		if (position == 1) {
			btnQueues.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_down), null);
		} else if (position == 0) {
			btnQueues.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_up), null);
		} else if (position == 3) {
			btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			btnQueues.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_down), null);
		} else if (position == 2) {
			btnFiles.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			btnQueues.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.action_arrow_up), null);
		}
	}

	public void submitJob(int position) {
		filePath = "";
		fileType = "";
		// Uses the grid's cell layout, so position must be a file cell to get a path; otherwise
		// filePath stays "" and ThreadSub still starts with an empty path and type.
		if (father.toString().equals(Environment.getExternalStorageDirectory().getParent())) {
			if (position >= dirList.size() && fileList.size() > 0) {
				filePath = fileList.get(position - dirList.size()).toString();
			}
		} else {
			if (position != 0 && (position <= 0 || position >= dirList.size() + 1) && fileList.size() > 0) {
				filePath = fileList.get(position - 1 - dirList.size()).toString();
			}
		}
		if (!filePath.equals("")) {
			// The type comes from the last four path characters, lowercased: "a.docx" gives
			// "docx", which contains "doc", and ".jpg" contains "jpg". Unmatched endings leave
			// fileType "".
			String type = filePath.substring(filePath.length() - 4, filePath.length()).toLowerCase();
			if (type.indexOf("pdf") != -1) {
				fileType = "application/pdf";
			} else if (type.indexOf("jpeg") != -1 || type.indexOf("jpg") != -1) {
				fileType = "image/jpeg";
			} else if (type.indexOf("png") != -1) {
				fileType = "image/png";
			} else if (type.indexOf("doc") != -1 || type.indexOf("docx") != -1) {
				fileType = "application/msword";
			} else if (type.indexOf("xls") != -1 || type.indexOf("xlsx") != -1) {
				fileType = "application/vnd.ms-excel";
			}
			// printerList must be non-empty here, since the modulo would otherwise divide by zero;
			// the printer comes from the gallery selection, as in the long-press handler.
			int gid = gallery.getSelectedItemPosition();
			printer = printerList.get(gid % printerList.size());
		}
		new Thread(new ThreadSub()).start();
	}

	// getPrinterView**********************************************************************************
	class GalleryAdapter extends BaseAdapter {
		private int selectItem;
		private Context mContext;
		LayoutInflater mInflater;
		int mGalleryItemBackground;
		private Integer[] mImageIds = {R.drawable.icon_printer};

		public GalleryAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Calls the Activity's obtainStyledAttributes; the first attribute's resource id, or 0
			// if it is absent, is read before the TypedArray is recycled.
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectItem(int selectItem) {
			// Skips the redraw when the same position is selected again.
			if (this.selectItem != selectItem) {
				this.selectItem = selectItem;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryViewHolder holder;
			if (convertView == null) {
				holder = new GalleryViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.galleryimage);
				holder.text = (TextView) convertView.findViewById(R.id.gallerytext);
				convertView.setTag(holder);
			} else {
				holder = (GalleryViewHolder) convertView.getTag();
			}
			int listLen = printerList.size();
			// With no printers yet, cells show only the printer icon and no name.
			if (listLen == 0) {
				holder.pic.setImageResource(mImageIds[position % mImageIds.length]);
			} else {
				holder.text.setText(printerList.get(position % listLen).getPrinterName());
				holder.pic.setImageResource(mImageIds[position % mImageIds.length]);
			}
			// Only the selected position gets red text.
			if (position == selectItem) {
				holder.text.setTextColor(Color.RED);
			}
			// Every cell is given a fixed 180x152 size.
			convertView.setLayoutParams(new Gallery.LayoutParams(180, 152));
			return convertView;
		}
	}

	// Holds a cell's views so that a recycled cell skips the lookups
	static class GalleryViewHolder {
		TextView text;
		ImageView pic;
	}

	// GridView************************************************************************
	public class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		LayoutInflater mInflater;
		int mGalleryItemBackground;

		public GridViewAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		/**
		 * The root listing has no ".." cell; elsewhere one extra cell is counted, so 2 folders and
		 * 3 files give 6 cells.
		 */
		public int getCount() {
			return father.toString().equals(Environment.getExternalStorageDirectory().getParent()) ? (dirList.size() + fileList.size()) : (dirList.size() + fileList.size() + 1);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder gridHolder;
			if (convertView == null) {
				gridHolder = new GridViewHolder();
				convertView = mInflater.inflate(R.layout.grid_item, null);
				gridHolder.img = (ImageView) convertView.findViewById(R.id.gridimage);
				gridHolder.gridtext = (TextView) convertView.findViewById(R.id.gridtext);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridViewHolder) convertView.getTag();
			}
			// Reserves three lines of text: ceil(textSize) + 4 per line times 3, for example a
			// 14-pixel text size gives 54 pixels.
			gridHolder.gridtext.setHeight((int) (Math.ceil(gridHolder.gridtext.getTextSize()) + 4) * 3);
			gridHolder.gridtext.setWidth(gridItem_width);
			if (father.toString().equals(Environment.getExternalStorageDirectory().getParent())) {
				if (position < dirList.size()) {
					gridHolder.img.setImageResource(R.drawable.folder);
					String filename = dirList.get(position).toString();
					String name = filename.substring(filename.lastIndexOf(File.separator) + 1);
					gridHolder.gridtext.setText(name);
				} else {
					if (fileList.size() > 0) {
						String filename = fileList.get(position - dirList.size()).toString();
						String name = filename.substring(filename.lastIndexOf(File.separator) + 1);
						gridHolder.gridtext.setText(name);
						// Prefers a thumbnail from Util; without one the icon is picked from the
						// name's last four characters, where "xlsx" matches "xls" and "docx"
						// matches "doc".
						Bitmap bm = Util.getThumbnail(getContentResolver(), filename);
						if (bm != null) {
							gridHolder.img.setImageBitmap(bm);
						} else {
							String type = name.substring(Math.max(0, name.length() - 4), name.length());
							if (type.indexOf("pdf") != -1) {
								gridHolder.img.setImageResource(R.drawable.icon_pdf);
							} else if (type.indexOf("xls") != -1 || type.indexOf("xlsx") != -1) {
								gridHolder.img.setImageResource(R.drawable.icon_excel);
							} else if (type.indexOf("doc") != -1 || type.indexOf("docx") != -1) {
								gridHolder.img.setImageResource(R.drawable.icon_word);
							} else {
								gridHolder.img.setImageResource(R.drawable.doc);
							}
						}
					}
				}
			} else {
				if (position == 0) {
					gridHolder.img.setImageResource(R.drawable.folder);
					gridHolder.gridtext.setText("..");
				} else if (position > 0 && position < dirList.size() + 1) {
					gridHolder.img.setImageResource(R.drawable.folder);
					String filename = dirList.get(position - 1).toString();
					String name = filename.substring(filename.lastIndexOf(File.separator) + 1);
					gridHolder.gridtext.setText(name);
				} else {
					if (fileList.size() > 0) {
						String filename = fileList.get(position - 1 - dirList.size()).toString();
						String name = filename.substring(filename.lastIndexOf(File.separator) + 1);
						gridHolder.gridtext.setText(name);
						Bitmap bm = Util.getThumbnail(getContentResolver(), filename);
						if (bm != null) {
							gridHolder.img.setImageBitmap(bm);
						} else {
							String type = name.substring(Math.max(0, name.length() - 4), name.length());
							if (type.indexOf("pdf") != -1) {
								gridHolder.img.setImageResource(R.drawable.icon_pdf);
							} else if (type.indexOf("xls") != -1 || type.indexOf("xlsx") != -1) {
								gridHolder.img.setImageResource(R.drawable.icon_excel);
							} else if (type.indexOf("doc") != -1 || type.indexOf("docx") != -1) {
								gridHolder.img.setImageResource(R.drawable.icon_word);
							} else {
								gridHolder.img.setImageResource(R.drawable.doc);
							}
						}
					}
				}
			}
			// Crops images to fill the square cell set just below.
			gridHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setLayoutParams(new AbsListView.LayoutParams(gridItem_width, gridItem_height));
			return convertView;
		}
	}

	// Holds a cell's views so that a recycled cell skips the lookups
	static class GridViewHolder {
		ImageView img;
		TextView gridtext;
	}

	// ListView**************************************************************************
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater;

		/**
		 * Creates the two maps that the list click handler and the submit observer write into, so
		 * this adapter must exist before either runs.
		 */
		public ListViewAdapter(Context context) {
			mapChecked = new HashMap<String, Boolean>();
			mapProgress = new HashMap<String, String>();
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return jobs_list.size();
		}

		public Object getItem(int position) {
			return jobs_list.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_1, null);
			}
			TextView tvJobTitle = (TextView) convertView.findViewById(R.id.multiple_title);
			tvJobTitle.setText(jobs_list.get(position).getJobTitle());
			TextView tvJobStatus = (TextView) convertView.findViewById(R.id.multiple_summary);
			tvJobStatus.setText(jobs_list.get(position).getJobStatus());
			TextView tvJobProgress = (TextView) convertView.findViewById(R.id.multiple_progress);
			// Rows with no progress entry get null, which shows an empty text.
			tvJobProgress.setText(mapProgress.get(jobs_list.get(position).getJobTitle()));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multiple_checkbox);
			// Recycled rows keep old checkbox state, so a missing entry must set it back to
			// unchecked.
			if (mapChecked.get(jobs_list.get(position).getJobTitle()) != null) {
				checkBox.setChecked(mapChecked.get(jobs_list.get(position).getJobTitle()).booleanValue());
			} else {
				checkBox.setChecked(false);
			}
			return convertView;
		}
	}

	// handler************************************************************************************
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { // runs on the UI thread
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				layoutLogin.setVisibility(View.GONE);
				layoutGetPrinter.setVisibility(View.GONE);
				gallery.setVisibility(View.GONE);
				layoutProgressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				// A fresh adapter is built every time, so the gallery reads the printerList just
				// stored by ThreadPrt.
				galleryAdapter = new GalleryAdapter(FilesQueueView.this);
				gallery.setAdapter(galleryAdapter);
				layoutLogin.setVisibility(View.GONE);
				layoutGetPrinter.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				layoutProgressBar.setVisibility(View.GONE);
				break;
			case 2:
				layoutLogin.setVisibility(View.GONE);
				layoutGetPrinter.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.GONE);
				layoutProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Get printer failed.", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				pbJobs.setVisibility(View.GONE);
				// ThreadJob replaces the list objects, so jobs_list must be pointed again at the
				// current one for the title shown before notifying the adapter.
				if (tvQueueTitle.getText().toString().equals("Error")) {
					jobs_list = jobs_errorList;
				} else if (tvQueueTitle.getText().toString().equals("Done")) {
					jobs_list = jobs_doneList;
				} else if (tvQueueTitle.getText().toString().equals("Queued")) {
					jobs_list = jobs_queuedList;
				}
				listAdapter.notifyDataSetChanged();
				break;
			case 4:
				pbJobs.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Get GCPjoblist failed.", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// The grid gets a new adapter for each listing instead of a change notification.
				gridAdapter = new GridViewAdapter(FilesQueueView.this);
				gridView.setAdapter(gridAdapter);
				break;
			case 6:
				Toast.makeText(getApplicationContext(), "Please check your SDCard.", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				pbJobs.setVisibility(View.VISIBLE);
				break;
			case 8:
				pbJobs.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// Thread*************************************************************************************************
	class ThreadPrt implements Runnable {
		public void run() {
			// Runs the printer listing; its callbacks post codes 0, 1 or 2 and store the result in
			// printerList.
			mPrinterManager.getPrinters(new IListPrintersObserver() {
				public void onListingBegin() {
					mHandler.sendEmptyMessage(0);
				}

				public void onListingFinish(ArrayList printers) {
					printerList = printers;
					mHandler.sendEmptyMessage(1);
				}

				public void onListingFailed(int error) {
					System.out.println(error);
					mHandler.sendEmptyMessage(2);
				}
			});
		}
	}

	class ThreadJob implements Runnable {
		public void run() {
			// Replaces the queued and error lists with new lists read from the database, so
			// jobs_list still refers to the old lists until code 3. The done list is not reset and
			// only grows through the merge in onListingFinish.
			jobs_queuedList = mDatabaseImpl.getJobs(mAccountManager.getCurrentAccount(), JOBSTATUS.WAITING);
			jobs_queuedList.addAll(mDatabaseImpl.getJobs(mAccountManager.getCurrentAccount(), JOBSTATUS.TRANSFER));
			jobs_errorList = mDatabaseImpl.getJobs(mAccountManager.getCurrentAccount(), JOBSTATUS.ERROR);
			// The remote listing then merges into these fresh lists through mListJobsObserver.
			mJobsManager.getJobs(mListJobsObserver);
		}
	}

	class ThreadDoc implements Runnable {
		public void run() {
			// Lists only when external storage is mounted; otherwise code 6 shows a toast and the
			// grid keeps its old content.
			if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
				GCPFile dir = new GCPFile();
				dir.setFilePath(currentDir);
				docsProvider.getDocs(dir, mDocsFilter, mDocsSorter, docsReceiver);
				mDocsFilter = null;
			} else {
				mHandler.sendEmptyMessage(6);
			}
		}
	}

	class ThreadSub implements Runnable {
		public void run() {
			// Builds settings from the fetched capabilities: NumCopies gets the single value "1"
			// and every other capability gets null values, then the PrintSettings singleton is
			// updated and its settings are submitted. Without capabilities the job is submitted
			// with null settings.
			if (caps != null) {
				PrintSettings prtSet = PrintSettings.getInstance();
				ArrayList<CapabilityBase> settings = caps.getAllItems();
				if (settings != null) {
					for (CapabilityBase capBase : settings) {
						if (capBase.getCapaName().equals("NumCopies")) {
							ArrayList<CapaValue> values = new ArrayList<CapaValue>();
							CapaValue value = new CapaValue();
							value.setVauleName("1");
							values.add(value);
							capBase.setValues(values);
						} else {
							capBase.setValues(null);
						}
					}
					prtSet.updateSettings(settings);
					Log.i("Output", prtSet.getSettings().toString());
					mJobsManager.submitJob(filePath, fileType, printer, prtSet.getSettings());
				} else {
					mJobsManager.submitJob(filePath, fileType, printer, null);
				}
			} else {
				Log.i("Output", "caps==null");
				mJobsManager.submitJob(filePath, fileType, printer, null);
			}
		}
	}

	class ThreadPrtCaps implements Runnable {
		public void run() {
			mPrinterManager.getPrinterDetails(printer, mIPrinterCapabilitiesListener);
		}
	}

	/**
	 * Deletes a snapshot of the given list. The snapshot keeps the delete observer's removals from
	 * the same live list apart from the list being passed to deleteJobs.
	 */
	class ThreadDelJob implements Runnable {
		ArrayList<GCPJob> listJobs;

		public ThreadDelJob(ArrayList<GCPJob> listJobs) {
			this.listJobs = listJobs;
		}

		public void run() {
			// Code 7 shows the progress bar; code 8 from a successful deletion hides it again.
			mHandler.sendEmptyMessage(7);
			mJobsManager.deleteJobs((ArrayList<GCPJob>) listJobs.clone());
			// Removing a list from itself empties it, so the ticks no longer refer to any jobs.
			jobs_checked.removeAll(jobs_checked);
		}
	}

	class ThreadRetryJob implements Runnable {
		ArrayList<GCPJob> listJobs;

		public ThreadRetryJob(ArrayList<GCPJob> listJobs) {
			this.listJobs = listJobs;
		}

		public void run() {
			// Retries a snapshot of the ticked jobs and empties jobs_checked; unlike deletion it
			// posts no progress code.
			mJobsManager.retryJobs((ArrayList<GCPJob>) listJobs.clone());
			jobs_checked.removeAll(jobs_checked);
		}
	}
}
