/*
 * Shows a one-time prompt with a data-sharing checkbox and a Done button. The checkbox state is
 * stored under EnvironmentVar.SP_SHARED_DATA in the "shared" preferences and copied into the
 * static EnvironmentVar.sharedData; Done records EnvironmentVar.SP_PROMPT_DONE in the separate
 * "promptDone" preferences, starts MainActivity and finishes this one.
 */
package com.vallenor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenor.util.EnvironmentVar;

/*
 * This Activity class is choice the default options
 */

public class PromptActivity extends Activity {
	private Button btnSignInDocsPrintDone;

	private TextView HyperlinkUserExperienceImprovement;
	private TextView HyperlinkMoreInfo;
	private CheckBox checkboxHelpKodak;

	private SharedPreferences sp;
	private SharedPreferences spDone;
	SharedPreferences.Editor editor;
	SharedPreferences.Editor editorDone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; it removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_in_docs_print_prompt);
		btnSignInDocsPrintDone = (Button) findViewById(R.id.btnSignInDocsPrintDone);

		HyperlinkUserExperienceImprovement = (TextView) findViewById(R.id.textViewHyperlinkUserExperienceImprovement);
		HyperlinkMoreInfo = (TextView) findViewById(R.id.textViewHyperlinkMoreInfo);

		checkboxHelpKodak = (CheckBox) findViewById(R.id.checkboxHelpKodak);
		HyperlinkMoreInfo.setMovementMethod(LinkMovementMethod.getInstance());
		HyperlinkUserExperienceImprovement
				.setMovementMethod(LinkMovementMethod.getInstance());

		sp = getSharedPreferences("shared", Context.MODE_PRIVATE);
		spDone = getSharedPreferences("promptDone", Context.MODE_PRIVATE);
		editor = sp.edit();
		editorDone = spDone.edit();

		// A value that was never stored counts as true, so sharing is on until the user unchecks
		// the box.
		EnvironmentVar.sharedData = sp.getBoolean(EnvironmentVar.SP_SHARED_DATA,
				true);

		// The box is only set when the stored value is true, so a stored false leaves it at its
		// layout state; setListener runs afterwards, so this does not fire the listener and write
		// back.
		if (sp.getBoolean(EnvironmentVar.SP_SHARED_DATA, true) == true) {
			checkboxHelpKodak.setChecked(sp.getBoolean(
					EnvironmentVar.SP_SHARED_DATA, true));
		}

		setListener();
	}

	private void setListener() {
		btnSignInDocsPrintDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finished and save
				editorDone.putBoolean(EnvironmentVar.SP_PROMPT_DONE, true);
				// commit writes synchronously, so the flag is saved before MainActivity starts.
				editorDone.commit();
				Intent mainIntent = new Intent(PromptActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});

		HyperlinkUserExperienceImprovement
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		HyperlinkMoreInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		checkboxHelpKodak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle is committed at once and sharedData is read back from the
				// preferences, keeping the static copy equal to the stored value.
				if (isChecked) {
					editor.putBoolean(EnvironmentVar.SP_SHARED_DATA, true);
					editor.commit();
					EnvironmentVar.sharedData = sp.getBoolean(
							EnvironmentVar.SP_SHARED_DATA, true);

				} else if (!isChecked) {
					editor.putBoolean(EnvironmentVar.SP_SHARED_DATA, false);
					editor.commit();
					EnvironmentVar.sharedData = sp.getBoolean(
							EnvironmentVar.SP_SHARED_DATA, false);

				}
			}
		});
	}
}
