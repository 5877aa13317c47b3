/*
 * Base activity that the app's screens extend. In onCreate it collects the names of the device's
 * Google accounts, creates the analytics object, and resolves a device identifier only when the
 * static EnvironmentVar.phoneID is still null. The analytics object then receives the resume,
 * pause and destroy callbacks, so subclasses must call super.onCreate before anything touches
 * googleAnalytics. It also supplies the shared options menu and the about dialog. The account
 * names feed the spinner in showAccountDialog, whose OK handler saves the choice through the given
 * settings managers and clears the application's cached printer and job lists.
 */
package com.vallenor.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallenor.controllers.account.ISettingsManager;
import com.vallenor.util.EnvironmentVar;
import com.vallenor.util.GoogleAnalytics;

import java.util.ArrayList;

public class SuperActivity extends Activity {

	/**
	 * Names of the Google accounts found in onCreate, in the order AccountManager returned them;
	 * this list backs the sign-in spinner's adapter.
	 */
	protected ArrayList<String> Accounts;
	/**
	 * Account picked in the sign-in dialog; it is set only when OK is pressed.
	 */
	protected String googleAccount;
	protected AccountManager manager;
	protected Account[] accounts;
	/**
	 * Checkbox state from the sign-in dialog, passed on to saveAccount; it stays null until OK is
	 * pressed.
	 */
	protected Boolean isStayin;
	protected ArrayAdapter<String> adapter;
	/**
	 * Message text for subclasses; WebActivity sets it when a page fails to load.
	 */
	protected String errorMSG;
	
	/**
	 * Application object cast in onCreate; the sign-in dialog resets its cached printer and job
	 * lists.
	 */
	protected DocumentPrintingApp mApp;
	
	//Google analytics support
	protected EnvironmentVar environmentVar;
	protected GoogleAnalytics googleAnalytics;
	

    /**
     * Each lifecycle callback forwards to googleAnalytics, which is non-null only after onCreate
     * has run.
     */
    @Override
    protected void onResume()
	{
		super.onResume();
		// googleAnalytics
        googleAnalytics.onResume();
	}
    
    @Override
	protected  void onPause()
	{
		super.onPause();

		googleAnalytics.onPause();
	}
    
    @Override
    protected  void onDestroy()
	{
		super.onDestroy();
        googleAnalytics.onDestroy();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Accounts are read only here, so accounts added later are not listed until the activity
        // is created again.
        manager = AccountManager.get(this);
		accounts = manager.getAccountsByType("com.google");
		Accounts=new ArrayList<String>(); 
        
		environmentVar = new EnvironmentVar();
		
		//googleAnalytics
        googleAnalytics = new GoogleAnalytics(this, false);
        googleAnalytics.onCreate();
        
		//getting ID for google analytics
		if( EnvironmentVar.phoneID == null )
		{
			String phoneID;

			// The telephony device id is tried first; ANDROID_ID is used only when that id is null
			// or shorter than two characters.
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService( TELEPHONY_SERVICE );
			phoneID = telephonyManager.getDeviceId();
			if( phoneID == null || phoneID.length() < 2 )
			{
				phoneID = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID);

				// A null ANDROID_ID, or one equal to this fixed value, is replaced by the literal
				// "Unknown Device".
				if( phoneID == null || "9774d56d682e549c".equals(phoneID) )
				{
					phoneID = "Unknown Device";
				}
			}

			// The id is stored in a static field, so later activities in the same process skip
			// this lookup.
			EnvironmentVar.phoneID = phoneID;
		}
		
		
		// With no Google accounts the list stays empty, and the spinner in showAccountDialog has
		// no items.
		for (Account account : accounts) {
	        String name = account.name;
	        Accounts.add(name);
	    }
		
		// The cast throws ClassCastException unless the application object is a
		// DocumentPrintingApp.
		mApp = (DocumentPrintingApp)getApplication();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.docs_print_menu, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The printers and print-jobs screens get the extra isStartFormMenu=true; the settings
        // screen gets no extra.
        case R.id.docs_print_menu_printers:
        	Intent prtIntent=new Intent(this, PrinterListActivity.class);
        	prtIntent.putExtra("isStartFormMenu", true);
        	this.startActivity(prtIntent);
            break;
        case R.id.docs_print_menu_print_jobs:
        	Intent jobsIntent=new Intent(this, JobsActivity.class);
        	jobsIntent.putExtra("isStartFormMenu", true);
        	this.startActivity(jobsIntent);
            break;
        case R.id.docs_print_menu_help:
        	// Help opens the URL string resource in whatever activity handles ACTION_VIEW for it.
        	Uri  uriUrl = Uri.parse(getString(R.string.URL_HELP));  
	        Intent launchBrower = new Intent(Intent.ACTION_VIEW, uriUrl);  
	        startActivity(launchBrower); 
            break;
        case R.id.docs_print_menu_about:
        	// Managed dialog: the first call runs onCreateDialog with aboutDialog, and later calls
        	// reuse the dialog the Activity has cached.
        	showDialog(aboutDialog);
            break;
        case R.id.docs_print_menu_settings:
        	Intent settingsIntent=new Intent(this, SettingsActivity.class);
        	this.startActivity(settingsIntent);
            break;
        default:
        	break;
        }
        // Returns true even for unmatched ids, so every selection is reported as handled.
        return true;
	}
    
    //About Dialog
    private TextView hyperlinkKodakMobilePrint;
    /**
     * Being a constant variable lets this value serve as a case label in onCreateDialog.
     */
    private final int aboutDialog = 1; 
    @Override
    protected Dialog onCreateDialog(int id) { 
        LayoutInflater factory = LayoutInflater.from(this); 

        Dialog dialog = null;
        switch (id) {
	        case aboutDialog: 
	        	// get the about.xml view 
	        	final View aboutView = factory.inflate(R.layout.about, null);
	        	//Show up link of Kodak Mobile Printing in this dialog
	        	hyperlinkKodakMobilePrint = (TextView) aboutView.findViewById(R.id.hyperLinkMobileprinting); 
	        	// LinkMovementMethod makes the links in this text view respond to clicks.
	        	hyperlinkKodakMobilePrint.setMovementMethod(LinkMovementMethod.getInstance()); 
	            dialog = new AlertDialog.Builder(SuperActivity.this).setView(aboutView) 
	                .setPositiveButton(getString(R.string.BTN_OK), 
	                    new DialogInterface.OnClickListener() { 
	                        // The handler is empty because AlertDialog dismisses itself after a
	                        // button click.
	                        public void onClick(DialogInterface dialog, int whichButton) {    
	                            
	                        } 
	                    }) 
	                .create(); 
	            break; 
	        default:
	        	// Any other id falls through to Activity's default handling.
	        	dialog = super.onCreateDialog(id);
	        	break;
        }
        
        return dialog; 
    }
    
    private TextView hyperlinkNotHaveAccount;
    /**
     * Builds and shows a sign-in dialog on the given activity, with a spinner of Accounts and a
     * stay-signed-in checkbox. mAccountSettings1 is always used, while mAccountSettings2 may be
     * null.
     */
    protected void showAccountDialog(final Activity activity, final ISettingsManager mAccountSettings1, final ISettingsManager mAccountSettings2) 
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.local_files_sign_in_1, null);
        
        //set the hyperlink for "Don't have a Google Account?"
		hyperlinkNotHaveAccount = (TextView) layout.findViewById(R.id.textviewNotHaveGoogleAccount);
		hyperlinkNotHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());
		
        final Spinner spinner = (Spinner) layout.findViewById(R.id.accountsSpinner);
        final CheckBox cb = (CheckBox) layout.findViewById(R.id.checkboxAccount);
        // The checkbox always starts unchecked, whatever was saved before.
        cb.setChecked(false);
        
        // A new adapter is built on each call and replaces any earlier one held in the field.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Accounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.TV_SIGN_IN_GOOGLE_ACCOUNT);
		builder.setView(layout);
		builder.setPositiveButton(getString(R.string.BTN_OK), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss();
				// With no Google account on the device the spinner is empty, and OK acts as Cancel.
				if (spinner.getSelectedItem() == null) {
					activity.setProgressBarIndeterminateVisibility(false);
					return;
				}
				googleAccount = spinner.getSelectedItem().toString();
			    isStayin = cb.isChecked();
			    // The {0} placeholder in the title template is replaced by the chosen account
			    // name.
			    activity.setTitle(getString(R.string.TITLE_PRINTER).replace("{0}", googleAccount));
			    Log.i("Output", "googleAccount: " + googleAccount + "; isStayin: " + isStayin);
		    	// An empty string is passed as the second argument, so only the account name and
		    	// the stay flag carry data.
		    	mAccountSettings1.saveAccount(googleAccount, "", isStayin);
		    	if( mAccountSettings2 != null )
			    {
		    		mAccountSettings2.saveAccount(googleAccount, "", isStayin);
			    }
		    	else
		    	{
		    		activity.setTitle(getString(R.string.TITLE_PRINTER).replace("{0}", googleAccount));
		    	}
				// After the account changes, the application's printer list and its three job
				// lists are set to null.
				mApp.setPrintersList(null);
				mApp.setJobsListQ(null);
				mApp.setJobsListD(null);
				mApp.setJobsListE(null);
			}
		});
		builder.setNegativeButton(getString(R.string.BTN_CANCEL), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss();
				// Cancel turns off the title-bar progress indicator on the calling activity.
				activity.setProgressBarIndeterminateVisibility(false);
				// Cancelled.
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
    	
    }

}
