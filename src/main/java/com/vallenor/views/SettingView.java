/*
 * Edits and saves the account name and password, then opens the file queue once a login succeeds.
 * Existing credentials fill the fields when both are present. Save starts a worker thread that
 * posts message 0 to show progress and then calls saveAccount. The authentication callback posts 1
 * on success or 2 on failure. The main-thread handler opens FilesQueueView and finishes this
 * screen on 1, and hides progress and shows a toast on 2. Clear only empties the two fields.
 */
package com.vallenor.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.GCPAccountSettings;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.controllers.account.IRequestAuthenticate;
import com.vallenor.controllers.account.ISettingsManager;
import com.vallenor.view.R;

public class SettingView extends Activity {

	private Button butSave, butClear;
	private EditText edtName, edtPwd;
	/**
	 * Copied from the fields on the UI thread at click time, so the worker never reads the views.
	 */
	private String name, pwd;

	private Spinner mSpinner;
	private ArrayAdapter<? > adapter;

	private LinearLayout layoutPB;

	private IAccountManager mAccountManage;
	private ISettingsManager mSettingsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		AccountFactory gcpAccountFactory = new GCPAccountFactory();
		// A save reports back here: a token obtained opens the queue (1), a failure shows the toast (2).
		mSettingsManager = new GCPAccountSettings(new IRequestAuthenticate() {
			public void requested(int type, Boolean bSuccessful) {
				// The callback's thread is not fixed, so the result is passed through mHandler to
				// reach the UI. The type argument is ignored.
				mHandler.sendEmptyMessage(bSuccessful ? 1 : 2);
			}
		}, this);
		mAccountManage = gcpAccountFactory.createAccountManager();
		butSave = (Button) findViewById(R.id.butSave);
		butClear = (Button) findViewById(R.id.butReset);
		edtName = (EditText) findViewById(R.id.edtName);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		mSpinner = (Spinner) findViewById(R.id.spinner1);
		layoutPB = (LinearLayout) findViewById(R.id.layout_SetProgressBar);

		adapter = ArrayAdapter.createFromResource(SettingView.this, R.array.spinner_items,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);

		// Both values must be non-null; if only one is set, neither field is filled.
		if (mAccountManage.getCurrentAccount() != null 
				&& mAccountManage.getCurrentPassword() != null) {
			edtName.setText(mAccountManage.getCurrentAccount());
			edtPwd.setText(mAccountManage.getCurrentPassword());
		}

		butSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = edtName.getText().toString();
				pwd = edtPwd.getText().toString();
				// Each click starts a new thread, keeping saveAccount off the UI thread.
				Thread tr = new Thread(new MRunnable());
				tr.start();
			}
		});

		butClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtName.setText("");
				edtPwd.setText("");
			}
		});
	}

	/**
	 * Codes: 0 shows the progress bar, 1 is a successful login, 2 is a failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				layoutPB.setVisibility(View.VISIBLE);
				break;
			case 1:
				layoutPB.setVisibility(View.GONE);
				Log.i("Output", "Start main activity");
				Intent mainIntent = new Intent(SettingView.this, FilesQueueView.class);
				SettingView.this.startActivity(mainIntent);
				// Finishing keeps back from returning to the settings screen after login.
				SettingView.this.finish();
				break;
			case 2:
				layoutPB.setVisibility(View.GONE);
				Log.i("Output", "*****");
				Toast.makeText(SettingView.this.getApplicationContext(),
						"Failed, check your account and network palease.",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	class MRunnable implements Runnable {
		@Override
		public void run() {
			// Progress is requested before the save runs, so it shows while saveAccount is
			// working.
			mHandler.sendEmptyMessage(0);
			mSettingsManager.saveAccount(name, pwd, true);
		}
	}

}
