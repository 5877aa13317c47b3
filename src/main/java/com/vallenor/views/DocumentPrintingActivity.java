/*
 * Shows a splash screen, then routes the user one second later. It first stores the display size
 * in static fields and labels the screen with the version string and the installed package's
 * version name. A delayed task on mHandler then checks the account manager's token. With no token,
 * a dialog offers the login screen (SettingView) or the file queue (FilesQueueView); with a token,
 * it opens the queue directly. Each route finishes this activity, and onDestroy drops the task if
 * it has not run yet.
 */
package com.vallenor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.util.EnvironmentVar;
import com.vallenor.view.R;

public class DocumentPrintingActivity extends Activity {
    /**
     * Built in onCreate from the GCP factory; only read later by the delayed task.
     */
    private IAccountManager mAccountManage;
    /**
     * Created on the UI thread, so the delayed task and the dialog it builds run on the main
     * looper.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doc_print);
        
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Written each time this screen is created, so the values reflect the display at launch.
		EnvironmentVar.screenWidth = dm.widthPixels;
		EnvironmentVar.screenHeight = dm.heightPixels;
		
		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		mAccountManage = gcpAccountFactory.createAccountManager();
        
        TextView versionTV = (TextView) findViewById(R.id.versiontv);
        String version = getResources().getString(R.string.version);

        // Stays empty if the package lookup fails, so the label then reads the version string plus
        // a trailing space.
        String versionNum = "";

        PackageManager manager = this.getPackageManager();
        String packageName = this.getPackageName();

        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionNum = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DocumentPrintingActivity", e.getMessage());
        }
        versionTV.setText(new StringBuilder(version).append(" ")
                .append(versionNum).toString());
        

        // The delay is 1 * 1000 = 1000 ms, giving the splash one second on screen before routing.
        mHandler.postDelayed(new Runnable() {
        	
            public void run() {
            	// A null token is taken to mean nobody is logged in, which is what brings up the
            	// dialog.
            	if(mAccountManage.getCurrentToken()==null){
            		// Not cancelable, so back cannot dismiss the dialog and the user must pick one
            		// of the two routes.
            		new AlertDialog.Builder(DocumentPrintingActivity.this)
            		.setMessage("Login now")
            		.setCancelable(false)
            		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	Intent mainIntent = new Intent(DocumentPrintingActivity.this,
            		    SettingView.class);
		        		DocumentPrintingActivity.this
		                                .startActivity(mainIntent);
		    		    // Finishing removes the splash from the back stack, so back from the next
		    		    // screen does not reopen it.
		    		    DocumentPrintingActivity.this.finish();
		    		}})
		    		.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
		    		Intent mainIntent = new Intent(DocumentPrintingActivity.this,
		    		 FilesQueueView.class);
		    		DocumentPrintingActivity.this.startActivity(mainIntent);
		    		DocumentPrintingActivity.this.finish();
		    		}
              }).create().show();
            	}
            	else{
	    		Intent mainIntent = new Intent(DocumentPrintingActivity.this,
	    		FilesQueueView.class);
	    		DocumentPrintingActivity.this.startActivity(mainIntent);
	    		DocumentPrintingActivity.this.finish();
            	}
            }
        }, 1 * 1000);
        

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back within the first second ends this screen; the pending start must not run after it.
        mHandler.removeCallbacksAndMessages(null);
    }
}
