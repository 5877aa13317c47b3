/*
 * Home screen offering five document sources, each button opening its own activity. At creation it
 * reads the "shared data" flag from private preferences into EnvironmentVar.sharedData, defaulting
 * to true when unset, so other screens can read it as a static value, and it records a page view.
 */
package com.vallenor.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vallenor.util.EnvironmentVar;

public class MainActivity extends SuperActivity {

	private String pageViewName = "MainView";
	private Button btnLocalFiles;
	private Button btnEvernote;
	private Button btnDropbox;
	private Button btnGoogleDocs;
	private Button btnWebPages;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must stay ahead of setContentView, since window features cannot be requested
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_user_interface);
		btnLocalFiles = (Button) findViewById(R.id.btnLocalFiles);
		btnEvernote = (Button) findViewById(R.id.btnEvernote);
		btnDropbox = (Button) findViewById(R.id.btnDropbox);
		btnGoogleDocs = (Button) findViewById(R.id.btnGoogleDocs);
		btnWebPages = (Button) findViewById(R.id.btnWebPages);

		// Preferences live in the private file named "shared".
		sp = getSharedPreferences("shared", Activity.MODE_PRIVATE);
		EnvironmentVar.sharedData = sp.getBoolean(EnvironmentVar.SP_SHARED_DATA, true);
		
		setListener();
		
		googleAnalytics.trackPageView(pageViewName);

	}

	/**
	 * Each button only starts its activity; this one keeps running below it in the back stack.
	 */
	private void setListener() {
		btnLocalFiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent localFilesIntent = new Intent(MainActivity.this,
						LocalFilesActivity.class);
				startActivity(localFilesIntent);
			}
		});

		btnEvernote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent EvernoteIntent = new Intent(MainActivity.this,
						EvernoteActivity.class);
				startActivity(EvernoteIntent);
			}
		});

		btnDropbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent DropBoxIntent = new Intent(MainActivity.this,
						DropBoxActivity.class);
				startActivity(DropBoxIntent);
			}
		});

		btnGoogleDocs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent GoogleDocsIntent = new Intent(MainActivity.this,
						GoogleDocsActivity.class);
				startActivity(GoogleDocsIntent);
			}
		});

		btnWebPages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent webIntent = new Intent(MainActivity.this,
						WebActivity.class);
				startActivity(webIntent);
			}
		});
	}
}
