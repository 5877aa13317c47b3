/*
 * Builds a print-options screen from the printer capabilities held by the app object, lets the
 * user pick paper size, quality, orientation, tray, duplex and copy count, and then opens the jobs
 * screen. onCreate first calls setData, which sorts each capability by name into a list of display
 * names, a display-to-value map and a default index for each setting. onCreate then binds those
 * lists to spinners and selects the defaults, and setListener attaches the handlers. Each spinner
 * handler replaces its own entry in the shared settings list and passes the whole list to the
 * PrintSettings instance. Copies are recorded only when print is pressed.
 */
package com.vallenor.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.printers.PrintSettings;
import com.vallenor.models.gcp.CapaValue;
import com.vallenor.models.gcp.CapabilityBase;
import com.vallenor.models.gcp.CapabilityIntType;
import com.vallenor.models.gcp.CapabilityStringType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrintSettingsActivity extends SuperActivity {

	private Button btnPrint;
	private ImageButton btnMin;
	private ImageButton btnMax;
	private TextView tvCopies;
	private TextView tvPrintsettings;
	private ArrayAdapter<String> adapterSize;
	private ArrayAdapter<String> adapterQuality;
	private ArrayAdapter<String> adapterOrientation;
	private ArrayAdapter<String> adapterTray;
	private ArrayAdapter<String> adapterSide;
	private CheckBox cbTwoside;
	private Spinner spinnerSize;
	private Spinner spinnerQuality;
	private Spinner spinnerOrientation;
	private Spinner spinnerTray;
	private Spinner spinnerSide;
	/**
	 * Display names in capability order; a spinner position indexes straight into its list, and
	 * the adapters wrap these same list objects.
	 */
	private ArrayList<String> listSize;
	private ArrayList<String> listQuality;
	private ArrayList<String> listOrientation;
	private ArrayList<String> listTray;
	private ArrayList<String> listSide;
	/**
	 * Display name to printer value name. A repeated display name overwrites the earlier mapping
	 * while the list keeps both entries, so both spinner rows resolve to the later value.
	 */
	private Map<String, String> mapSize;
	private Map<String, String> mapQuality;
	private Map<String, String> mapOrientation;
	private Map<String, String> mapTray;
	private Map<String, String> mapSide;
	/**
	 * Copy bounds taken from the Copies capability; all three stay 0 until setData or the fallback
	 * in onCreate assigns them.
	 */
	private int iCopiesMax;
	private int iCopiesMin;
	private int iCopiesDef;
	/**
	 * Spinner start positions: the index of the last value flagged as default, or 0 when none is
	 * flagged.
	 */
	private int iSize;
	private int iQuality;	
	private int iOrientation;
	private int iTray;
	private int iSide;	
	private PrintSettings prtSet;
	/**
	 * Chosen entries, at most one per capability from this screen, handed whole to
	 * prtSet.updateSettings after every change; it starts empty each time the activity is created.
	 */
	private ArrayList<CapabilityBase> settings;
	/**
	 * Capabilities matched in setData, used as the source of name and type for new entries; each
	 * stays null when nothing matched.
	 */
	private CapabilityBase capBaseCopies;
	private CapabilityBase capBaseSize;
	private CapabilityBase capBaseQuality;
	private CapabilityBase capBaseOrientation;
	private CapabilityBase capBaseTray;
	private CapabilityBase capBaseSide;
	/**
	 * The entry each handler last added to settings, kept so the next selection can remove it
	 * before adding its replacement.
	 */
	private CapabilityBase capBaseCopiesS;
	private CapabilityBase capBaseSizeS;
	private CapabilityBase capBaseQualityS;
	private CapabilityBase capBaseOrientationS;
	private CapabilityBase capBaseTrayS;
	private CapabilityBase capBaseSideS;

	private String pageViewName = "PrintSettingsView";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.print_settings);		
		
		GCPAccountFactory accountFactory = new GCPAccountFactory();
		String ac= accountFactory.createAccountManager().getCurrentAccount();
		
		// The title keeps its default when there is no current account; otherwise "{0}" in the
		// string resource is replaced by the account name.
		if(ac != null){
			setTitle(getString(R.string.TITLE_PRINTER).replace("{0}", ac));
		}
		cbTwoside = (CheckBox) findViewById(R.id.checkboxPrintSettings);
		btnPrint = (Button) findViewById(R.id.btnPrint);
		btnMin = (ImageButton) findViewById(R.id.btnMinus);
		btnMax = (ImageButton) findViewById(R.id.btnPlus);
		tvCopies = (TextView) findViewById(R.id.textViewPrintSettingsCopies);		
		tvPrintsettings = (TextView) findViewById(R.id.textViewPrintSettings);
		tvPrintsettings.setText(mApp.getPrinter().getPrinterName());
		
		// These containers must exist before setData fills them, and the adapters below are built
		// over the same list objects.
		mapSize = new HashMap<String, String>();
		mapQuality = new HashMap<String, String>();
		mapOrientation = new HashMap<String, String>();
		mapTray = new HashMap<String, String>();
		mapSide = new HashMap<String, String>();
		listSize = new ArrayList<String>();
		listQuality = new ArrayList<String>();
		listOrientation = new ArrayList<String>();
		listTray = new ArrayList<String>();
		listSide = new ArrayList<String>();
		prtSet = PrintSettings.getInstance();
		settings = new ArrayList<CapabilityBase>();
		// Must run before the copy count is shown and before the adapters and selections below,
		// since it fills the lists, maps, indexes and copy bounds.
		setData();
		// These defaults apply only when no Copies capability was found; iCopiesMax then stays 0,
		// which leaves the plus button doing nothing.
		if (capBaseCopies == null) {
			iCopiesDef = 1;
			iCopiesMin = 1;
		}
		tvCopies.setText(Integer.toString(iCopiesDef));
		spinnerSize = (Spinner) findViewById(R.id.spinnerPaperSize);
		spinnerQuality = (Spinner) findViewById(R.id.spinnerQuality);
		spinnerOrientation = (Spinner) findViewById(R.id.spinnerOrientation);
		spinnerTray = (Spinner) findViewById(R.id.spinnerTray);
		spinnerSide = (Spinner) findViewById(R.id.spinnerSide);
		// Every control starts disabled; the checks below enable a spinner only when its list has
		// entries, and the checkbox stays disabled.
		spinnerSize.setEnabled(false);
		spinnerQuality.setEnabled(false);
		spinnerOrientation.setEnabled(false);
		spinnerTray.setEnabled(false);
		spinnerSide.setEnabled(false);
		cbTwoside.setEnabled(false);
		adapterSize = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listSize);
		adapterQuality = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listQuality);
		adapterOrientation = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listOrientation);
		adapterTray = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listTray);
		adapterSide = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listSide);
		adapterSize
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterQuality
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterOrientation
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterTray
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSide
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSize.setAdapter(adapterSize);
		spinnerQuality.setAdapter(adapterQuality);
		spinnerOrientation.setAdapter(adapterOrientation);
		spinnerTray.setAdapter(adapterTray);
		spinnerSide.setAdapter(adapterSide);
		// Selects the default found in setData without animation; with an empty list the index is
		// still 0 and the spinner stays disabled.
		spinnerSize.setSelection(iSize,false);
		spinnerQuality.setSelection(iQuality,false);
		spinnerOrientation.setSelection(iOrientation,false);
		spinnerTray.setSelection(iTray,false);
		spinnerSide.setSelection(iSide,false);
		if (listSize.size() > 0) {
			spinnerSize.setEnabled(true);
		}
		if (listQuality.size() > 0) {
			spinnerQuality.setEnabled(true);
		}
		if (listOrientation.size() > 0) {
			spinnerOrientation.setEnabled(true);
		}
		if (listTray.size() > 0) {
			spinnerTray.setEnabled(true);
		}
		if (listSide.size() > 0) {
			spinnerSide.setEnabled(true);
		}
		// Called last because the handlers read the spinners, lists, maps and matched capabilities
		// set up above.
		setListener();
		googleAnalytics.trackPageView(pageViewName);
	}

	private void setListener() {

		btnMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text view itself holds the count. Example: with iCopiesMin 1, a shown 3
				// becomes 2, while a shown 1 stays 1.
				int i = Integer.parseInt(tvCopies.getText().toString().trim());
				if (i > iCopiesMin) {
					tvCopies.setText(Integer.toString(--i));
				}
			}
		});
		btnMax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(tvCopies.getText().toString().trim());
				// Example: with iCopiesMax 5, a shown 4 becomes 5 and then stays 5; when the
				// maximum is 0, nothing changes.
				if (i < iCopiesMax) {
					tvCopies.setText(Integer.toString(++i));
				}
			}
		});
		spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<CapaValue> values=new ArrayList<CapaValue>();
				CapaValue capaValue=new CapaValue();
				// position is the position in listSize, which shares its order with the adapter, so
				// the display name maps back to the printer value name. This dereferences
				// capBaseSize, which is set only when a matching capability exists; the empty-list
				// guard keeps this from firing without one.
				capaValue.setVauleName(mapSize.get(listSize.get(position)));
				values.add(capaValue);
				// Removes only the entry this handler added last, so repeated selections never
				// pile up several size entries.
				if(capBaseSizeS!=null){
					settings.remove(capBaseSizeS);
				}
				capBaseSizeS=new CapabilityBase();
				capBaseSizeS.setCapaName(capBaseSize.getCapaName());
				capBaseSizeS.setValues(values);				
				capBaseSizeS.setTypeVaule(capBaseSize.getTypeVaule());
				settings.add(capBaseSizeS);
				// The whole list goes over on every change, so the PrintSettings instance always
				// sees the latest choice for every setting touched so far.
				prtSet.updateSettings(settings);
				Log.i("Submit", prtSet.getSettings().toString());				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Same steps as the size handler, using mapQuality and capBaseQuality.
		spinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<CapaValue> values=new ArrayList<CapaValue>();
				CapaValue capaValue=new CapaValue();
				capaValue.setVauleName(mapQuality.get(listQuality.get(position)));
				values.add(capaValue);
				if(capBaseQualityS!=null){
					settings.remove(capBaseQualityS);
				}
				capBaseQualityS=new CapabilityBase();
				capBaseQualityS.setCapaName(capBaseQuality.getCapaName());
				capBaseQualityS.setValues(values);				
				capBaseQualityS.setTypeVaule(capBaseQuality.getTypeVaule());
				settings.add(capBaseQualityS);
				prtSet.updateSettings(settings);
				Log.i("Submit", prtSet.getSettings().toString());				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Same steps as the size handler, using mapTray and capBaseTray.
		spinnerTray.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<CapaValue> values=new ArrayList<CapaValue>();
				CapaValue capaValue=new CapaValue();
				capaValue.setVauleName(mapTray.get(listTray.get(position)));
				values.add(capaValue);
				if(capBaseTrayS!=null){
					settings.remove(capBaseTrayS);
				}
				capBaseTrayS=new CapabilityBase();
				capBaseTrayS.setCapaName(capBaseTray.getCapaName());
				capBaseTrayS.setValues(values);				
				capBaseTrayS.setTypeVaule(capBaseTray.getTypeVaule());
				settings.add(capBaseTrayS);
				prtSet.updateSettings(settings);
				Log.i("Submit", prtSet.getSettings().toString());				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Same steps as the size handler, using mapSide and capBaseSide, which is filled from the
		// JobDuplex capability.
		spinnerSide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<CapaValue> values=new ArrayList<CapaValue>();
				CapaValue capaValue=new CapaValue();
				capaValue.setVauleName(mapSide.get(listSide.get(position)));
				values.add(capaValue);
				if(capBaseSideS!=null){
					settings.remove(capBaseSideS);
				}
				capBaseSideS=new CapabilityBase();
				capBaseSideS.setCapaName(capBaseSide.getCapaName());
				capBaseSideS.setValues(values);				
				capBaseSideS.setTypeVaule(capBaseSide.getTypeVaule());
				settings.add(capBaseSideS);
				prtSet.updateSettings(settings);
				Log.i("Submit", prtSet.getSettings().toString());				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Same steps as the size handler, using mapOrientation and capBaseOrientation.
		spinnerOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<CapaValue> values=new ArrayList<CapaValue>();
				CapaValue capaValue=new CapaValue();
				capaValue.setVauleName(mapOrientation.get(listOrientation.get(position)));
				values.add(capaValue);
				if(capBaseOrientationS!=null){
					settings.remove(capBaseOrientationS);
				}
				capBaseOrientationS=new CapabilityBase();
				capBaseOrientationS.setCapaName(capBaseOrientation.getCapaName());
				capBaseOrientationS.setValues(values);				
				capBaseOrientationS.setTypeVaule(capBaseOrientation.getTypeVaule());
				settings.add(capBaseOrientationS);
				prtSet.updateSettings(settings);
				Log.i("Submit", prtSet.getSettings().toString());					
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies is added only when the count differs from iCopiesDef, so an unchanged
				// count sends no Copies entry and leaves the printer default in effect. An earlier
				// copies entry is removed first, so pressing print again keeps at most one, and
				// none once the count is back at the default.
				int i = Integer.parseInt(tvCopies.getText().toString().trim());
				// Example: with iCopiesDef 1 and 3 shown, an entry with value name "3" is added.
				// With no Copies capability, the bounds leave the count fixed at 1, which equals
				// the default, so this branch and its use of capBaseCopies are never reached.
				if (i!=iCopiesDef) {
					ArrayList<CapaValue> values = new ArrayList<CapaValue>();
					CapaValue capaValue = new CapaValue();
					// The value name is the decimal count exactly as shown, trimmed.
					capaValue.setVauleName(tvCopies.getText().toString().trim());
					values.add(capaValue);
					if(capBaseCopiesS!=null){
						settings.remove(capBaseCopiesS);
					}
					capBaseCopiesS=new CapabilityBase();
					capBaseCopiesS.setCapaName(capBaseCopies.getCapaName());
					capBaseCopiesS.setValues(values);				
					capBaseCopiesS.setTypeVaule(capBaseCopies.getTypeVaule());
					settings.add(capBaseCopiesS);
					prtSet.updateSettings(settings);
					Log.i("Submit", prtSet.getSettings().toString());					
				} else if (capBaseCopiesS != null) {
					settings.remove(capBaseCopiesS);
					prtSet.updateSettings(settings);
				}
				// The jobs screen opens on top; finish is not called, so going back returns here
				// with the current choices.
				Intent SubmitJobIntent = new Intent(
						PrintSettingsActivity.this, JobsActivity.class);
				startActivity(SubmitJobIntent);
			}
		});
	}	
	
	/**
	 * Walks the app's capability items once. Integer types are checked first, string types are
	 * skipped, and all others are matched by name substring in the if/else-if order below, so a
	 * name containing both "Size" and "Tray" counts as size. A second capability matching the same
	 * setting replaces the stored capability, but its values are appended to the same list and
	 * map.
	 */
	private void setData() {
		if (mApp.getCaps() != null) {
			ArrayList<CapabilityBase> caps = mApp.getCaps().getAllItems();
			if (caps != null) {
				for (int i = 0; i < caps.size(); i++) {
					CapabilityBase capBase = caps.get(i);
					if (capBase instanceof CapabilityIntType) {
						// The substring match is case-sensitive; a later integer capability whose
						// name contains "Copies" overwrites the bounds and default.
						if (capBase.getCapaName().contains("Copies")) {
							capBaseCopies = capBase;
							iCopiesMax = ((CapabilityIntType) capBase).getMax();
							iCopiesMin = ((CapabilityIntType) capBase).getMin();
							iCopiesDef = ((CapabilityIntType) capBase).getDef();
						}
					} else if (capBase instanceof CapabilityStringType) {
						// string capabilities are not offered as settings
					} else {
						ArrayList<CapaValue> capValues = capBase.getValues();
						if (capBase.getCapaName().contains("Size")) {
							capBaseSize = capBase;
							for (int j = 0; j < capValues.size(); j++) {
								CapaValue capValue = capValues.get(j);
								mapSize.put(capValue.getVauleDisplayName(),
										capValue.getVauleName());
								listSize.add(capValue.getVauleDisplayName());
								// getbDefault can be null, and this check guards the unboxing.
								// Example: values A, B (default), C give iSize 1; if both A and C
								// are flagged, the later one gives 2.
								if (capValue.getbDefault() != null
										&& capValue.getbDefault()) {
									iSize = j;
								}
							}
						} else if (capBase.getCapaName().contains(
								"PageResolution")) {
							capBaseQuality = capBase;
							for (int j = 0; j < capValues.size(); j++) {
								CapaValue capValue = capValues.get(j);
								mapQuality.put(capValue.getVauleDisplayName(),
										capValue.getVauleName());
								listQuality.add(capValue.getVauleDisplayName());
								if (capValue.getbDefault() != null
										&& capValue.getbDefault()) {
									iQuality = j;
								}
							}
						} else if (capBase.getCapaName().contains(
								"PageOrientation")) {
							// The orientation setting comes from the capability whose name
							// contains "PageOrientation".
							capBaseOrientation = capBase;
							for (int j = 0; j < capValues.size(); j++) {
								CapaValue capValue = capValues.get(j);
								mapOrientation.put(
										capValue.getVauleDisplayName(),
										capValue.getVauleName());
								listOrientation.add(capValue
										.getVauleDisplayName());
								if (capValue.getbDefault() != null
										&& capValue.getbDefault()) {
									iOrientation = j;
								}
							}
						} else if (capBase.getCapaName().contains("Tray")) {
							capBaseTray = capBase;
							for (int j = 0; j < capValues.size(); j++) {
								CapaValue capValue = capValues.get(j);
								mapTray.put(capValue.getVauleDisplayName(),
										capValue.getVauleName());
								listTray.add(capValue.getVauleDisplayName());
								if (capValue.getbDefault() != null
										&& capValue.getbDefault()) {
									iTray = j;
								}
							}
						} else if (capBase.getCapaName().contains("JobDuplex")) {
							// The side spinner is filled from the capability whose name contains
							// "JobDuplex".
							capBaseSide = capBase;
	                        for (int j = 0; j < capValues.size(); j++) {
	                            CapaValue capValue = capValues.get(j);
	                            mapSide.put(capValue.getVauleDisplayName(),
	                                    capValue.getVauleName());
	                            listSide.add(capValue.getVauleDisplayName());
	                            if (capValue.getbDefault() != null
	                                    && capValue.getbDefault()) {
	                                iSide = j;
	                            }
	                        }

						}
					}
				}
			}
		}
	}

}
