/*
 * Shows the about screen without a title bar and fills the version text view from two string
 * resources joined by a space.
 */
package com.vallenor.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

public class AboutDiologActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		tvVersion = (TextView)findViewById(R.id.tvVersionAbout);
		hyperlinkMobileprt = (TextView) findViewById(R.id.hyperLinkMobileprinting);
		// LinkMovementMethod makes links in this text respond to taps instead of showing as plain
		// text.
		hyperlinkMobileprt.setMovementMethod(LinkMovementMethod.getInstance());
		
		String version = getResources().getString(R.string.TV_VERSION_1_0);		
		String versionNum = getResources().getString(R.string.version_num);
		tvVersion.setText(version + " " + versionNum);		
	};
	
	TextView tvVersion = null;
	TextView hyperlinkMobileprt;
	
}
