package com.vallenor.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shown when no printer is found: its Refresh button opens the printer list again, and the help
 * text's embedded link is made clickable by LinkMovementMethod.
 */
public class NoPrinterActivity extends SuperActivity {

	Button btnRefresh;
	TextView hyperlinkLearnSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_find_kodak_printers);

		btnRefresh=(Button)findViewById(R.id.btnRefresh);
		hyperlinkLearnSet=(TextView)findViewById(R.id.textViewHyperlinkLearnSet);
		hyperlinkLearnSet.setMovementMethod(LinkMovementMethod.getInstance());
		
		btnRefresh.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent mIntent=new Intent(NoPrinterActivity.this,PrinterListActivity.class);
				startActivity(mIntent);
			}
			
		});
	}

}
