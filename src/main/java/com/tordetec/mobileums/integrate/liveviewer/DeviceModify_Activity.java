/*
 * Edit screen for one existing device, identified by the device_name extra of the launching
 * intent. onResume reloads that device's address, port, site ID and password from
 * DBHandler.getDeviceInfo into the form, so unsaved edits are replaced whenever the screen
 * resumes. The modify button validates the fields, calls deviceUpdate with the original name as
 * key and the form values, which may include a new name, then closes. The database handle is
 * opened in onCreate and closed in onDestroy.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.Device_Info;
import com.tordetec.mobileums.integrate.R;

public class DeviceModify_Activity extends Activity {

	private DBHandler dbHandler;
	private Device_Info device_info;
	private Intent getIntentDeviceName;
	/**
	 * Original name from the intent; it stays the update key even after the name field is edited.
	 */
	private String device_name;
	private final static String TAG = "DeviceModify_Activity";
	private EditText 
	et_device_Name,
	et_ip_Addr,
	et_port,
	et_site_id,
	et_site_passwd;
	
	private RelativeLayout mTitlebar_Layout;
	private Button
		titlebar_Btn_Modify,
		titlebar_Btn_Back;
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int viewID = v.getId();
			
			switch(viewID){
			case R.id.titlebar_btn_modify:
				// Validation covers address, port, site ID and password in that order; the name
				// goes to the update as typed.
				String dev_name = et_device_Name.getText().toString();
				String addr = et_ip_Addr.getText().toString().trim();
				String site_id = et_site_id.getText().toString();
				String site_pw = et_site_passwd.getText().toString();
				int port = 0;
				
				try{
					// Parsed before the other checks, so a blank or non-numeric port shows ERR_6
					// first.
					port = Integer.parseInt(et_port.getText().toString());
					
					if(addr.length() < 1) {
						Toast.makeText(DeviceModify_Activity.this, 
								getResources().getString(R.string.DEVICE_ADD_ERR_2), 
								Toast.LENGTH_SHORT).show();
					}
					else if(port < 0 || port > 65535) {
						Toast.makeText(DeviceModify_Activity.this, 
								getResources().getString(R.string.DEVICE_ADD_ERR_3), 
								Toast.LENGTH_SHORT).show();
					}
					else if(site_id.length() < 1) {
						Toast.makeText(DeviceModify_Activity.this,
								getResources().getString(R.string.DEVICE_ADD_ERR_4), 
								Toast.LENGTH_SHORT).show();
					}
					else if(site_pw.length() < 1) {
						Toast.makeText(DeviceModify_Activity.this,
								getResources().getString(R.string.DEVICE_ADD_ERR_5), 
								Toast.LENGTH_SHORT).show();
					}
					else {
						device_info.setDeviceName(dev_name);
						device_info.setIP_Addr(addr);
						device_info.setPort(port);
						device_info.setSiteID(site_id);
						device_info.setSitePasswd(site_pw);
						device_info.setCH_No(16);
						
						// The update result is only logged; the completion toast and finish follow
						// whatever it returns.
						Boolean b = dbHandler.deviceUpdate(device_name, device_info.getDeviceName(), device_info.getIP_Addr(), device_info.getPort(),
								device_info.getSiteID(), device_info.getSitePassword(), device_info.getCH());
						Log.i(TAG, "UpdateQuery : " + b);
						Toast.makeText(DeviceModify_Activity.this, getResources().getString(R.string.EDIT_COMPLETE), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				catch(NumberFormatException e){
					Toast.makeText(DeviceModify_Activity.this,
							getResources().getString(R.string.DEVICE_ADD_ERR_6), 
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.titlebar_btn_back:
				finish();			
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.devicemodify);
	  
		getIntentDeviceName = getIntent();
	  	// The screen expects the launching intent to carry a device_name extra.
	  	device_name = getIntentDeviceName.getExtras().get("device_name").toString();
		device_info = new Device_Info();
		dbHandler = DBHandler.open(this);
		
		et_device_Name = (EditText) findViewById(R.id.et_dev_name);
		et_ip_Addr = (EditText)findViewById(R.id.et_ip_addr);
	    et_port = (EditText)findViewById(R.id.et_port);
	    et_site_id = (EditText)findViewById(R.id.et_site_id);
	    et_site_passwd = (EditText)findViewById(R.id.et_site_passwd);
		
	    mTitlebar_Layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		titlebar_Btn_Modify = (Button) findViewById(R.id.titlebar_btn_modify);
		titlebar_Btn_Back = (Button) findViewById(R.id.titlebar_btn_back);
		
		titlebar_Btn_Modify.setOnClickListener(mClickListener);
		titlebar_Btn_Back.setOnClickListener(mClickListener);
	    if(BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER)){
			mTitlebar_Layout.setBackgroundColor(Color.rgb(119, 9, 10));
        }
        else if(BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX)){
    		mTitlebar_Layout.setBackgroundColor(Color.rgb(182,211,114));
    	}
        else{
        	mTitlebar_Layout.setBackgroundColor(Color.rgb(8,27,107));
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Columns 0 to 3 are read as address, port, site ID and password without moving the
		// cursor, so this relies on getDeviceInfo returning a cursor already on the row in that
		// column order.
		Cursor cor = dbHandler.getDeviceInfo(device_name);
		String ipAddr = cor.getString(0);
		int port = cor.getInt(1);
		String site_ID = cor.getString(2);
		String site_Passwd = cor.getString(3);
		cor.close();
		device_info.setDeviceName(device_name);
		device_info.setIP_Addr(ipAddr);
		device_info.setPort(port);
		device_info.setSiteID(site_ID);
		device_info.setSitePasswd(site_Passwd);
		// The channel count is fixed at 16, as on the add screen.
		device_info.setCH_No(16);
		
		et_device_Name.setText(device_name);
		et_ip_Addr.setText(ipAddr);
	    // Converted to text because setText with an int argument would look up a string resource
	    // id.
	    et_port.setText("" + port);
	    et_site_id.setText(site_ID);
	    et_site_passwd.setText(site_Passwd);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHandler.close();
	}
}
