/*
 * Shows the Cloud Print printers for the signed-in account and lets the user pick one, open its
 * print settings, or delete it. onCreate resolves the account through Util.showDialog or the
 * authentication callback, then fills printerList either from the list cached in mApp or by
 * running ThreadPrt on a worker thread. Worker threads never touch views: they post integer codes
 * to mHandler, which toggles the progress spinner, attaches the adapter, shows errorMSG or closes
 * the screen. The shared fields printer and printerList carry the current choice between the click
 * handlers, the worker threads and the capabilities listener.
 */
package com.vallenor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.vallenor.controllers.printers.GCPPRINTERERROR;
import com.vallenor.controllers.printers.IListPrintersObserver;
import com.vallenor.controllers.printers.IPrinterCapabilitiesListener;
import com.vallenor.controllers.printers.PrintSettings;
import com.vallenor.controllers.printers.PrinterManager;
import com.vallenor.models.gcp.GCPCapabilities;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.util.Util;

import java.util.ArrayList;

/*
 * This Activity class listing printers from PrinterManager.getPrinters.  
 * If no printer exists it will go to NoPrinterActivity. 
 */
public class PrinterListActivity extends SuperActivity
{
	/**
	 * Caches the three child views of one row so a recycled row is not searched with findViewById
	 * again in getView.
	 */
	static class ViewHolder
	{
		ImageView img;
		TextView text;
		ImageView btn;
	}

	private String accountNameFromLastActivity;

	private Button btnPrint;;

	private TextView hyperlinkMoreInfo;

	private IAccountManager mAccountManager;
	private PrinterManager mPrinterManager;
	private GCPAccountSettings gcpAccountSettings;

	private Intent printerIntent;

	private ListView lvPriters;

	private PrinterListViewAdapter printerAdapter;

	private GCPPrinter printer;
	private ArrayList<GCPPrinter> printerList;

	private IPrinterCapabilitiesListener mIPrinterCapabilitiesListener;

	private String pageViewName = "PrintersView";

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread; codes: 0 shows the
	 * spinner, 1 binds the adapter and hides it, 2 does the same and toasts errorMSG, 3 hides the
	 * print button and closes the screen, 4 only redraws the rows.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					setProgressBarIndeterminateVisibility(true);
					break;
				case 1:
					// Setting the adapter again makes the list re-read getCount after a worker
					// thread has replaced printerList.
					lvPriters.setAdapter(printerAdapter);
					setProgressBarIndeterminateVisibility(false);
					break;
				case 2:
					lvPriters.setAdapter(printerAdapter);
					setProgressBarIndeterminateVisibility(false);
					Toast.makeText(getApplicationContext(), errorMSG,
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // close this screen
					setProgressBarIndeterminateVisibility(false);
					btnPrint.setVisibility(View.GONE);
					finish();
					break;
				case 4:
					printerAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView, otherwise the window feature request throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(getString(R.string.TITLE_PRINTER).replace("{0}", ""));
		setContentView(R.layout.printer_list);
		lvPriters = (ListView) findViewById(R.id.listViewPrinters);
		btnPrint = (Button) findViewById(R.id.btnPrintList);

		hyperlinkMoreInfo = (TextView) findViewById(R.id.textViewMoreInfoOnPrinting);
		hyperlinkMoreInfo.setMovementMethod(LinkMovementMethod.getInstance());

		printerIntent = this.getIntent();

		mPrinterManager = new PrinterManager();

		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		mAccountManager = gcpAccountFactory.createAccountManager();
		printerAdapter = new PrinterListViewAdapter(this);

		printerList = new ArrayList<GCPPrinter>();

		// Only a successful type 3 result loads printers, from the mApp cache when present, else
		// through a ThreadPrt fetch; any other result posts code 2 with the authorisation error
		// text.
		gcpAccountSettings = new GCPAccountSettings(new IRequestAuthenticate()
		{
			@Override
			public void requested(int type, Boolean bSuccessful)
			{
				if (type == GoogleServiceType.CLOUDPRINT && bSuccessful)
				{
					System.out.println("requested");
					mHandler.sendEmptyMessage(1);
					if (mApp.getPrintersList() == null)
					{
						new Thread(new ThreadPrt()).start();
					} else
					{
						printerList = mApp.getPrintersList();
						mHandler.sendEmptyMessage(1);
					}
				} else
				{
					errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
					mHandler.sendEmptyMessage(2);
				}
			}
		}, this);

		// The spinner is shown before the account check and stays on until a later code 1, 2 or 3
		// is handled.
		mHandler.sendEmptyMessage(0);

		// Codes from Util.showDialog drive the account step: 0 sets the title and loads printers
		// at once; 1 to 3 only save Util.utilAccount, 3 with false as the last argument, and set
		// the title; 4 opens the account dialog; other codes do nothing.
		int dialogResult = Util.showDialog(mAccountManager,
				new WritelyAccountFactory().createAccountManager());
		switch (dialogResult)
		{
			case 0:
				setTitle(getString(R.string.TITLE_PRINTER).replace("{0}",
						Util.utilAccount));
				if (mApp.getPrintersList() == null)
				{
					new Thread(new ThreadPrt()).start();
				} else
				{
					printerList = mApp.getPrintersList();
					mHandler.sendEmptyMessage(1);
				}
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
			default:
				break;
		}

		// In menu mode (isStartFormMenu true) there is no print button, and the row buttons delete
		// printers instead of opening settings.
		if (printerIntent.getExtras() != null)
		{
			if (printerIntent.getExtras().getBoolean("isStartFormMenu", false))
			{
				btnPrint.setVisibility(View.GONE);
			}
		}



		setListener();
		googleAnalytics.trackPageView(pageViewName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		System.out
				.println("resultCode == RESULT_OK ?" + (resultCode == RESULT_OK));
		// Only request code 3 is handled: RESULT_OK shows the spinner and saves
		// accountNameFromLastActivity with true; any other result posts code 3, which closes the
		// screen.
		switch (requestCode)
		{

			case GoogleServiceType.CLOUDPRINT:
				if (resultCode == RESULT_OK)
				{
					// The account asked for: the one picked in the sign-in dialog, else the stored one.
					accountNameFromLastActivity = googleAccount != null ? googleAccount : Util.utilAccount;
					mHandler.sendEmptyMessage(0);
					gcpAccountSettings.saveAccount(accountNameFromLastActivity,
							"", true);
					System.out.println(">>>> have permission for cloudprint");
				} else
				{
					// No permission, close this screen
					mHandler.sendEmptyMessage(3);
					System.out.println(">>>> no permission for cloudprint");
				}

				break;
			default:
				break;
		}
	};

	private void setListener()
	{
		lvPriters.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// A tap on the row itself only stores the printer in mApp and moves the highlight;
				// it starts no thread.
				printer = new GCPPrinter();
				printer = printerList.get(position);
				mApp.setPrinter(printer);
				printerAdapter.setSelectItem(position);

			}
		});

		lvPriters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				printerAdapter.setSelectItem(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		btnPrint.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With an empty list the button does nothing; existing print settings are replaced
				// by an empty list before JobsActivity starts, and the two logs record the state
				// before and after.
				if (printerList.size() > 0)
				{
					if (PrintSettings.getInstance().getSettings() != null)
					{
						Log.i("Submit", PrintSettings.getInstance().getSettings()
								.toString());
						PrintSettings.getInstance().updateSettings(
								new ArrayList<>());
						Log.i("Submit", PrintSettings.getInstance().getSettings()
								.toString());
					}

					Intent SubmitJobIntent = new Intent(PrinterListActivity.this,
							JobsActivity.class);
					startActivity(SubmitJobIntent);
				}

			}
		});

		// Success hides the spinner, stores non-null capabilities in mApp and opens
		// PrintSettingsActivity even when cap is null; failure builds the message from the app
		// name and the shared printer's name, then posts code 2.
		mIPrinterCapabilitiesListener = new IPrinterCapabilitiesListener()
		{
			@Override
			public void getCapabilitiesSuccess(GCPCapabilities cap)
			{
				mHandler.sendEmptyMessage(1);
				if (cap != null)
				{
					mApp.setCaps(cap);
				}
				Intent printSettingsIntent = new Intent(PrinterListActivity.this,
						PrintSettingsActivity.class);
				startActivity(printSettingsIntent);
			}

			@Override
			public void getCapabilitiesFailed(int error)
			{
				errorMSG = getString(
						R.string.MSG_NETWORK_ERROR_DURING_GETTING_PRINT_SETTINGS)
						.replace("{0}", getString(R.string.APP_NAME)).replace(
								"{1}", printer.getPrinterName());
				mHandler.sendEmptyMessage(2);

			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(
				R.menu.docs_print_menu_printers, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// Refresh clears the mApp cache and printerList and redraws the empty list before
			// ThreadPrt fetches again, so old rows are neither shown nor reused meanwhile.
			case R.id.docs_print_menu_printers:
				mApp.setPrintersList(null);
				printerList.clear();
				printerAdapter.notifyDataSetChanged();
				new Thread(new ThreadPrt()).start();
				break;
			case R.id.docs_print_menu_print_jobs:
				// straight to the print queue
				Intent jobsIntent = new Intent(PrinterListActivity.this,
						JobsActivity.class);
				jobsIntent.putExtra("isStartFormMenu", true);
				startActivity(jobsIntent);

				break;
			case R.id.docs_print_menu_help:
				Uri uriUrl = Uri.parse("http://help.example/go/docprint_android");
				Intent launchBrower = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrower);
				break;
			case R.id.docs_print_menu_about:
				showDialog(1);
				break;
			case R.id.docs_print_menu_settings:
				// go to SettingsActivity
				Intent settingsIntent = new Intent(PrinterListActivity.this,
						SettingsActivity.class);
				startActivity(settingsIntent);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Reads the outer printerList directly, so every replacement of that list needs a setAdapter
	 * or notifyDataSetChanged through mHandler before it shows.
	 */
	class PrinterListViewAdapter extends BaseAdapter
	{
		/**
		 * Starts at 0, so the first row is highlighted before any tap; setSelectItem redraws only
		 * when the index changes, so tapping the same row twice redraws once.
		 */
		private int selectedItem;
		public void setSelectItem(int selectedItem)
		{
			if (this.selectedItem != selectedItem)
			{
				this.selectedItem = selectedItem;
				notifyDataSetChanged();
			}
		}

		private Context mContext;
		LayoutInflater mInflater;

		public PrinterListViewAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return printerList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder;
			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.printer_list_item, null);
				mViewHolder.img = (ImageView) convertView
						.findViewById(R.id.imageViewPrinterList);
				mViewHolder.text = (TextView) convertView
						.findViewById(R.id.textViewPrinterList);
				mViewHolder.btn = (ImageView) convertView
						.findViewById(R.id.btnPrinterList);
				convertView.setTag(mViewHolder);
			} else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Started from the menu: the item button deletes the printer
			if (printerIntent.getExtras() != null)
			{
				// The close drawable is set only in menu mode; otherwise the button keeps the
				// image from the layout.
				if (printerIntent.getExtras().getBoolean("isStartFormMenu", false))
				{
					System.out.println("getExtras:" + printerIntent.getExtras());
					Drawable drawable = PrinterListActivity.this.getResources()
							.getDrawable(R.drawable.bttn_close);
					mViewHolder.btn.setImageDrawable(drawable);
				}
			}
			// A new listener per bind captures this row's position; it selects the printer like a
			// row tap, then starts ThreadPrtDelete in menu mode or ThreadPrtCaps otherwise.
			mViewHolder.btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					printer = new GCPPrinter();
					printer = printerList.get(position);
					mApp.setPrinter(printer);
					printerAdapter.setSelectItem(position);
					if (printerIntent.getExtras() != null)
					{
						if (printerIntent.getExtras().getBoolean("isStartFormMenu",
								false))
						{
							new Thread(new ThreadPrtDelete()).start();
						} else
						{
							new Thread(new ThreadPrtCaps()).start();
						}
					} else
					{
						new Thread(new ThreadPrtCaps()).start();
					}
				}
			});

			// Drawing the highlighted row also makes it mApp's current printer, so the printer
			// held by mApp follows selectedItem, which is row 0 at first.
			if (position == selectedItem)
			{
				System.out.println("convertView RED " + position);

				mViewHolder.btn.setBackgroundColor(0xFFC80000);
				mViewHolder.text.setBackgroundColor(0xFFC80000);
				mViewHolder.img.setBackgroundColor(0xFFC80000);

				mApp.setPrinter(printerList.get(position));

			} else
			{

				mViewHolder.btn.setBackgroundColor(Color.TRANSPARENT);
				mViewHolder.text.setBackgroundColor(Color.TRANSPARENT);
				mViewHolder.img.setBackgroundColor(Color.TRANSPARENT);
				System.out.println("convertView TRANSPARENT " + position);
			}

			// getCount returns printerList.size(), so position stays below listLen and the modulo
			// leaves it unchanged, e.g. position 2 of 5 gives index 2.
			int listLen = printerList.size();
			if (listLen == 0)
			{
				mViewHolder.img.setImageResource(R.drawable.icon_printer);

				mViewHolder.text.setText("");
			} else
			{
				mViewHolder.img.setImageResource(R.drawable.icon_printer);
				mViewHolder.text.setText(printerList.get(position % listLen)
						.getPrinterName());
			}

			mViewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}
	}

	/**
	 * Fetches printers off the UI thread: an empty result drops the cached list, opens
	 * NoPrinterActivity and finishes this screen, a non-empty one replaces printerList, posts
	 * code 1 and caches the list in mApp.
	 */
	class ThreadPrt implements Runnable
	{
		@Override
		public void run()
		{
			mPrinterManager.getPrinters(new IListPrintersObserver()
			{
				@Override
				public void onListingBegin()
				{
					mHandler.sendEmptyMessage(0);
				}

				@Override
				public void onListingFinish(final ArrayList printers)
				{
					int printersSize = printers.size();
					if (printersSize != 0)
					{
						// The list view reads printerList, so it is replaced on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								printerList = printers;
								Log.i("Output", "printerList size: " + printerList.size());
								mHandler.sendEmptyMessage(1);
							}
						});
						mApp.setPrintersList(printers);
					} else
					{
						mApp.setPrintersList(null);
						Intent mIntent = new Intent(PrinterListActivity.this,
								NoPrinterActivity.class);
						startActivity(mIntent);
						finish();
					}

				}

				@Override
				public void onListingFailed(int error)
				{
					System.out.println(error);
					errorMSG = getString(
							R.string.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS).replace(
									"{0}", getString(R.string.APP_NAME));
					mHandler.sendEmptyMessage(2);
				}
			});
		}
	}

	/**
	 * Requests details for the shared printer field, so that field has to be set before the thread
	 * starts; the result arrives through mIPrinterCapabilitiesListener.
	 */
	class ThreadPrtCaps implements Runnable
	{
		@Override
		public void run()
		{
			mHandler.sendEmptyMessage(0);
			mPrinterManager.getPrinterDetails(printer,
					mIPrinterCapabilitiesListener);
		}
	}

	/**
	 * ACTIONISOK reloads the list; UNKOWNERROR only shows an error; any other code drops the mApp
	 * cache, empties and redraws the list, then reloads it.
	 */
	class ThreadPrtDelete implements Runnable
	{
		@Override
		public void run()
		{
			mHandler.sendEmptyMessage(0);
			GCPPRINTERERROR error = mPrinterManager.deletePrinter(printer);
			// Code 1 is posted before the result is checked, so the spinner hides whatever the
			// outcome; a reload turns it back on through onListingBegin.
			mHandler.sendEmptyMessage(1);

			if (error != GCPPRINTERERROR.ACTIONISOK)
			{
				if (error == GCPPRINTERERROR.UNKOWNERROR)
				{

					errorMSG = getString(R.string.MSG_ERROR_UNKOWN_ERROR);
					mHandler.sendEmptyMessage(2);
				} else
				{
					mApp.setPrintersList(null);
					// The list view reads printerList, so it is emptied on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							printerList.clear();
							mHandler.sendEmptyMessage(4);
						}
					});
					new Thread(new ThreadPrt()).start();
				}
				System.out.println(error);
			} else
			{
				new Thread(new ThreadPrt()).start();
			}

		}
	}

}
