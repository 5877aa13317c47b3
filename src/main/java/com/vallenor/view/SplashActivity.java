/*
 * Shows a splash screen, stores the screen size and a device identifier in static EnvironmentVar
 * fields, and starts analytics. After a one-second delay it goes to PromptActivity or MainActivity
 * and finishes itself. The lifecycle overrides forward each event to the analytics object created
 * in onCreate.
 */
package com.vallenor.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.util.EnvironmentVar;
import com.vallenor.util.GoogleAnalytics;
import com.vallenor.util.Util;

public class SplashActivity extends Activity {
	private GoogleAnalytics googleAnalytics;
	/**
	 * Holds the "promptDone" preferences; it is set in onCreate and read only later, inside the
	 * delayed runnable.
	 */
	private SharedPreferences spDone;

	@Override
	protected void onResume() {
		super.onResume();
		googleAnalytics.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		googleAnalytics.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		googleAnalytics.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.setContentView(R.layout.doc_print);
		
		//prepare the screen pixel to convert the unit		
		DisplayMetrics dm = new DisplayMetrics();      
		getWindowManager().getDefaultDisplay().getMetrics(dm);      
		// Pixel sizes are kept in static fields so other classes can convert units without a
		// DisplayMetrics of their own.
		EnvironmentVar.screenWidth = dm.widthPixels; 
		EnvironmentVar.screenHeight = dm.heightPixels;
	
		
				
		spDone = getSharedPreferences("promptDone", MODE_PRIVATE);
		
		googleAnalytics = new GoogleAnalytics(this, true);
		googleAnalytics.onCreate();
		

		//record phoneid
		// IMEI is primary, ANDROID_ID is secondary.
		TelephonyManager manager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		String phoneID = manager.getDeviceId();
		// A null or one-character device ID falls back to ANDROID_ID.
		if(phoneID == null || phoneID.length()<2){
			phoneID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID, or one equal to this listed value, becomes "Unknown Device".
			if(phoneID == null || "9774d56d682e549c".equals(phoneID))
				phoneID = "Unknown Device";
		}
		EnvironmentVar.phoneID = phoneID;
		
		TextView versionTV = (TextView) this.findViewById(R.id.versiontv);
		String version = this.getResources().getString(R.string.TV_VERSION_1_0);
		String versionNum = this.getResources().getString(R.string.version_num);
		versionTV.setText(version + " " + versionNum);
		
		 // after a short delay, open the prompt page or the main page
		 new Handler().postDelayed(new Runnable() {
			    public void run() {
			    	// The check below reads Util.utilAccount only after this call has run.
			    	Util.showDialog(new GCPAccountFactory().createAccountManager(), new WritelyAccountFactory().createAccountManager());
			    	EnvironmentVar.promptDone=spDone.getBoolean(EnvironmentVar.SP_PROMPT_DONE,false);
			    	// The prompt opens only when there is no account and the stored flag is false.
			    	// Either branch calls finish(), so Back does not return to the splash screen.
			    	if(Util.utilAccount==null && !EnvironmentVar.promptDone){
			    		Intent i = new Intent(SplashActivity.this, PromptActivity.class);
						startActivity(i);
						finish();
			    	}else{
			    		Intent i = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(i);
						finish();
			    	}
			    }
			}, 1000);
		 
		
		// send the app start event
		 googleAnalytics.trackEvent("Launch", "AppStarted", 1);
	}
	
}
