/*
 * Shows the connection details handed over in the launching intent and lets the user pick a mode
 * and channels before opening LiveView. onCreate reads the extras, splits the address into host
 * and port and the auth string into id and password, then wires two spinners and 16 channel
 * toggles. The mode spinner (sp_select) sets the per-mode selection limit and playModeSelect. The
 * select button fills in a default selection if none is made and may show a mobile-data warning;
 * nextActivity then starts LiveView at once for live view, or opens a date, then time, or
 * log-option dialog that starts it. calDateTime is shared by all these dialogs, and the 3G
 * checkbox is saved through xmlMgr on pause and before launching.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tordetec.libumsc.UMSCConstants;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.net.NetworkStatusCheck;
import com.tordetec.mobileums.integrate.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * onClick serves the select button, onDateChanged serves the log dialog's date picker, and
 * onCheckedChanged serves the log dialog's checkboxes.
 */
public class ChannelSelect extends Activity implements View.OnClickListener, DatePicker.OnDateChangedListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ChannelSelect";

    // Extra Tags for Intent
    private static final String EXTRAS_DEVICE = "device";
	private static final String EXTRAS_PROTOCOL = "protocol";
	private static final String EXTRAS_ADDRESS = "address";
	/**
	 * Holds "id:pw"; onCreate splits it on ':' to fill the id and password views.
	 */
	private static final String EXTRAS_AUTHENTICATION = "authinfo";

	// LiveView Mode
	public static final int PLAYTYPE_PLAYBACK = 0;
	public static final int PLAYTYPE_LIVEVIEW = 1;

	// Dialog Type
	public static final int DATEPICKER_DIALOG = 0;
	/**
	 * Ids passed to showDialog; onCreateDialog switches on them to build each dialog.
	 */
	public static final int TIMEPICKER_DIALOG = 1;
    public static final int LOG_SEARCH_OPTION = 2;

	// Maximum Heap Size
	public static final int DEFAULT_HEAP_SIZE = 60;
	
	// NetworkStatusCheck
	private NetworkStatusCheck netStatus;

	// Saved checker option
	private ChannelSelectXMLMgr xmlMgr;

	int init_count = 0;

	// PlayBack Current Time
	public int mYear;
	/**
	 * Date and time last reported by the playback pickers, written next to calDateTime.
	 */
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	
	// Dialogs
	private Dialog datePickerDialog;
	private Dialog timePickerDialog;
	private Dialog logSearchDialog;
	
	/**
	 * Checkbox whose state is loaded and saved through xmlMgr and copied into ten_min_checker.
	 */
	private CheckBox cheker;

	// Heap Size
	private long mHeapSize = 0l;
	/**
	 * Highest number of main-screen toggles that may be checked; toggleClick disables the
	 * unchecked ones once the count reaches it. sp_select sets it to 4 for live view (1 in
	 * one-channel mode) and to 1 for playback on a small heap; otherwise playback keeps the
	 * previous value.
	 */
	private int toggle_select_length = 4;
	
	// Calendar Implement
	private Calendar calDateTime = Calendar.getInstance();
	
	// Channel selection views
	private TextView tv_Device, tv_Ip, tv_id, tv_Port, tv_password, tv_Select_ch;
	private TextView lb_Port;
	private Button btn_select;
	private Spinner sp_playtype, sp_chtype;
	private LinearLayout toggle_parent;
	/**
	 * Bound to ch1..ch16 in onCreate; index i is bit i in getSelectedChannelMask and entry i in
	 * SelectedDeviceInfo.ch.
	 */
	private ToggleButton tg[] = new ToggleButton[16];
	/**
	 * 0 live view, 1 playback, 2 log search, matching the mode spinner position; it is passed on
	 * to LiveView.
	 */
	private int playModeSelect = 0;
	
	/**
	 * Static and only ever set to true here, so once a package name containing "one" sets it, it
	 * stays true for the process.
	 */
	public static boolean ONE_CHANNEL_MODE = false;
	public static boolean mIsPlaybackMode = false;

	// Log Search Option
	CheckBox checkAll, checkMotion, checkSensor, checkManual, checkContinue,
	checkCH_all;
	/**
	 * Channel toggles of the log search dialog, kept apart from tg; their states are copied into
	 * LogOptionSelected.logCh on OK.
	 */
	ToggleButton[] toggleChannel = new ToggleButton[16];
	
	public static boolean ten_min_checker = false;

	private String mDevice = null;
	private String mProtocol = null;
	private String mAddress = null;
	private String mAuthentication = null;

	/**
	 * Builds the launch intent with the four extras that onCreate reads back. This overloads
	 * Activity.getIntent() by its parameters, so the no-argument call in onCreate still returns
	 * the launching intent.
	 */
	public static Intent getIntent(Context context,
			String device,
			String protocol,
			String addr,
			String auth) {
		Intent intent = new Intent(context, ChannelSelect.class);
		intent.putExtra(EXTRAS_DEVICE, device);
		intent.putExtra(EXTRAS_PROTOCOL, protocol);
		intent.putExtra(EXTRAS_ADDRESS, addr);
		intent.putExtra(EXTRAS_AUTHENTICATION, auth);

		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.channelselect);

		Intent intent = getIntent();
		Bundle extras = null;

		if (intent != null) {
			extras = getIntent().getExtras();
		}

		if (extras != null) {
			mDevice = extras.getString(EXTRAS_DEVICE);
			mProtocol = extras.getString(EXTRAS_PROTOCOL);
			mAddress = extras.getString(EXTRAS_ADDRESS);
			mAuthentication = extras.getString(EXTRAS_AUTHENTICATION);
			Log.i(TAG,"Intent: protocol " + mProtocol + " address " + mAddress);
			extras.clear();
			xmlMgr = new ChannelSelectXMLMgr(this);
			
			// Views are looked up only when extras exist; the other branch finishes the activity
			// without touching them.
			cheker = (CheckBox)findViewById(R.id.checker);
			
			tv_Device = (TextView)findViewById(R.id.tv_device);
			tv_Ip = (TextView)findViewById(R.id.tv_ip);
			tv_id = (TextView)findViewById(R.id.tv_id);
			tv_Port = (TextView)findViewById(R.id.tv_port);
			tv_password = (TextView)findViewById(R.id.tv_pass);

			btn_select = (Button)findViewById(R.id.btn_slt_ch);

			lb_Port = (TextView)findViewById(R.id.txtview3);
			tv_Select_ch = (TextView)findViewById(R.id.tv_select_ch);
			
			sp_playtype = (Spinner)findViewById(R.id.SP_PLAYTYPE);
			sp_chtype = (Spinner)findViewById(R.id.SP_CHTYPE);
			toggle_parent = (LinearLayout)findViewById(R.id.PANEL_CHANNEL_SELETER);

			int[] arr = new int[] {
			 	R.id.ch1,
				R.id.ch2,
				R.id.ch3,
				R.id.ch4,
				R.id.ch5,
				R.id.ch6,
				R.id.ch7,
				R.id.ch8,
				R.id.ch9,
				R.id.ch10,
				R.id.ch11,
				R.id.ch12,
				R.id.ch13,
				R.id.ch14,
				R.id.ch15,
				R.id.ch16
			};

			// Assumes all 16 ids exist in the layout; each toggle gets toggleClick so the
			// selection limit is checked on every user tap.
			for (int i = 0; i < 16; i++) {
				tg[i] = (ToggleButton)findViewById(arr[i]);
				tg[i].setOnClickListener(toggleClick);
			}    
			
			// maxMemory is in bytes, so dividing by 1024*1024 gives MB. For example, 64 MB is not
			// below DEFAULT_HEAP_SIZE (60) and playback keeps a multi-channel limit, while 48 MB
			// limits playback to one channel.
			mHeapSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
			Log.i("heap", "Heap size = " + mHeapSize + " MB");
			
			// finish() does not end this method, so the return keeps the split below from running
			// on an empty address.
			if (mAddress == null || mAddress.length() == 0) {
				finish();
				return;
			}

			tv_Device.setText(mDevice);

			String [] ip_port = mAddress.split(":");
			tv_Ip.setText(ip_port[0]);

			String port_str = null;
			if (ip_port.length > 1) {
				try {
					if (Integer.parseInt(ip_port[1]) > 0) {
						port_str = ip_port[1];
					}
				} catch (NumberFormatException e) {
					port_str = null;
				}
			}
			
			tv_Port.setText(port_str != null ? port_str : "-");

			// PORT 
			if (((ip_port[0].indexOf('.') == -1) && (port_str == null)) && (lb_Port != null) && (tv_Port != null)) {
				lb_Port.setVisibility(View.GONE); 
				tv_Port.setVisibility(View.GONE);
			} else {
				lb_Port.setVisibility(View.VISIBLE); 
				tv_Port.setVisibility(View.VISIBLE);
			}

			// "admin:1234" gives id "admin" and password "1234"; "admin" alone gives an empty
			// password.
			String[] id_pw = mAuthentication.split(":");
			tv_id.setText(id_pw[0]);
			tv_password.setText(id_pw.length > 1 ? id_pw[1] : "");

			btn_select.setOnClickListener(this);

            // The order LIVEVIEW, PLAYBACK, LOG_MODE gives positions 0, 1 and 2, which sp_select
            // and nextActivity switch on, so reordering these would change behaviour.
            ArrayList<String> spArrayList = new ArrayList<String>();
            spArrayList.add(getResources().getString(R.string.LIVEVIEW));
            spArrayList.add(getResources().getString(R.string.PLAYBACK));
            spArrayList.add(getResources().getString(R.string.LOG_MODE));
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this,
            		android.R.layout.simple_spinner_item, spArrayList);

            aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_playtype.setAdapter(aAdapter);
            sp_playtype.setOnItemSelectedListener(sp_select);

            // Position 0 means all channels and position 1 means a chosen set;
            // getSelectedChannelMask returns 0 unless position 1 is selected.
            String[] chArray = new String[]{
                    getResources().getString(R.string.ALL_CH), 
            		getResources().getString(R.string.SELECT_CH)
            };
			
            ArrayAdapter<String> chAdapter = new ArrayAdapter<String>(this, 
            		android.R.layout.simple_spinner_item, chArray);

            chAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_chtype.setAdapter(chAdapter);
            sp_chtype.setOnItemSelectedListener(ch_select);
            
            // For these two OEM builds the spinner is forced to "select channel" and hidden, so
            // the toggles always define the mask.
            if ((BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER)) || 
            		(BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX))) {
                sp_chtype.setSelection(1);
                tv_Select_ch.setVisibility(View.GONE);
                sp_chtype.setVisibility(View.GONE);
            } else {
                tv_Select_ch.setVisibility(View.VISIBLE);
                sp_chtype.setVisibility(View.VISIBLE);

                if (sp_chtype.getSelectedItemPosition() == 0) {
                    toggle_parent.setVisibility(View.GONE);
                } else if (sp_chtype.getSelectedItemPosition() == 1) {
                    toggle_parent.setVisibility(View.VISIBLE);
                }
            }

            String pName = getPackageName();

            // Package names containing "one" switch the screen to single-channel limits.
            if (pName.indexOf("one") != -1) {
            	ONE_CHANNEL_MODE = true;
            }

            if (init_count > 0) return;
            
            // Check Network Status
            netStatus = new NetworkStatusCheck(this);
        } else {
            Toast.makeText(this, "Intent error!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override 
    protected void onResume() {
        super.onResume();
        
        // Reset every time this screen comes back to the front.
        SelectedDeviceInfo.fullscreenMode = false;

        // Recreated if absent, so the checkbox can always be reloaded from the saved option.
        if(xmlMgr == null)
			xmlMgr = new ChannelSelectXMLMgr(this);
        
        // The saved option is reloaded on each resume so the static ten_min_checker matches what
        // is stored before any launch.
        cheker = (CheckBox)findViewById(R.id.checker);
        
        if(cheker != null && xmlMgr != null){
        	cheker.setChecked(xmlMgr.loadXML_3GCheckerOption());
        	ten_min_checker = cheker.isChecked();
        }
        else{
        	ten_min_checker = false;
        }
        
        String pName = getPackageName();
        
        // Packages whose name contains "sc" hide the box; saveCheckBoxValue also forces false for
        // them, so a hidden box never turns the option on.
        if(pName.indexOf("sc") != -1){
        	cheker.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Works out ten_min_checker (false with no box or an "sc" package, otherwise the box state)
     * and persists it. It runs on pause and before launching, so LiveView receives the current
     * value.
     */
    public void saveCheckBoxValue(){
    	if(xmlMgr != null){
    		if(cheker == null){
    			ten_min_checker = false;
    		}else{
    			if(getPackageName().indexOf("sc") != -1){
    				ten_min_checker = false;
    			}else{
    				ten_min_checker = cheker.isChecked();
    			}
    		}
    		
    		xmlMgr.saveXML_3GCheckerOption(ten_min_checker);
    		Log.i(TAG,"ten_min_checker : " + ten_min_checker);
    	}
    }
    
    @Override
    protected void onPause()
    {
		super.onPause();
		
		saveCheckBoxValue();

	}
	
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_slt_ch:
		saveCheckBoxValue(); // the 3G box as it is now

		// Counting also refreshes SelectedDeviceInfo.ch as a side effect.
		int s = getSeletedNumberOfChannels();

		// With nothing checked, a default is filled in: channel 1 for playback on a small heap,
		// else channels 1-4 (channel 1 in one-channel mode), and the rest are disabled. For live
		// view with "select channel", the mask is then 0b1111 = 15. setChecked does not fire the
		// click listener, so toggleClick does not run here.
		if (s == 0) {
			if (mIsPlaybackMode && mHeapSize < DEFAULT_HEAP_SIZE) {
				tg[0].setChecked(true);
				for (int i = 1; i < 16; i++) {
					tg[i].setEnabled(false);
				}
			} else {
				if (!ONE_CHANNEL_MODE) {
					for (int i = 0; i < 16; i++) {
						if (i < 4) {
							tg[i].setChecked(true);
						} else {
							tg[i].setEnabled(false);
						}
					}
				} else {
					for (int i = 0; i < 16; i++) {
						if (i < 1) {
							tg[i].setChecked(true);
						} else {
							tg[i].setEnabled(false);
						}
					}
				}
			}

			// Recounted so SelectedDeviceInfo.ch reflects the default just applied.
			s = getSeletedNumberOfChannels();	
		}

		// On mobile data a warning is shown first; only its OK button goes on to nextActivity.
		if (is3g()) {
			networkAlertDialog();
		} else {
			nextActivity();
		}

	}
}

	/**
	 * Dispatches on the mode spinner: live view starts LiveView with start time 0, playback opens
	 * the date picker, and log mode opens the log options dialog.
	 */
	private void nextActivity() {
		int sp_playtype_position = sp_playtype.getSelectedItemPosition();
		if (sp_playtype_position == 0) {
			Intent intent = LiveView.getIntent(this,
					mProtocol,
					mAddress,
					mAuthentication,
					playModeSelect,
					0L,
                    getSelectedChannelMask(),
					ten_min_checker,
					false);

			startActivity(intent);
		} else if (sp_playtype_position == 1) {
			showDialog(DATEPICKER_DIALOG);
		} else if (sp_playtype_position == 2) {
			showDialog(LOG_SEARCH_OPTION);
		}
	}

	/**
	 * Each mode change clears and re-enables every toggle so no earlier selection or limit carries
	 * over, then applies that mode's limit and flags.
	 */
	AdapterView.OnItemSelectedListener sp_select =
		new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {

			for (int i = 0; i < tg.length; i++) {
				tg[i].setChecked(false);
				tg[i].setEnabled(true);
			}

			if (pos == 0) { // LiveView
				if (ONE_CHANNEL_MODE) {
					toggle_select_length = 1;
				} else {
					toggle_select_length = 4;
				}

				playModeSelect = 0;
				mIsPlaybackMode = false;
				sp_chtype.setEnabled(true);

				for (int i = 0; i < 16; i++) {
					tg[i].setEnabled(true);
				}

				cheker.setEnabled(true);
			} 

			if (pos == 1) { // PlayBack
				// Playback is limited to one channel with a heap under 60 MB or in one-channel
				// mode; otherwise toggle_select_length keeps its last value, e.g. 4 after live
				// view.
				if (mHeapSize < DEFAULT_HEAP_SIZE ||
					ONE_CHANNEL_MODE) {
					toggle_select_length = 1;
				}

				playModeSelect = 1;
				mIsPlaybackMode = true;
				sp_chtype.setEnabled(true);

				for (int i = 0; i < 16; i++) {
					tg[i].setEnabled(true);
				}

				cheker.setEnabled(true);
			}

			// Log search takes its channels from the log dialog, so the main channel controls and
			// the 3G box are disabled.
			if (pos == 2) { // Log Search
				sp_chtype.setEnabled(false);

				for (int i = 0; i < 16; i++) {
					tg[i].setEnabled(false);
				}

				cheker.setEnabled(false);

				playModeSelect = 2;
				mIsPlaybackMode = true;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * "All channels" hides the panel and clears every toggle; "select channel" only shows the
	 * panel and keeps the current toggle states.
	 */
	AdapterView.OnItemSelectedListener ch_select = 
		new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
			if (pos == 0) { // All Select Channel
				toggle_parent.setVisibility(View.GONE);

				for (int i = 0; i < tg.length; i++) {
					tg[i].setChecked(false);
					tg[i].setEnabled(true);
				}
			}

			if (pos == 1) { // Select Channel
				toggle_parent.setVisibility(View.VISIBLE);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * OK continues to nextActivity; Cancel only closes the dialog and leaves the selection as it
	 * is.
	 */
	private void networkAlertDialog() {
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.ALERT_3G)) 
            .setMessage(getResources().getString(R.string.ALERT_3G_MSG)) 
            .setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int whichButton){
					nextActivity();
                 }}) 
            .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() { 
               public void onClick(DialogInterface dialog, int whichButton){}}).show(); 
    }

	/**
	 * The checker is created lazily and refreshed on every call, so the answer reflects the
	 * network at click time.
	 */
	public boolean is3g() {
		if (netStatus == null) {
			netStatus = new NetworkStatusCheck(this);
		}

		netStatus.checkNetwork();
		return netStatus.get3GConnected();
	}

    /**
     * With managed dialogs this runs once per id and the built dialog is reused afterwards, so the
     * pickers take their start values from calDateTime only the first time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
        case DATEPICKER_DIALOG:
            datePickerDialog = new Dialog(this, R.style.ActivityTheme);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater dateinflater = (LayoutInflater) getSystemService( 
            			Context.LAYOUT_INFLATER_SERVICE);
            View dateview = dateinflater.inflate(R.layout.datepickerdialog, null);

            datePickerDialog.setContentView(dateview);
            DatePicker datePicker = (DatePicker)dateview.findViewById(R.id.datePicker);

            Button dateokbtn = (Button)dateview.findViewById(R.id.okbutton);
            Button datecancelbtn = (Button)dateview.findViewById(R.id.cancelbutton);

            // Blocking descendant focus keeps the picker's inner fields from taking focus.
            datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            // Starts from calDateTime, and the listener writes each change back, so the chosen
            // date is still in calDateTime when the time step builds its millisecond value.
            datePicker.init(calDateTime.get(Calendar.YEAR), 
            		calDateTime.get(Calendar.MONTH), 
            		calDateTime.get(Calendar.DATE), 
            		new DatePicker.OnDateChangedListener() {

            	public void onDateChanged(DatePicker view, int year, 
            			int monthOfYear, int dayOfMonth) {
            		calDateTime.set(Calendar.YEAR, year);
            		calDateTime.set(Calendar.MONTH, monthOfYear);
            		calDateTime.set(Calendar.DATE, dayOfMonth);

            		mYear = year;
            		mMonth = monthOfYear;
            		mDay = dayOfMonth;
            	}
           });

            // Opens the time step before closing this one; the date is already stored in
            // calDateTime by the listener.
            dateokbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(TIMEPICKER_DIALOG);
                    dismissDialog(DATEPICKER_DIALOG);
                }
            });

            datecancelbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismissDialog(DATEPICKER_DIALOG);
                }
            });

            dialog = datePickerDialog;

            break;

        case TIMEPICKER_DIALOG:
            timePickerDialog = new Dialog(this, R.style.ActivityTheme);
            timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater timeinflater = (LayoutInflater) getSystemService( 
            			Context.LAYOUT_INFLATER_SERVICE);
            View timeview = timeinflater.inflate(R.layout.timepickerdialog, null);

            timePickerDialog.setContentView(timeview);
            final TimePicker timePicker = (TimePicker)timeview.findViewById(R.id.timePicker);

            Button timeokbtn = (Button)timeview.findViewById(R.id.okbutton);
            Button timecancelbtn = (Button)timeview.findViewById(R.id.cancelbutton);

            timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            // Seeded from calDateTime, which already holds the date chosen in the previous step.
            timePicker.setCurrentHour(calDateTime.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calDateTime.get(Calendar.MINUTE));

            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            		calDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            		calDateTime.set(Calendar.MINUTE, minute);

            		mHour = hourOfDay;
            		mMinute = minute;

            		// The calendar's zone is switched to GMT whenever the time changes.
            		calDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));

            		mIsPlaybackMode = true;
            	}
            });

            timeokbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The picker is read again here because onTimeChanged fires only on a change,
                    // so an untouched default would otherwise never reach calDateTime.
                    calDateTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calDateTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                    mHour = timePicker.getCurrentHour();
                    mMinute = timePicker.getCurrentMinute();

                    calDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));

                    mIsPlaybackMode = true;

                    // Playback starts at the combined date and time in calDateTime, with the
                    // current channel mask and 3G option.
                    Intent intent = LiveView.getIntent(ChannelSelect.this,
								mProtocol,
								mAddress,
								mAuthentication,
								playModeSelect,
								calDateTime.getTimeInMillis(),
								getSelectedChannelMask(),
								ChannelSelect.ten_min_checker,
								false);
                            startActivity(intent);
                            dismissDialog(TIMEPICKER_DIALOG);
                        }
                });

                timecancelbtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dismissDialog(TIMEPICKER_DIALOG);
                }
            });

            dialog = timePickerDialog;

            break;
            
    	case LOG_SEARCH_OPTION:
    		logSearchDialog = new Dialog(this, R.style.ActivityTheme);
    		logSearchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
    		LayoutInflater loginflater = (LayoutInflater) getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);
    		View logView = loginflater.inflate(R.layout.log_search_option, null);

    		logSearchDialog.setContentView(logView);
    		
    		// setup() is required before addTab when the TabHost is not inside a TabActivity.
    		TabHost logTabHost = (TabHost)logView.findViewById(android.R.id.tabhost);
    		logTabHost.setup();
    		
    		TabHost.TabSpec tabSpec1 = logTabHost.newTabSpec(
    				getResources().getString(R.string.LOG_OPTION_TAB1)).setContent(
    						R.id.tab1).setIndicator(
    								getResources().getString(R.string.LOG_OPTION_TAB1));
    		logTabHost.addTab(tabSpec1);
    		
    		TabHost.TabSpec tabSpec2 = logTabHost.newTabSpec(
    				getResources().getString(R.string.LOG_OPTION_TAB2)).setContent(
    						R.id.tab2).setIndicator(
    								getResources().getString(R.string.LOG_OPTION_TAB2));
    		logTabHost.addTab(tabSpec2);
    		
    		TabHost.TabSpec tabSpec3 = logTabHost.newTabSpec(
    				getResources().getString(R.string.LOG_OPTION_TAB3)).setContent(
    						R.id.tab3).setIndicator(
    								getResources().getString(R.string.LOG_OPTION_TAB3));
    		logTabHost.addTab(tabSpec3);

    		// Used as the height of each tab label below.
    		int dpHeight = DisplayUtil.getPixelToDP(this, 50);

    		for(int j = 0; j < 3; j++)
    			logTabHost.getTabWidget().getChildAt(j)
    				.setBackgroundColor(Color.rgb(49, 49, 53));

    		RelativeLayout.LayoutParams tvParams = 
    				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dpHeight);

    		// Each tab indicator is treated as a RelativeLayout whose child 1 is the label; the
    		// same centring is repeated for all three tabs.
    		RelativeLayout rl = (RelativeLayout)logTabHost.getTabWidget().getChildAt(0);
    		rl.setGravity(Gravity.CENTER_VERTICAL);
    		TextView tv = (TextView)rl.getChildAt(1);
    		tv.setLayoutParams(tvParams);
    		tv.setGravity(Gravity.CENTER);

    		rl = (RelativeLayout)logTabHost.getTabWidget().getChildAt(1);
    		rl.setGravity(Gravity.CENTER_VERTICAL);
    		tv = (TextView)rl.getChildAt(1);
    		tv.setLayoutParams(tvParams);
    		tv.setGravity(Gravity.CENTER);

    		rl = (RelativeLayout)logTabHost.getTabWidget().getChildAt(2);
    		rl.setGravity(Gravity.CENTER_VERTICAL);
    		tv = (TextView)rl.getChildAt(1);
    		tv.setLayoutParams(tvParams);
    		tv.setGravity(Gravity.CENTER);
    		
    		RadioGroup log_type_radioGroup = 
    				(RadioGroup)logView.findViewById(R.id.log_type_radioGroup);
    		
    		checkAll = (CheckBox)logView.findViewById(R.id.checkAll);
    		checkMotion = (CheckBox)logView.findViewById(R.id.checkMotion);
    		checkSensor = (CheckBox)logView.findViewById(R.id.checkSensor);
    		checkManual = (CheckBox)logView.findViewById(R.id.checkManual);
    		checkContinue = (CheckBox)logView.findViewById(R.id.checkContinue);
    		checkCH_all = (CheckBox)logView.findViewById(R.id.checkCH_all);
    		
    		checkAll.setOnCheckedChangeListener(this);
    		checkMotion.setOnCheckedChangeListener(this);
    		checkSensor.setOnCheckedChangeListener(this);
    		checkManual.setOnCheckedChangeListener(this);
    		checkContinue.setOnCheckedChangeListener(this);
    		checkCH_all.setOnCheckedChangeListener(this);
	    		
    		int[] toggleArray = new int[16];
    		toggleArray[0] = R.id.toggleButton1;
    		toggleArray[1] = R.id.toggleButton2;
    		toggleArray[2] = R.id.toggleButton3;
    		toggleArray[3] = R.id.toggleButton4;
    		toggleArray[4] = R.id.toggleButton5;
    		toggleArray[5] = R.id.toggleButton6;
    		toggleArray[6] = R.id.toggleButton7;
    		toggleArray[7] = R.id.toggleButton8;
    		toggleArray[8] = R.id.toggleButton9;
    		toggleArray[9] = R.id.toggleButton10;
    		toggleArray[10] = R.id.toggleButton11;
    		toggleArray[11] = R.id.toggleButton12;
    		toggleArray[12] = R.id.toggleButton13;
    		toggleArray[13] = R.id.toggleButton14;
    		toggleArray[14] = R.id.toggleButton15;
    		toggleArray[15] = R.id.toggleButton16;
    		
    		for(int i = 0; i < 16; i++) {
    			toggleChannel[i] = (ToggleButton)logView.findViewById(toggleArray[i]);
    		}

    		// logType 0 = system log, 1 = event log
    		if(log_type_radioGroup.getCheckedRadioButtonId() ==  R.id.log_system_radio) {
    			LogOptionSelected.logType = UMSCConstants.LOGTYPE_SYSTEM;
    			isEnabled(LogOptionSelected.logType);
    		} else if(log_type_radioGroup.getCheckedRadioButtonId() ==  R.id.log_event_radio) {
    			LogOptionSelected.logType = UMSCConstants.LOGTYPE_EVENT;
    			isEnabled(LogOptionSelected.logType);
    		}

    		// These calls fire onCheckedChanged, because this activity is already the listener:
    		// checkAll re-runs isEnabled and checkCH_all checks all 16 channel toggles.
    		checkAll.setChecked(true);
    		checkCH_all.setChecked(true);
    		
    		if(checkCH_all.isChecked()) {
    			for(int i = 0; i < 16; i++)
    				toggleChannel[i].setChecked(true);
    		} else {
    			for(int i = 0; i < 16; i++)
    				toggleChannel[i].setChecked(false);
    		}

    		log_type_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.log_system_radio) {
						LogOptionSelected.logType = UMSCConstants.LOGTYPE_SYSTEM;
						isEnabled(LogOptionSelected.logType);
					} else if(checkedId == R.id.log_event_radio) {
						LogOptionSelected.logType = UMSCConstants.LOGTYPE_EVENT;
						isEnabled(LogOptionSelected.logType);
					}
				}
    		});
    		
    		// This activity is the listener, so onDateChanged writes the chosen log date into
    		// calDateTime.
    		final DatePicker logDatePicker = (DatePicker)logView.findViewById(R.id.datePicker);
    		logDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    		logDatePicker.init(calDateTime.get(Calendar.YEAR),
    							calDateTime.get(Calendar.MONTH),
    							calDateTime.get(Calendar.DATE),
    							this);
    		
    		final int year = calDateTime.get(Calendar.YEAR);
    		final int monthOfYear = calDateTime.get(Calendar.MONTH);
    		final int dayOfMonth = calDateTime.get(Calendar.DATE);
    		
    		calDateTime.set(Calendar.YEAR, year);
    		calDateTime.set(Calendar.MONTH, monthOfYear);
    		calDateTime.set(Calendar.DATE, dayOfMonth);
    		
    		final Button	logOkButton = (Button)logView.findViewById(R.id.logOkButton);
    		final Button logCancelButton = (Button)logView.findViewById(R.id.logCancelButton);
    		
    		logOkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The dialog state is copied into LogOptionSelected's static fields before
					// LiveView starts.
					if(checkAll.isChecked()) LogOptionSelected.chkAll = true;
					else LogOptionSelected.chkAll = false;
					if(checkMotion.isChecked()) LogOptionSelected.chkMotion = true;
					else LogOptionSelected.chkMotion = false;
					if(checkSensor.isChecked()) LogOptionSelected.chkSensor = true;
					else LogOptionSelected.chkSensor = false;
					if(checkManual.isChecked()) LogOptionSelected.chkManual = true;
					else LogOptionSelected.chkManual = false;
					if(checkContinue.isChecked()) LogOptionSelected.chkContinue = true;
					else LogOptionSelected.chkContinue = false;

					for(int i = 0; i < 16; i++) {
						if(toggleChannel[i].isChecked())
							LogOptionSelected.logCh[i] = true;
						else 
							LogOptionSelected.logCh[i] = false;
					}

					LogOptionSelected.logDate = calDateTime.getTimeInMillis();
				
					Intent intent = LiveView.getIntent(ChannelSelect.this,
							mProtocol,
							mAddress,
							mAuthentication,
							playModeSelect,
							calDateTime.getTimeInMillis(),
							0, // all channels, as that choice gives: the log's channels are this dialog's
							ChannelSelect.ten_min_checker,
							false);

					startActivity(intent);

					if(logSearchDialog.isShowing())
						logSearchDialog.cancel();
				}
			});
    		
    		logCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(logSearchDialog.isShowing())
						logSearchDialog.cancel();
				}
			});

    		dialog = logSearchDialog;
    		break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

	// Once the selection limit is reached, unchecked channels are disabled
    View.OnClickListener toggleClick = new View.OnClickListener() {
		public void onClick(View v) {

			int s = getSeletedNumberOfChannels();
			if (s > toggle_select_length - 1) {
				for (int i = 0; i < tg.length; i++) {
					if (!tg[i].isChecked()) {
						tg[i].setEnabled(false);
					} else {
						tg[i].setEnabled(true);
					}
				}
			} else {
				for (int i = 0; i < tg.length; i++) {
					tg[i].setEnabled(true);
				}
			}
		}
	};
	
	/**
	 * Besides counting, this mirrors every toggle into SelectedDeviceInfo.ch, so callers also
	 * refresh that array.
	 */
	public int getSeletedNumberOfChannels() {
		int cnt = 0;

		for (int i = 0; i < 16; i++) {
			if (tg[i].isChecked()) {
				cnt++;
				SelectedDeviceInfo.ch[i] = true;
			} else {
				SelectedDeviceInfo.ch[i] = false;
			}
		}

		return cnt;
	}

	/**
	 * Bit i stands for toggle i. Channels 1 and 3 give 0b101 = 5, and "all channels" gives 0
	 * whatever the toggles show.
	 */
	public long getSelectedChannelMask() {
		long mask = 0;

		if (sp_chtype.getSelectedItemPosition() == 1) {
			for (int i = 0; i < tg.length; i++) {
				if (tg[i].isChecked()) mask |= 1l << i;
			}
		}

		return mask;
	}

	/**
	 * Serves the log dialog's date picker and keeps the time of day already in calDateTime.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calDateTime.set(Calendar.YEAR, year);
		calDateTime.set(Calendar.MONTH, monthOfYear);
		calDateTime.set(Calendar.DATE, dayOfMonth);
	}

	/**
	 * idx 0 disables the channel toggles, checkCH_all and the event-type boxes; any other value
	 * enables them and sets the four type boxes to match checkAll.
	 */
	public void isEnabled(int idx) {
		boolean which;
		
		if(idx == 0)
			which = false;
		else
			which = true;
		
		for(int i = 0; i < 16; i++)
			toggleChannel[i].setEnabled(which);
		
		checkCH_all.setEnabled(which);
		
		if(which) {
			if(checkAll.isChecked()) {
				checkMotion.setChecked(true);
				checkSensor.setChecked(true);
				checkManual.setChecked(true);
				checkContinue.setChecked(true);
			} else {
				checkMotion.setChecked(false);
				checkSensor.setChecked(false);
				checkManual.setChecked(false);
				checkContinue.setChecked(false);
			}
			
			checkAll.setEnabled(true);
			checkMotion.setEnabled(true);
			checkSensor.setEnabled(true);
			checkManual.setEnabled(true);
			checkContinue.setEnabled(true);
		} else {
			checkAll.setEnabled(false);
			checkMotion.setEnabled(false);
			checkSensor.setEnabled(false);
			checkManual.setEnabled(false);
			checkContinue.setEnabled(false);
		}
	}

	/**
	 * Toggling checkAll re-runs isEnabled, which checks or clears the four type boxes when
	 * enabled; checkCH_all checks or clears all 16 log channel toggles.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
			case R.id.checkAll:
				isEnabled(LogOptionSelected.logType);
				break;
				
			case R.id.checkCH_all:
				if(isChecked) {
					for(int i = 0; i < 16; i++)
						toggleChannel[i].setChecked(true);
				} else {
					for(int i = 0; i < 16; i++)
						toggleChannel[i].setChecked(false);
				}
            break;
    }
}
}
