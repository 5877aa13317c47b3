/*
 * Shows the signed-in account's cloud print jobs in one filterable list, and submits a pending
 * file when the screen is opened with a file and printer ready. Jobs come from two places: three
 * server lists (done, error, queued) fetched through JobsManager, and two local-database lists
 * (waiting/transfer, error) read by getDBJob. sortJoblist merges these for the current filter into
 * jobs_list, which is the only list the adapter reads. Background threads and observer callbacks
 * never touch the views directly: they post numbered messages to mHandler, which shows or hides
 * the spinner, shows a toast, refreshes the adapter or re-sorts on the UI thread. The three server
 * lists are also cached in mApp, so reopening the screen reuses them instead of fetching again.
 */
package com.vallenor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.GCPAccountSettings;
import com.vallenor.controllers.account.GoogleServiceType;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.account.IRequestAuthenticate;
import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.controllers.database.DatabaseImpl;
import com.vallenor.controllers.database.IDatabaseJoblist;
import com.vallenor.controllers.jobs.IDeleteJobObserver;
import com.vallenor.controllers.jobs.IListJobsObserver;
import com.vallenor.controllers.jobs.ISubmitJobObserver;
import com.vallenor.controllers.jobs.JOBSTATUS;
import com.vallenor.controllers.jobs.JobsManager;
import com.vallenor.controllers.printers.PrintSettings;
import com.vallenor.models.gcp.GCPJob;
import com.vallenor.models.gcp.JobComparator;
import com.vallenor.util.DPLog;
import com.vallenor.util.SubmitTrackEvent;
import com.vallenor.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsActivity extends SuperActivity {
	/**
	 * Log tag shared by the analytics lines in ThreadSubGCPFile.
	 */
	private final String GOOGLEANALYTICS = "GoogleAnalytics";

	private String pageViewName = "PrintJobsView";

	private ListView listViewPrintJobs;
	private Button btnAll, btnFailed, btnSuccessful;

	/**
	 * Runs list, submit and delete requests; onCreate creates it before setListeners, which
	 * registers the submit and delete observers on it.
	 */
	private JobsManager mJobsManager;
	private IAccountManager mAccountManager;
	private IDatabaseJoblist mDatabaseImpl;

	/**
	 * The lists without the DB suffix are filled from the server listing, and the DB ones by
	 * getDBJob from the local database for the current account.
	 */
	private ArrayList<GCPJob> jobs_queuedList;
	private ArrayList<GCPJob> jobs_queuedListDB;
	private ArrayList<GCPJob> jobs_errorList;
	private ArrayList<GCPJob> jobs_errorListDB;
	private ArrayList<GCPJob> jobs_doneList;
	/**
	 * Merged, filtered and sorted list that the adapter reads; it is rebuilt by sortJoblist and
	 * trimmed directly after a delete.
	 */
	private ArrayList<GCPJob> jobs_list;
	/**
	 * Holds the job picked by the last long click: it is cleared and then given exactly one entry,
	 * so it holds at most one job.
	 */
	private ArrayList<GCPJob> jobs_checked;
	/**
	 * Filter key: "all", "done" or "error"; sortJoblist matches only these three, and any other
	 * value leaves jobs_list empty.
	 */
	private String currentJobs;

	private ListViewAdapter listAdapter;
	/**
	 * Both maps are created in the ListViewAdapter constructor, so the submit observer and getView
	 * rely on the adapter having been built in onCreate first.
	 */
	private Map<String, Boolean> mapChecked;
	/**
	 * Submit progress text such as "40%", keyed by the job title given to the submit observer.
	 */
	private Map<String, String> mapProgress;

	/**
	 * Kept so the authentication callback can check the isStartFormMenu extra after onCreate has
	 * returned.
	 */
	private Intent jobIntent;

	private GCPAccountSettings gcpAccountSettings;
	private String accountNameFromLastActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.print_jobs);

		// The account name is not known yet, so the {0} placeholder is blanked until one of the
		// cases below sets it.
		setTitle(getString(R.string.TITLE_PRINTER).replace("{0}", ""));

		// init UI binding
		this.btnSuccessful = (Button) findViewById(R.id.btnSuccessful);
		this.btnFailed = (Button) findViewById(R.id.btnFailed);
		this.btnAll = (Button) findViewById(R.id.btnAll);

		this.listViewPrintJobs = (ListView) findViewById(R.id.listViewPrintJobs);

		// init
		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		this.mAccountManager = gcpAccountFactory.createAccountManager();
		this.mJobsManager = new JobsManager();
		this.mDatabaseImpl = new DatabaseImpl();

		this.jobs_doneList = new ArrayList<GCPJob>();
		this.jobs_errorList = new ArrayList<GCPJob>();
		this.jobs_queuedList = new ArrayList<GCPJob>();
		this.jobs_list = new ArrayList<GCPJob>();
		this.jobs_errorListDB = new ArrayList<GCPJob>();
		this.jobs_queuedListDB = new ArrayList<GCPJob>();

		this.jobs_checked = new ArrayList<GCPJob>();

		// The adapter is given jobs_list through the outer instance, so re-sorting that list and
		// sending message 3 is enough to redraw the view.
		this.listAdapter = new ListViewAdapter(JobsActivity.this);
		this.listViewPrintJobs.setAdapter(listAdapter);

		// Starts on the "all" filter; the red text marks the active filter button, and every
		// filter button resets all three colours.
		this.currentJobs = "all";
		btnAll.setTextColor(Color.RED);
		btnFailed.setTextColor(Color.WHITE);
		btnSuccessful.setTextColor(Color.WHITE);

		setListeners();

		jobIntent = getIntent();

		// Authentication callback: a successful request of type 3 repeats the load-and-submit
		// steps of case 0 below; anything else shows a network error toast.
		gcpAccountSettings = new GCPAccountSettings(new IRequestAuthenticate() {

			@Override
			public void requested(int requestType, Boolean bSuccessful) {
				System.out.println(">>>> requested");
				if (requestType == GoogleServiceType.CLOUDPRINT
						&& bSuccessful) {
					mHandler.sendEmptyMessage(1);
					// The cache counts as empty only when all three server lists are null;
					// otherwise the cached lists are adopted by reference and merged straight
					// away.
					if (mApp.getJobsListQ() == null
							&& mApp.getJobsListD() == null
							&& mApp.getJobsListE() == null) {
						new Thread(new ThreadJob()).start();
					} else {
						jobs_queuedList = mApp.getJobsListQ();
						jobs_errorList = mApp.getJobsListE();
						jobs_doneList = mApp.getJobsListD();
						sortJoblist();
					}
					// A pending file is submitted only when the screen was not opened from the
					// menu (extra missing or false) and both the file and the printer are set.
					if ((jobIntent.getExtras() == null || !jobIntent
							.getExtras().getBoolean("isStartFormMenu", false))
							&& mApp.getGcpFileForSubmit() != null
							&& mApp.getPrinter() != null) {
						new Thread(new ThreadSubGCPFile()).start();
					}
				} else {
					errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
					mHandler.sendEmptyMessage(2);
				}
			}
		}, this);

		// Turns the spinner on before the account check, which can take a while.
		mHandler.sendEmptyMessage(0);

		// The result picks the start-up path: 0 loads jobs and may submit at once; 1 and 2 save
		// the account with true, 3 saves it with false; 4 opens the account dialog, and the
		// callback above takes over after authentication.
		int res = Util.showDialog(mAccountManager,
				new WritelyAccountFactory().createAccountManager());
		switch (res) {
		case 0:
			mHandler.sendEmptyMessage(1);
			if (mApp.getJobsListQ() == null && mApp.getJobsListD() == null
					&& mApp.getJobsListE() == null) {
				new Thread(new ThreadJob()).start();
			} else {
				jobs_queuedList = mApp.getJobsListQ();
				jobs_errorList = mApp.getJobsListE();
				jobs_doneList = mApp.getJobsListD();
				sortJoblist();
			}
			if ((jobIntent.getExtras() == null || !jobIntent.getExtras()
					.getBoolean("isStartFormMenu", false))
					&& mApp.getGcpFileForSubmit() != null
					&& mApp.getPrinter() != null) {
				new Thread(new ThreadSubGCPFile()).start();
			}
			setTitle(getString(R.string.TITLE_PRINTER).replace("{0}",
					Util.utilAccount));
			break;
		case 1:
			gcpAccountSettings.saveAccount(Util.utilAccount, "", true);
			setTitle(getString(R.string.TITLE_PRINTER).replace("{0}",
					Util.utilAccount));
			break;
		case 2:
			gcpAccountSettings.saveAccount(Util.utilAccount, "", true);
			setTitle(getString(R.string.TITLE_PRINTER).replace("{0}",
					Util.utilAccount));
			break;
		case 3:
			gcpAccountSettings.saveAccount(Util.utilAccount, "", false);
			setTitle(getString(R.string.TITLE_PRINTER).replace("{0}",
					Util.utilAccount));
			break;
		case 4:
			showAccountDialog(this, gcpAccountSettings, null);
			break;
		}

		googleAnalytics.trackPageView(pageViewName);// google analytics
	}

	/**
	 * Starts a server listing; the results arrive in mListJobsObserver, which fills the three
	 * server lists and posts message 5 to re-sort.
	 */
	class ThreadJob implements Runnable {

		@Override
		public void run() {
			mJobsManager.getJobs(mListJobsObserver);

		}

	}

	/**
	 * Deletes the given jobs in the background; the delete observer reports each result.
	 */
	class ThreadDelJob implements Runnable {

		ArrayList<GCPJob> listJobs;

		public ThreadDelJob(ArrayList<GCPJob> listJobs) {
			this.listJobs = listJobs;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			// Passes a shallow copy, so a later long click that clears and refills jobs_checked
			// does not change the list being deleted.
			mJobsManager.deleteJobs((ArrayList<GCPJob>) listJobs.clone());
		}

	}

	/**
	 * Submits mApp's pending file to mApp's printer with the current print settings, sends one
	 * analytics event first and then resets the settings. The callers start it only after checking
	 * that both the file and the printer are non-null.
	 */
	class ThreadSubGCPFile implements Runnable {
		@Override
		public void run() {
			// Default reported size when there are no settings or no page-size capability in them.
			String printSize = "AUTO";
			// Google analytics

			if (PrintSettings.getInstance().getSettings() != null) {
				DPLog.i(GOOGLEANALYTICS, "submitJob----->"
						+ PrintSettings.getInstance().getSettings().toString());
				try {
					JSONArray jsonArray = new JSONObject(PrintSettings
							.getInstance().getSettings().toString())
							.getJSONArray("capabilities");
					DPLog.i(GOOGLEANALYTICS, "jsonArrayLength----->"
							+ jsonArray.length());
					// Scans every capability entry; if several are named psk:PageMediaSize, the
					// last one's value wins. A JSON error keeps whatever value was read so far.
					for (int i = 0; i < jsonArray.length(); i++) {
						DPLog.i(GOOGLEANALYTICS, "jsonArrayName---->"
								+ jsonArray.getJSONObject(i).getString("name")
										.toString());
						if (jsonArray.getJSONObject(i).getString("name")
								.toString().equals("psk:PageMediaSize")) {
							DPLog.i(GOOGLEANALYTICS, "JSONObjectName----->"
									+ jsonArray
											.getJSONObject(i)
											.getString("value")
											.toString());
							printSize = jsonArray.getJSONObject(i)
									.getString("value").toString();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			String fileTitle = mApp.getGcpFileForSubmit().getFileTitle()
					.toString();
			SubmitTrackEvent submitTrackEvent = new SubmitTrackEvent(fileTitle,
					googleAnalytics, printSize);
			// Picks the analytics event by file type: Evernote and webpage files use
			// ENAndWebTrackEvent, the other known types use PrintTrackEvent, and any unmatched
			// type is reported as "UNKNOWN".
			if (mApp.getGcpFileForSubmit().getGlobelType().toString()
					.equals("LOCAL_FILE")) {
				DPLog.i(GOOGLEANALYTICS, "GoogleAnalytics" + " " + fileTitle
						+ " " + printSize + " "
						+ mApp.getGcpFileForSubmit().getGlobelType().toString());
				submitTrackEvent.PrintTrackEvent("Print - Local");
			} else if (mApp.getGcpFileForSubmit().getGlobelType().toString()
					.equals("EVERNOTE_FILE")) {
				DPLog.i(GOOGLEANALYTICS, "GoogleAnalytics" + " " + fileTitle
						+ " " + printSize + " "
						+ mApp.getGcpFileForSubmit().getGlobelType().toString());
				submitTrackEvent.ENAndWebTrackEvent("Print - Evernote");
			} else if (mApp.getGcpFileForSubmit().getGlobelType().toString()
					.equals("DROPBOX_FILE")) {
				DPLog.i(GOOGLEANALYTICS, "GoogleAnalytics" + " " + fileTitle
						+ " " + printSize + " "
						+ mApp.getGcpFileForSubmit().getGlobelType().toString());
				submitTrackEvent.PrintTrackEvent("Print - Dropbox");
			} else if (mApp.getGcpFileForSubmit().getGlobelType().toString()
					.equals("WISE_FILE")
					|| mApp.getGcpFileForSubmit().getGlobelType().toString()
							.equals("WRITELY_FILE")) {
				DPLog.i(GOOGLEANALYTICS, "GoogleAnalytics" + " " + fileTitle
						+ " " + printSize + " "
						+ mApp.getGcpFileForSubmit().getGlobelType().toString());
				submitTrackEvent.PrintTrackEvent("Print - Google Docs");
			} else if (mApp.getGcpFileForSubmit().getGlobelType().toString()
					.equals("WEBPAGE_FILE")) {
				DPLog.i(GOOGLEANALYTICS, "GoogleAnalytics" + " " + fileTitle
						+ " " + printSize + " "
						+ mApp.getGcpFileForSubmit().getGlobelType().toString());
				submitTrackEvent.ENAndWebTrackEvent("Print - Webpage");
			} else {
				DPLog.i(GOOGLEANALYTICS, "GoogleAnalytics" + " " + fileTitle
						+ " " + printSize + " "
						+ mApp.getGcpFileForSubmit().getGlobelType().toString());
				submitTrackEvent.PrintTrackEvent("UNKNOWN");
			}

			// Progress, finish and failure for this submit come back through the observer
			// registered in setListeners.
			mJobsManager.submitJob(mApp.getGcpFileForSubmit(),
					mApp.getPrinter(), PrintSettings.getInstance()
							.getSettings());

			// After submitting, the settings are replaced with an empty list, so the next submit
			// starts without the previous capabilities; the two log lines show the values before
			// and after.
			if (PrintSettings.getInstance().getSettings() != null) {
				DPLog.i("Submit", PrintSettings.getInstance().getSettings()
						.toString());
				PrintSettings.getInstance().updateSettings(
						new ArrayList<>());
				DPLog.i("Submit", PrintSettings.getInstance().getSettings()
						.toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode == RESULT_OK ?" + (resultCode == RESULT_OK));
		switch (requestCode) {
		// Result of the request with code 3: on success the spinner is shown and the account is
		// saved; otherwise message 4 closes this screen.
		case GoogleServiceType.CLOUDPRINT:
			if (resultCode == RESULT_OK) {
				// The account asked for: the one picked in the sign-in dialog, else the stored one.
				accountNameFromLastActivity = googleAccount != null ? googleAccount : Util.utilAccount;
				mHandler.sendEmptyMessage(0);
				gcpAccountSettings.saveAccount(accountNameFromLastActivity, "",
						true);
				System.out.println(">>>> have permission for cloudprint");
			} else {
				mHandler.sendEmptyMessage(4);
				System.out.println(">>>> no permission for cloudprint");
			}
			break;
		}
	}

	/**
	 * Rebuilds jobs_list for currentJobs. Jobs with an empty time string are taken out, the rest
	 * are sorted with JobComparator, and the untimed ones are appended in their merged order. For
	 * example, with "all" and one done, one error and one untimed DB job, the untimed job always
	 * ends up last. It then posts message 3 to redraw the list.
	 */
	private void sortJoblist() {
		jobs_list.clear();

		if (currentJobs.equals("all")) {
			// "all" merges all five lists, "done" only the server done list, and "error" both
			// error lists; queued jobs appear only under "all".
			jobs_list.addAll(jobs_doneList);
			jobs_list.addAll(jobs_errorList);
			jobs_list.addAll(jobs_queuedList);
			jobs_list.addAll(jobs_queuedListDB);
			jobs_list.addAll(jobs_errorListDB);
		} else if (currentJobs.equals("done")) {
			jobs_list.addAll(jobs_doneList);
		} else if (currentJobs.equals("error")) {
			jobs_list.addAll(jobs_errorList);
			jobs_list.addAll(jobs_errorListDB);
		}

		ArrayList<GCPJob> jobs_tmp = new ArrayList<GCPJob>();

		for (int j = 0; j < jobs_list.size(); j++) {
			// getJobTime must not return null here, because equals is called on it for every job.
			if (jobs_list.get(j).getJobTime().equals("")) {
				jobs_tmp.add(jobs_list.get(j));
			}
		}
		jobs_list.removeAll(jobs_tmp);

		Collections.sort(jobs_list, new JobComparator());
		jobs_list.addAll(jobs_tmp);
		mHandler.sendEmptyMessage(3);
	}

	/**
	 * Menu item id 0 is the delete entry added by the context menu listener; it deletes the job
	 * saved by the long click. Other ids return false so they are handled elsewhere.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isItemEvenHandled = false;
		switch (item.getItemId()) {
		case 0:
			Log.i("Output", "delete this job");
			// delete job;
			new Thread(new ThreadDelJob(jobs_checked)).start();
			isItemEvenHandled = true;
		}
		return isItemEvenHandled;
	}

	/**
	 * Wires the filter buttons, the long-click delete menu and the three JobsManager observers.
	 * onCreate calls this before any thread or submit starts, so mListJobsObserver and the other
	 * observers are set before they can be used.
	 */
	private void setListeners() {
		btnSuccessful.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentJobs = "done";
				btnAll.setTextColor(Color.WHITE);
				btnFailed.setTextColor(Color.WHITE);
				btnSuccessful.setTextColor(Color.RED);
				// The adapter is set again before re-sorting; it is the same adapter object each
				// time.
				listViewPrintJobs.setAdapter(listAdapter);
				sortJoblist();

			}
		});

		btnFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentJobs = "error";
				btnAll.setTextColor(Color.WHITE);
				btnFailed.setTextColor(Color.RED);
				btnSuccessful.setTextColor(Color.WHITE);
				listViewPrintJobs.setAdapter(listAdapter);
				sortJoblist();
			}
		});

		listViewPrintJobs
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						jobs_checked.clear();
						// position indexes jobs_list, the list the adapter shows, so the saved job
						// is the row that was pressed.
						jobs_checked.add(jobs_list.get(position));
						listViewPrintJobs.showContextMenu();// show del option
															// menu
						return true;
					}

				});
		listViewPrintJobs
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0, R.string.OM_TITLE_DELETE_JOB);
					}
				});

		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentJobs = "all";
				btnAll.setTextColor(Color.RED);
				btnFailed.setTextColor(Color.WHITE);
				btnSuccessful.setTextColor(Color.WHITE);
				listViewPrintJobs.setAdapter(listAdapter);
				sortJoblist();
			}
		});

		mListJobsObserver = new IListJobsObserver() {

			@Override
			public void onListingBegin() {
				mHandler.sendEmptyMessage(0);
			}

			// Replaces the contents of the three server lists in place and stores those same
			// objects in mApp as the cache. It then hides the spinner and posts message 5, so the
			// merge runs on the UI thread and not on the listing thread.
			@Override
			public void onListingFinish(ArrayList<GCPJob> successJobs,
					ArrayList<GCPJob> failedJobs, ArrayList<GCPJob> queuedJobs) {
				jobs_doneList.clear();
				jobs_errorList.clear();
				jobs_queuedList.clear();
				jobs_doneList.addAll(successJobs);
				jobs_errorList.addAll(failedJobs);
				jobs_queuedList.addAll(queuedJobs);

				mApp.setJobsListQ(jobs_queuedList);
				mApp.setJobsListD(jobs_doneList);
				mApp.setJobsListE(jobs_errorList);

				mHandler.sendEmptyMessage(1);
				mHandler.sendEmptyMessage(5);
			}

			@Override
			public void onListingFailed(int reason) {
				System.out.println(reason);
				// The {0} placeholder takes the app name; the failure reason is only printed.
				errorMSG = getString(
						R.string.MSG_NETWORK_ERROR_DURING_GETTTING_PRINT_JOBs)
						.replace("{0}", getString(R.string.APP_NAME));
				mHandler.sendEmptyMessage(2);
			}

		};

		mJobsManager.setSubmitObserver(new ISubmitJobObserver() {
			// Last percentage reported; repeated calls with the same value are ignored, so the
			// list redraws only when the number changes.
			int iProgress = -1;

			@Override
			public void onSubmittingProcess(String jobTitle, int th) {
				if (iProgress != th) {
					iProgress = th;
					// An empty job title gets no progress entry, but the list is still redrawn.
					if (!jobTitle.equals("")) {
						mapProgress.put(jobTitle, th + "%");
					}
					mHandler.sendEmptyMessage(3);
					Log.i("Submit", "progress: " + iProgress + "%");
				}
			}

			@Override
			public void onSubmittingFininsh(String jobTitle) {
				if (!jobTitle.equals("")) {
					mapProgress.remove(jobTitle);
				}
				mHandler.sendEmptyMessage(3);
				Log.i("Submit", "onSubmittingFininsh");
				getDBJob();
				new Thread(new ThreadJob()).start();
			}

			@Override
			public void onSubmittingBegin(String jobTitle) {
				Log.i("Submit", "onSubmittingBegin " + jobTitle);
				if (!jobTitle.equals("")) {
					mapProgress.put(jobTitle, "0%");
				}
				// Reads the database jobs so the job being submitted shows at once, then posts
				// message 5 to merge it into the list.
				getDBJob();
				mHandler.sendEmptyMessage(5);
			}

			@Override
			public void onSubmittiingFailed(String jobTitle, int reason,
					String jobName) {
				if (!jobTitle.equals("")) {
					mapProgress.remove(jobTitle);
				}
				mHandler.sendEmptyMessage(3);

				// Reason 11 gets the generic unknown-error text; any other reason gets the network
				// message with the app name as {0} and the job name as {1}.
				if (reason == 11) {
					errorMSG = getString(R.string.MSG_ERROR_UNKOWN_ERROR);
				} else {
					errorMSG = getString(
							R.string.MSG_NETWORK_ERROR_DURING_SUBMINTTING_PRINT_JOB)
							.replace("{0}", getString(R.string.APP_NAME))
							.replace("{1}", jobName);
				}
				mHandler.sendEmptyMessage(2);
				Log.i("Submit", "onSubmittiingFailed");
				getDBJob();
				new Thread(new ThreadJob()).start();
			}

		});

		mJobsManager.setDeleteJobObserver(new IDeleteJobObserver() {

			@Override
			public void reviewJobStatus(Boolean success, final GCPJob mJob) {
				if (success) {
					Log.i("Output", "Delete job done.");
					// The adapter reads these lists on the UI thread, so they change there.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							jobs_doneList.remove(mJob);
							jobs_errorList.remove(mJob);
							jobs_queuedList.remove(mJob);
							jobs_queuedListDB.remove(mJob);
							jobs_errorListDB.remove(mJob);
							jobs_list.remove(mJob);
							mHandler.sendEmptyMessage(3);
							mHandler.sendEmptyMessage(1);
						}
					});
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}

		});
	}

	/**
	 * Replaces both DB list references rather than clearing them: queued holds WAITING then
	 * TRANSFER jobs, and error holds ERROR jobs, all for the current account. A sortJoblist call
	 * is needed afterwards to show them.
	 */
	private void getDBJob() {
		Log.i("Submit", "getDBJob");
		jobs_queuedListDB = mDatabaseImpl.getJobs(mAccountManager
				.getCurrentAccount(), JOBSTATUS.WAITING);
		jobs_queuedListDB.addAll(mDatabaseImpl.getJobs(mAccountManager
				.getCurrentAccount(), JOBSTATUS.TRANSFER));
		jobs_errorListDB = mDatabaseImpl.getJobs(mAccountManager
				.getCurrentAccount(), JOBSTATUS.ERROR);
	}

	/**
	 * Adapter over jobs_list; each row shows the title, a status-and-date line, progress and
	 * printer name, a file-type icon and a check box.
	 */
	class ListViewAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ListViewAdapter(Context context) {
			mapChecked = new HashMap<String, Boolean>();
			mapProgress = new HashMap<String, String>();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jobs_list.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; the click handlers use the position, never the id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row is reused as it is
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_1, null);
			}
			TextView tvJobTitle = (TextView) convertView
					.findViewById(R.id.multiple_title);
			tvJobTitle.setText(jobs_list.get(position).getJobDisplanName());

			String datestr = "";
			String timestr = "";

			// A time is formatted only when it is non-empty and has no colon; the text must then
			// parse as epoch milliseconds, because Long.parseLong throws on anything else.
			if (!jobs_list.get(position).getJobTime().equals("")
					&& !jobs_list.get(position).getJobTime().contains(":")) {
				Date date = new Date(Long.parseLong(jobs_list.get(position)
						.getJobTime()));
				Locale locale = getResources().getConfiguration().locale;
				boolean is24hour = DateFormat.is24HourFormat(JobsActivity.this);
				// The date uses the device locale and gets
				// a " - " prefix to follow the status label.
				datestr = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale)
						.format(date);
				datestr = " - " + datestr;
				SimpleDateFormat fmt;
				// Uses a 12-hour clock with AM/PM or a 24-hour clock, following the device
				// setting.
				if (!is24hour) {
					fmt = new SimpleDateFormat(" hh:mm a");
				} else {
					fmt = new SimpleDateFormat(" HH:mm ");
				}
				timestr = fmt.format(date);
			}
			String jobStatus = "";
			// Maps the status text to a localized label; an unknown status gives an empty label,
			// so the summary shows only the date and time.
			if (jobs_list.get(position).getJobStatus().equals("WAITING")) {
				jobStatus = getString(R.string.TV_JOB_STATUS_WAITING);
			} else if (jobs_list.get(position).getJobStatus()
					.equals("TRANSFER")) {
				jobStatus = getString(R.string.TV_JOB_STATUS_TRANSFER);
			} else if (jobs_list.get(position).getJobStatus().equals("QUEUED")) {
				jobStatus = getString(R.string.TV_JOB_STATUS_QUEUED);
			} else if (jobs_list.get(position).getJobStatus().equals(
					"IN_PROGRESS")) {
				jobStatus = getString(R.string.TV_JOB_STATUS_IN_PROGRESS);
			} else if (jobs_list.get(position).getJobStatus().equals("ERROR")) {
				jobStatus = getString(R.string.TV_JOB_STATUS_ERROR);
			} else if (jobs_list.get(position).getJobStatus().equals("DONE")) {
				jobStatus = getString(R.string.TV_JOB_STATUS_DONE);
			}
			TextView tvJobStatus = (TextView) convertView
					.findViewById(R.id.multiple_summary);
			tvJobStatus.setText(jobStatus + datestr + timestr);

			String printerName = jobs_list.get(position).getPrinterName();
			// Progress is looked up by the job's time string; when there is no entry, only the
			// printer name is shown, otherwise two spaces separate the two.
			String progress = mapProgress.get(jobs_list.get(position)
					.getJobTime());
			if (progress == null) {
				progress = "";
			} else {
				progress += "  ";
			}
			TextView tvJobProgress = (TextView) convertView
					.findViewById(R.id.multiple_progress);
			tvJobProgress.setText(progress + printerName);

			ImageView ivJobIcon = (ImageView) convertView.findViewById(R.id.tag);

			String type = jobs_list.get(position).getJobFileType();

			// type -> icon
			if (type != null) {
				type = type.toLowerCase();
				Log.i("Output", jobs_list.get(position).getJobDisplanName()
						+ " : " + type);
			} else {
				type = "null";
			}

			// Checks run in order and the first match wins, so a type containing both "pdf" and
			// "sheet" gets the PDF icon.
			if (type.indexOf("pdf") != -1) {
				ivJobIcon.setImageResource(R.drawable.icon_doc_acrobat);
			} else if (type.indexOf("xls") != -1
					|| type.indexOf("sheet") != -1 || type.indexOf("excel") != -1) {
				ivJobIcon.setImageResource(R.drawable.icon_doc_excel);
			} else if (type.indexOf("word") != -1
					|| (type.equals("document") && jobs_list.get(position)
							.getJobDisplanName().contains("doc"))) {
				ivJobIcon.setImageResource(R.drawable.icon_doc_word);
			} else if (type.indexOf("png") != -1 || type.indexOf("jpeg") != -1
					|| type.indexOf("jpg") != -1) {
				ivJobIcon.setImageResource(R.drawable.icon_doc_word);
			} else if (type.indexOf("presentation") != -1
					|| type.indexOf("powerpoint") != -1 || type.indexOf("ppt") != -1) {
				ivJobIcon.setImageResource(R.drawable.icon_doc_powerpoint);
			} else if (type.indexOf("text/html") != -1
					&& jobs_list.get(position).getJobClassify().indexOf(
							"EVERNOTE") == -1) {
				ivJobIcon.setImageResource(R.drawable.icon_web);
			} else {
				ivJobIcon.setImageResource(R.drawable.icon_doc_word);
			}

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.multiple_checkbox);
			// Views are recycled, so the check box is always set and jobs with no entry in
			// mapChecked are reset to unchecked.
			if (mapChecked
					.get(jobs_list.get(position).getJobTitle()) != null) {
				checkBox
						.setChecked(mapChecked.get(jobs_list.get(position).getJobTitle()));
			} else {
				checkBox.setChecked(false);
			}
			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.docs_print_menu_jobs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.docs_print_menu_printers:
			Intent prtIntent = new Intent(this, PrinterListActivity.class);
			prtIntent.putExtra("isStartFormMenu", true);
			startActivity(prtIntent);
			break;
		// Refresh: clears the mApp cache and all local lists, then starts two threads, one
		// reloading the database jobs and re-sorting through message 5, and one fetching from the
		// server.
		case R.id.docs_print_menu_print_jobs:
			
			mApp.setJobsListQ(null);
			mApp.setJobsListD(null);
			mApp.setJobsListE(null);
			jobs_doneList.clear();
			jobs_errorList.clear();
			jobs_queuedList.clear();
			jobs_queuedListDB.clear();
			jobs_errorListDB.clear();
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					getDBJob();
					mHandler.sendEmptyMessage(5);
				}
			}).start();
			new Thread(new ThreadJob()).start();
			break;
		case R.id.docs_print_menu_settings:
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		// Opens the help web page in whichever app handles ACTION_VIEW for that URI.
		case R.id.docs_print_menu_help:
			Uri uriUrl = Uri
					.parse("http://www.vendor.example/go/docprint_android");
			Intent launchBrower = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrower);
			break;
		case R.id.docs_print_menu_about:
			showDialog(1);
			break;
		}
		// Returns true for every item, including ones not matched above.
		return true;
	}

	private IListJobsObserver mListJobsObserver;

	/**
	 * Message codes: 0 shows the spinner, 1 hides it, 2 hides it and shows errorMSG as a toast, 3
	 * redraws the list, 4 hides the spinner and closes the screen, 5 runs sortJoblist. Worker
	 * threads use these codes so that view changes happen on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				JobsActivity.this.setProgressBarIndeterminateVisibility(true);
				break;
			case 1:
				JobsActivity.this.setProgressBarIndeterminateVisibility(false);
				break;
			case 2:
				JobsActivity.this.setProgressBarIndeterminateVisibility(false);
				Toast.makeText(JobsActivity.this.getApplicationContext(),
						errorMSG, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				listAdapter.notifyDataSetChanged();
				break;
			case 4:
				JobsActivity.this.setProgressBarIndeterminateVisibility(false);
				finish();
				break;
			case 5:
				sortJoblist();
				break;
			}
		}
	};
}
