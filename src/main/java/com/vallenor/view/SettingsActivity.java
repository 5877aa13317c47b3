/*
 * Runs the settings screen, where the user signs into a Google account, Evernote or Dropbox and
 * switches the sharing of usage data on or off. Taps on the three account rows open dialogs. Their
 * OK buttons start worker threads that call saveAccount on the matching account-settings object,
 * and each object reports back through an IRequestAuthenticate callback. Callbacks never touch
 * views directly: they post numbered messages to mHandler, which runs on the UI thread and toggles
 * the title-bar progress indicator, shows toasts, reopens a dialog or starts MainActivity. A
 * Google sign-in is a chain: the cloud-print account is saved first, and only its successful
 * callback calls getGoogleDocsToken, which saves the same user through the Wise and Writely
 * settings and waits for both before reporting success.
 */
package com.vallenor.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.controllers.account.DropboxAccountFactory;
import com.vallenor.controllers.account.DropboxAccountManager;
import com.vallenor.controllers.account.DropboxAccountSettings;
import com.vallenor.controllers.account.EvernoteAccountManager;
import com.vallenor.controllers.account.EvernoteAccountSettings;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.GCPAccountSettings;
import com.vallenor.controllers.account.GoogleServiceType;
import com.vallenor.controllers.account.IRequestAuthenticate;
import com.vallenor.controllers.account.IRequestDialog;
import com.vallenor.controllers.account.WiseAccountSettings;
import com.vallenor.controllers.account.WritelyAccountFactory;
import com.vallenor.controllers.account.WritelyAccountSettings;
import com.vallenor.util.ERRORS;
import com.vallenor.util.EnvironmentVar;
import com.vallenor.util.Util;

/**
 * Settings for signing into Google, Evernote and Dropbox accounts and for sharing usage data.
 */
public class SettingsActivity extends SuperActivity {

    private TextView textViewSettingsGoogle, textViewSettingsEvernote, textViewSettingsDropbox;
    private TextView textViewSettingsExperienceImprovement;
    private CheckBox checkboxSettingsHelpKodak;
    /**
     * Replaced with a fresh sp.edit() on every change of the usage-data checkbox.
     */
    SharedPreferences.Editor editor;
    /**
     * Opened in onCreate on the private "shared" preferences file. It is read once for the
     * checkbox's starting state and written by its change listener.
     */
    private SharedPreferences sp;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog. Only the Evernote and
     * Dropbox ids have a case there; the Google dialog is built directly by showAccountDialog on
     * every tap.
     */
    private final int SIGN_INTO_GOOGLE_ACCOUNT = 1, SIGN_INTO_EVERNOTE_ACCOUNT = 2, SIGN_INTO_DROPBOX_ACCOUNT = 3;
    
    /**
     * Page name sent to googleAnalytics.trackPageView as the last step of onCreate.
     */
    private String pageViewName = "SettingsView";

    /**
     * Shared by both sign-in dialogs. The worker threads read them, and message codes 4 and 5
     * clear them, so they must point at the dialog that is on screen.
     */
    private EditText eTxtname, eTxtpwd;

    /**
     * mWiseAccountSettings and mWritelyAccountSettings are assigned only in getGoogleDocsToken, so
     * they stay null until a cloud-print sign-in succeeds. The other three objects are created
     * once in setSettings.
     */
    private WiseAccountSettings mWiseAccountSettings;
    private WritelyAccountSettings mWritelyAccountSettings;
    private EvernoteAccountSettings mEvernoteAccountSettings;
    private DropboxAccountSettings mDropboxAccountSettings;
    private GCPAccountSettings gcpAccountSettings;

    /**
     * Completion flags for the Wise and Writely steps. Each step sets its own flag to 1, and
     * whichever step sees the other flag already at 1 finishes the pair and resets both to 0.
     * Example: Wise succeeds first (iWise=1, iWritely=0, nothing sent); then Writely succeeds,
     * finds iWise==1, sends code 1 and both flags return to 0.
     */
    private int iWritely, iWise;
	/**
	 * mAccount is the account left in Util.utilAccount by Util.showDialog. iAccount is its index
	 * in the Accounts list, used to preselect the spinner.
	 */
	private String mAccount;
	private int iAccount;
    /**
     * Boxed remember-me flag, null until some dialog's OK sets it. It is passed to every
     * saveAccount call, including the repeat calls in onActivityResult.
     */
    private Boolean isStay;

    /**
     * Holds the "no account" link of whichever dialog was built last.
     */
    private TextView hyperlinkNotHaveAccount;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // add the custom loading icon
       	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Setup the page title 
        setTitle(R.string.MENU_SETTINGS);
        setContentView(R.layout.newsettings);

        // Initialize all the views of the page. 
        textViewSettingsGoogle = (TextView) findViewById(R.id.textViewSettingsGoogle);
        textViewSettingsEvernote = (TextView) findViewById(R.id.textViewSettingsEvernote);
        textViewSettingsDropbox = (TextView) findViewById(R.id.textViewSettingsDropbox);
        textViewSettingsExperienceImprovement = (TextView) findViewById(R.id.textViewSettingsExperienceImprovement);
        checkboxSettingsHelpKodak = (CheckBox) findViewById(R.id.checkboxSettingsHelpKodak);

        // The URL link needs this line to be clickable.
        textViewSettingsExperienceImprovement.setMovementMethod(LinkMovementMethod.getInstance());
        
        sp = getSharedPreferences("shared", SuperActivity.MODE_PRIVATE);
        // The default of true checks the box when the preference has never been written. When the
        // stored value is false, the box keeps the state given by the layout.
        if (sp.getBoolean(EnvironmentVar.SP_SHARED_DATA, true)) {
            checkboxSettingsHelpKodak.setChecked(sp.getBoolean(EnvironmentVar.SP_SHARED_DATA, true));
        }

		// set listener and class
        setSettings();
        // Runs after the checkbox's starting state is set, so restoring that state does not fire
        // the listener and rewrite the preference. setSettings must run before any dialog can be
        // confirmed, because the worker threads use the objects it creates.
        setListeners();

        // Track the page view via Google Analytics 
        googleAnalytics.trackPageView(pageViewName);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("resultCode == RESULT_OK ?" + (resultCode==RESULT_OK));
        // Request codes are the GoogleServiceType constants. RESULT_OK repeats the save for that
        // service; any other result sends code 3, which only hides the progress indicator.
        switch (requestCode) {
            case GoogleServiceType.WRITELY: 
                // A granted Writely result is one half of the pair. Both Wise and Writely are
                // saved again only when the Wise result has already come back OK, and then both
                // flags are cleared.
                if (resultCode == RESULT_OK) {
                    iWritely = 1;
                    if (iWise == 1) {
                        iWise = 0;
                        iWritely = 0;
                        mWiseAccountSettings.saveAccount(googleAccount,"", isStay);
                        mWritelyAccountSettings.saveAccount(googleAccount,"", isStay);
                        System.out.println(">>>> have permission for WRITELY");
                    } else {
                        System.out.println(">>>>");
                    }
                } else {
                    mHandler.sendEmptyMessage(3);
                    System.out.println(">>>> no permission for WRITELY");
                }
                break;

            // Mirror of the WRITELY case with the flags' roles swapped. Whichever of the two
            // results arrives second triggers the saves.
            case GoogleServiceType.WISE: 
                if (resultCode == RESULT_OK) {
                    iWise = 1;
                    if (iWritely == 1) {
                        iWise = 0;
                        iWritely = 0;
                        mWiseAccountSettings.saveAccount(googleAccount,"", isStay);
                        mWritelyAccountSettings.saveAccount(googleAccount,"", isStay);
                        System.out.println(">>>> have permission for WISE");
                    } else {
                        System.out.println(">>>>");
                    }
                } else {
                    mHandler.sendEmptyMessage(3);
                    System.out.println(">>>> no permission for WISE");
                }
                break;

            case GoogleServiceType.CLOUDPRINT:
                // Saving the cloud-print account again makes gcpAccountSettings call its callback
                // once more. On success that continues into getGoogleDocsToken, just as on the
                // first attempt.
                if (resultCode == RESULT_OK) {
                	gcpAccountSettings.saveAccount(googleAccount, "", isStay);
                    System.out.println(">>>> have permission for cloudprint");
                } else {
                    mHandler.sendEmptyMessage(3);
                    System.out.println(">>>> no permission for cloudprint");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls onCreateDialog only the first time showDialog is used with an id, and
        // later calls reuse the cached dialog. The checkbox state, prefilled name and view lookups
        // below are therefore computed once per id for the life of the activity.
        Dialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(this);
        switch (id) {
 	    
           case SIGN_INTO_EVERNOTE_ACCOUNT:
              View signIntoEvernote = factory.inflate(R.layout.sign_in_evernote_page, null);
              final CheckBox cb = (CheckBox)signIntoEvernote.findViewById(R.id.checkboxEvernoteRememberAccount);
            
              String currentAccountEv = new EvernoteAccountManager().getCurrentAccount( );
              String persistAccountEv = new EvernoteAccountManager().getPersistAccount( );
              if ((currentAccountEv !=null) && (persistAccountEv!=null)) {
                if(currentAccountEv.equals( persistAccountEv)) 
                {
                	Log.i("account", "true:currentAccountEv:" + currentAccountEv + " persistAccountEv:" + persistAccountEv);
                    cb.setChecked(true);
                }
                else
                {
                	Log.i("account", "false:currentAccountEv:" + currentAccountEv + " persistAccountEv:" + persistAccountEv);
                    cb.setChecked(false);
                }
              } else {
            	  Log.i("account", "false null:currentAccountEv:" + currentAccountEv + " persistAccountEv:" + persistAccountEv);
            	  cb.setChecked(false);
              }

              hyperlinkNotHaveAccount = (TextView) signIntoEvernote.findViewById(R.id.textViewNotHaveAccount);
              hyperlinkNotHaveAccount.setText(R.string.URL_NOT_HAVE_EVERNOTE_ACCOUNT);
               // So it is clickable
              hyperlinkNotHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());

              eTxtname = (EditText) signIntoEvernote.findViewById(R.id.editTextEvernoteUserName);
              eTxtpwd = (EditText) signIntoEvernote.findViewById(R.id.editTextEvernotePassword);           
				// Prefills the name with the current account, falling back to the persisted one.
				// With neither, the field stays empty.
				if (new EvernoteAccountManager().getCurrentAccount() != null) {
					eTxtname.setText(new EvernoteAccountManager()
							.getCurrentAccount());
				} else if (new EvernoteAccountManager().getPersistAccount() != null) {
					eTxtname.setText(new EvernoteAccountManager().getPersistAccount());
				}

              dialog = new AlertDialog.Builder(SettingsActivity.this)
               .setIcon(null)
               .setTitle(R.string.TV_SIGN_IN_EVERNOTE_ACCOUNT)
               .setView(signIntoEvernote)
               .setPositiveButton(getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       // Looks the fields up again from this dialog's view, because building the
                       // Dropbox dialog may have pointed the shared fields at its own views since.
                       eTxtname = (EditText) signIntoEvernote.findViewById(R.id.editTextEvernoteUserName);
                       eTxtpwd = (EditText) signIntoEvernote.findViewById(R.id.editTextEvernotePassword);
                	   dialog.dismiss();
                       new Thread(
                           new Runnable() {
                               public void run() {
                            	   isStay = cb.isChecked();
                            	   // Sends code 0 before the save so the progress indicator is
                            	   // showing while saveAccount runs. The outcome comes back
                            	   // through the Evernote callback created in setSettings.
                            	   mHandler.sendEmptyMessage(0);
                            	   mEvernoteAccountSettings.saveAccount(eTxtname.getText().toString(), eTxtpwd.getText().toString(), isStay);
                               }
                         }
                      ).start();
                   }
              })
               .setNegativeButton(getString(R.string.BTN_CANCEL), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       dialog.dismiss();
                   }
              })
               .create();
              break;
           case SIGN_INTO_DROPBOX_ACCOUNT:
               // Reuses the Evernote sign-in layout and its view ids; only the title and link text
               // differ.
               View signIntoDropbox = factory.inflate(R.layout.sign_in_evernote_page, null);
               final CheckBox cb1 = (CheckBox)signIntoDropbox.findViewById(R.id.checkboxEvernoteRememberAccount);
             
               String currentAccountDr = new DropboxAccountManager().getCurrentAccount( );
               String persistAccountDr = new DropboxAccountManager().getPersistAccount( );
               if ((currentAccountDr !=null) && (persistAccountDr!=null)) {
                 // Unlike the Evernote case, the names are compared ignoring case.
                 if(currentAccountDr.equalsIgnoreCase( persistAccountDr)) 
                 {
                	Log.i("account", "true:currentAccountDr:" + currentAccountDr + " persistAccountDr:" + persistAccountDr);
                    cb1.setChecked(true);
                 }
                 else
                 {
                	Log.i("account", "false:currentAccountDr:" + currentAccountDr + " persistAccountDr:" + persistAccountDr);
                    cb1.setChecked(false);
                 }
               }  else {
            	   Log.i("account", "false null:currentAccountDr:" + currentAccountDr + " persistAccountDr:" + persistAccountDr);
            	   cb1.setChecked(false);
               }

               hyperlinkNotHaveAccount = (TextView) signIntoDropbox.findViewById(R.id.textViewNotHaveAccount);
               hyperlinkNotHaveAccount.setText(R.string.URL_NOTE_HAVE_DROPBOX_ACCOUNT);
                // So it is clickable
               hyperlinkNotHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());

               // Each dialog's OK points these fields at its own views; codes 4 and 5 in mHandler
               // clear them after a failed sign-in.
               eTxtname = (EditText) signIntoDropbox.findViewById(R.id.editTextEvernoteUserName);
               eTxtpwd = (EditText) signIntoDropbox.findViewById(R.id.editTextEvernotePassword);        
  				// The prefilled name comes from the manager built by DropboxAccountFactory: the
  				// current account first, else the persisted one.
  				if (new DropboxAccountFactory().createAccountManager().getCurrentAccount() != null) {
  					eTxtname.setText(new DropboxAccountFactory().createAccountManager().getCurrentAccount());
  				} else if (new DropboxAccountFactory().createAccountManager().getPersistAccount() != null) {
  					eTxtname.setText(new DropboxAccountFactory().createAccountManager().getPersistAccount());
  				}

               dialog = new AlertDialog.Builder(SettingsActivity.this)
                .setIcon(null)
                .setTitle(R.string.TV_SIGN_IN_DROPBOX_ACCOUNT)
                .setView(signIntoDropbox)
                .setPositiveButton(getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rebinds the shared fields to this dialog's views for the same reason as
                        // in the Evernote OK handler.
                        eTxtname = (EditText) signIntoDropbox.findViewById(R.id.editTextEvernoteUserName);
                        eTxtpwd = (EditText) signIntoDropbox.findViewById(R.id.editTextEvernotePassword);
                 	   dialog.dismiss();
                        new Thread(
                            new Runnable() {
                                public void run() {
                             	   isStay = cb1.isChecked();
                             	   // Code 0 goes out first. The result arrives through the Dropbox
                             	   // callback from setSettings, which maps invalid credentials to
                             	   // code 5.
                             	   mHandler.sendEmptyMessage(0);
                             	   mDropboxAccountSettings.saveAccount(eTxtname.getText().toString(), eTxtpwd.getText().toString(), isStay);
                                }
                          }
                       ).start();
                    }
               })
                .setNegativeButton(getString(R.string.BTN_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
               })
                .create();
               break;
           default:
	           // Any other id, including SIGN_INTO_GOOGLE_ACCOUNT, is left to the superclass.
	           dialog = super.onCreateDialog(id);    	  
            
        }
        return dialog;
    }
    /**
     * Creates the Dropbox, Evernote and cloud-print settings objects, each with a callback that
     * turns its result into a handler message. errorMSG is always assigned before code 2 is sent,
     * because the handler reads it when the message runs.
     */
    private void setSettings() {
    	
    	// for Dropbox
		// listener instance for dropbox
        mDropboxAccountSettings = new DropboxAccountSettings(
    			new IRequestAuthenticate() {
    	    		@Override
    	    		public void requested(int type, Boolean bSuccessful) {
    	    			// Success sends code 1 and opens MainActivity. Invalid account information
    	    			// sends code 5, which reopens the Dropbox dialog. Any other failure shows
    	    			// the network-error toast through code 2.
    	    			if(bSuccessful) {
    	    				mHandler.sendEmptyMessage(1);
    	    			} else {
    	    				// type 10: invalid account information
    	    				if (type == ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO) {
    	    					mHandler.sendEmptyMessage(5);
    	    				} else {
    		    				errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
    		    				mHandler.sendEmptyMessage(2);
    	    				}
    	    			}
    	    		}
    	    	},
    			new IRequestDialog() {
    	    		@Override
    	    		public void showAccountsSelector(Boolean bNeedShow) {
    	    			bNeedShow.booleanValue();
    	    		}
    	    	}
    	);
    	
        // for Evenote
		// listener instance for evernote
		mEvernoteAccountSettings = new EvernoteAccountSettings(
				new IRequestAuthenticate() {
					@Override
					public void requested(int type, Boolean bSuccessful) {
						// Same mapping as for Dropbox, except that invalid account information
						// sends code 4, which reopens the Evernote dialog instead.
						if (bSuccessful) {
							mHandler.sendEmptyMessage(1);
						} else {
							// type 10: invalid account information
							if (type == ERRORS.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO) {
								mHandler.sendEmptyMessage(4);
							} else {
								errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
								mHandler.sendEmptyMessage(2);
							}
                    	}
                    }
                }, 
                new IRequestDialog() {
                    @Override
                    public void showAccountsSelector(Boolean bNeedShow) {
                        bNeedShow.booleanValue();
                    }
                }
        );
        
		// listener instance for gcp
		gcpAccountSettings = new GCPAccountSettings(
			new IRequestAuthenticate() {
	    		@Override
	    		public void requested(int type, Boolean bSuccessful) {
	    			System.out.println(">>>> requested");
	    			// Only a successful result of type CLOUDPRINT continues the chain. Any other
	    			// type, even one reported as successful, ends with the network-error toast.
	    			// googleAccount holds the name picked in the Google dialog.
	    			if(type == GoogleServiceType.CLOUDPRINT && bSuccessful) {
			    		getGoogleDocsToken(googleAccount);
	    			} else {
					    errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
					    mHandler.sendEmptyMessage(2);
	    			}
	    		}
		    }, 
		    this
		);
    }
    
    private void setListeners() {
        // The Google row builds its dialog directly each time. The Evernote and Dropbox rows go
        // through showDialog and its cached dialogs.
        textViewSettingsGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountDialog();
            }
        });

        textViewSettingsEvernote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SIGN_INTO_EVERNOTE_ACCOUNT);
            }
        });

        textViewSettingsDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SIGN_INTO_DROPBOX_ACCOUNT);
            }
        });
        
    	checkboxSettingsHelpKodak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// commit writes synchronously. The value is then read back into the static
		    	// EnvironmentVar.sharedData, so other code sees the new choice without reading the
		    	// preferences file.
		    	editor = sp.edit();
			    if (isChecked) {
				    editor.putBoolean(EnvironmentVar.SP_SHARED_DATA, true);
				    editor.commit();
				    EnvironmentVar.sharedData = sp.getBoolean(EnvironmentVar.SP_SHARED_DATA, true);
			    } else if (!isChecked) {
				    editor.putBoolean(EnvironmentVar.SP_SHARED_DATA, false);
				    editor.commit();
				    EnvironmentVar.sharedData = sp.getBoolean(EnvironmentVar.SP_SHARED_DATA, false);
			    }
		    }
		}); 
    }

	/**
	 * Builds and shows a new Google sign-in dialog on every call, so the checkbox and spinner
	 * state are recomputed each time.
	 */
	private void showAccountDialog() {
        AlertDialog.Builder builder = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.local_files_sign_in_1, null);
        hyperlinkNotHaveAccount = (TextView) layout.findViewById(R.id.textviewNotHaveGoogleAccount);
        hyperlinkNotHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());

        final Spinner spinner = (Spinner) layout.findViewById(R.id.accountsSpinner);
        final CheckBox cb = (CheckBox)layout.findViewById(R.id.checkboxAccount);
        final String currentAccount = new GCPAccountFactory().createAccountManager().getCurrentAccount( );
        final String persistAccount = new GCPAccountFactory().createAccountManager().getPersistAccount( );
        // Ticks the remember box when the current and persisted Google accounts match, ignoring
        // case. If either is null the box is cleared.
        if ((currentAccount !=null) && (persistAccount !=null)) {
          if(currentAccount.equalsIgnoreCase(persistAccount)) 
          {
        	Log.i("account", "true:currentAccount:" + currentAccount + " persistAccount:" + persistAccount);
            cb.setChecked(true);
          }
          else
          {
        	Log.i("account", "false:currentAccount:" + currentAccount + " persistAccount:" + persistAccount);
              cb.setChecked(false);
          }
          
        } else {
      	  Log.i("account", "false null:currentAccount:" + currentAccount + " persistAccount:" + persistAccount);
      	  cb.setChecked(false);
        }
       
        // The spinner lists the inherited Accounts list through the inherited adapter field.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Accounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With no persisted account, changing the selection leaves the box as it is.
				// Otherwise the box follows whether the selected name equals the persisted one
				// exactly, with case counting, unlike the check above.
				if (persistAccount != null) {
					if (spinner.getSelectedItem().toString()
							.equals(persistAccount)) {
						Log.i("account", "select true:currentAccount:" + currentAccount + " persistAccount:" + persistAccount);
						cb.setChecked(true);
					} else if (!spinner.getSelectedItem().toString()
							.equals(persistAccount)) {
						cb.setChecked(false);
						Log.i("account", "select false:currentAccount:" + currentAccount + " persistAccount:" + persistAccount);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}	
		});
        
        // Util.showDialog receives the cloud-print and Writely managers, and its chosen account is
        // then read from Util.utilAccount. indexOf returns -1 for a name missing from Accounts,
        // and then no preselection is made.
        Util.showDialog(new GCPAccountFactory().createAccountManager(), new WritelyAccountFactory().createAccountManager());
	    mAccount = Util.utilAccount;
	    if (mAccount != null) {
	    	iAccount = Accounts.indexOf(mAccount); 
	    }
	    if (iAccount != -1) {
	    	// Passing false selects the account without animating the spinner.
	    	spinner.setSelection(iAccount,false);
	    }
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.TV_SIGN_IN_GOOGLE_ACCOUNT);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
         	   dialog.dismiss();
			   // The spinner value and the remember flag are read on the UI thread before the
			   // worker starts, and the worker then uses the shared googleAccount and isStay
			   // fields. With no Google account on the device nothing is selected and nothing is sent.
			   googleAccount = (String) spinner.getSelectedItem();
			   isStay = cb.isChecked();
			   if(googleAccount != null) {
				new Thread(
					new Runnable() {
						public void run() {
							// The cloud-print result comes back through the gcpAccountSettings
							// callback, which starts getGoogleDocsToken on success.
							mHandler.sendEmptyMessage(0);
							gcpAccountSettings.saveAccount(googleAccount, "", isStay);
						}
					}
			 	).start();
			   }
			}
        });
        builder.setNegativeButton(getString(R.string.BTN_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
	}

    /**
     * Runs from the cloud-print callback. It shows the progress indicator, saves the user through
     * new Wise settings and then through new Writely settings, using the isStay value from the
     * Google dialog. Success is reported only after both callbacks succeed.
     */
    private void getGoogleDocsToken(String user) {
		mHandler.sendEmptyMessage(0);
		// A pair that failed halfway leaves its flag set; each sign-in starts a fresh pair.
		iWise = 0;
		iWritely = 0;
        mWiseAccountSettings  = new WiseAccountSettings(
	            new IRequestAuthenticate() {
	                @Override
	                public void requested(int type, Boolean bSuccessful) {
	                    if (bSuccessful) {
	                        iWise = 1;
	                        if(iWritely == 1) {
	                        	mHandler.sendEmptyMessage(1);
	                            iWise = 0;
	                            iWritely = 0;
	                            //clear results for Wise
	                            mApp.setPrintersList(null);
	                            mApp.setJobsListQ(null);
	                            mApp.setJobsListD(null);
	                            mApp.setJobsListE(null);
	                        }
	                    } else {
	                        errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
	                        mHandler.sendEmptyMessage(2);
	                    }
	                }
	            },
		        this
		);

        // The Wise save is issued before the Writely settings object exists. The pair completes
        // only when the Writely callback also succeeds.
        mWiseAccountSettings.saveAccount(user,"", isStay);
        mWritelyAccountSettings = new WritelyAccountSettings(
	            new IRequestAuthenticate() {
	                @Override
	                public void requested(int type, Boolean bSuccessful) {
	                    if (bSuccessful) {
	                        iWritely = 1;
	                        if(iWise == 1) {
	                        	mHandler.sendEmptyMessage(1);
	                            iWise = 0;
	                            iWritely = 0;
	                            //clear results for Writely
	                            mApp.setPrintersList(null);
	                            mApp.setJobsListQ(null);
	                            mApp.setJobsListD(null);
	                            mApp.setJobsListE(null);
	                        }
	                    } else {
	                        // A failure on either step sends code 2 without resetting the flags.
	                        // The next call to getGoogleDocsToken resets them.
	                        errorMSG = getString(R.string.MSG_NETWORK_ERROR_DURING_AUTHORIZING);
	                        mHandler.sendEmptyMessage(2);
	                    }
	                }
	            },
		        this
		 );
         
		 mWritelyAccountSettings.saveAccount(user, "",isStay);
	}
    
    /**
     * Created during construction on the main thread, so it is bound to the main looper and every
     * message runs on the UI thread, whichever thread sent it. Codes: 0 shows progress, 1 opens
     * MainActivity, 2 shows errorMSG, 3 only hides progress, 4 and 5 retry Evernote or Dropbox.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           
            switch (msg.what) {
                case 1:
                	setProgressBarIndeterminateVisibility(false);
                	// Starts MainActivity on top of this screen; this activity is not finished
                	// here.
                	Intent mainIntent = new Intent(SettingsActivity.this, MainActivity.class);
                	startActivity(mainIntent);
                	break;
                
                case 2:
                	setProgressBarIndeterminateVisibility(false);
                	// A null or empty errorMSG hides the indicator without showing any toast.
                	if (errorMSG != null && !errorMSG.equals("")) {
                		Toast.makeText(getApplicationContext(), errorMSG, Toast.LENGTH_SHORT).show();
                	}
                	break;

                case 0:
                	setProgressBarIndeterminateVisibility(true);
                	break;
            	
                case 3:
                	setProgressBarIndeterminateVisibility(false);
                	break;
                case 4:
                	setProgressBarIndeterminateVisibility(false);
                	// showDialog reuses the cached Evernote dialog. The shared fields are then
                	// emptied and the invalid-account message replaces errorMSG before it is shown
                	// as a toast.
                	showDialog(SIGN_INTO_EVERNOTE_ACCOUNT);
                    eTxtname.setText("");
                    eTxtpwd.setText("");
                    errorMSG = getString(R.string.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO);
					Toast.makeText(getApplicationContext(), errorMSG, Toast.LENGTH_SHORT).show();
                	break;
                case 5:
                	setProgressBarIndeterminateVisibility(false);
                	// Same retry as code 4 but for the cached Dropbox dialog. The fields cleared
                	// are the ones the Dropbox OK handler last bound.
                	showDialog(SIGN_INTO_DROPBOX_ACCOUNT);
                    eTxtname.setText("");
                    eTxtpwd.setText("");
                    errorMSG = getString(R.string.MSG_ERROR_LOGIN_INVAILD_ACCOUNT_INFO);
					Toast.makeText(getApplicationContext(), errorMSG, Toast.LENGTH_SHORT).show();
                	break;
            }
        }
    };
}
