/*
 * Screen that collects a new device's name, address, port, site ID and password, validates them
 * and inserts a row through DBHandler. onCreate opens the database handle, prefills port and site
 * ID and colors the title bar per OEM build. The add button's listener checks the fields in a
 * fixed order, copies them into a Device_Info, then inserts from that object and closes the screen
 * on success. onDestroy closes the handle opened in onCreate.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
import com.tordetec.mobileums.integrate.IUMS_android_Activity;
import com.tordetec.mobileums.integrate.R;

public class DeviceAdd_Activity extends Activity {

	private DBHandler dbHandler;
	private Device_Info device_Info;
	/**
	 * Set false at the start of each add click and true only when every check passes; it gates the
	 * database insert after the try block.
	 */
	private Boolean mDeviceAddFlag;
	
	private EditText 
		et_device_Name,
		et_ip_Addr,
		et_port,
		et_site_id,
		et_site_passwd;
	
	private RelativeLayout mTitlebar_Layout;
	private Button
		titlebar_Btn_Add,
		titlebar_Btn_Back;
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			
			switch(viewID){
			case R.id.titlebar_btn_add:
				String devName = et_device_Name.getText().toString();
				// Only the address is trimmed; name, site ID and password are taken as typed, so a
				// name of spaces counts as non-empty.
				String devIpAddr = et_ip_Addr.getText().toString().trim();
				String site_Id = et_site_id.getText().toString();
				String site_Pw = et_site_passwd.getText().toString();
				int devPort = 0;
				boolean isExistDevice = false;

				mDeviceAddFlag = false;

				// The duplicate lookup runs before any validation, even for an empty name.
				isExistDevice = dbHandler.isExistDevice(devName);

				try{
					// Parsed first, so an empty or non-numeric port shows ERR_6 before any other
					// message, even when the name is empty too.
					devPort = Integer.parseInt(et_port.getText().toString());
					// Only the first failing check shows a toast; for example an empty name with
					// port 70000 reports just ERR_1.
					if(devName.length() < 1) {
						Toast.makeText(DeviceAdd_Activity.this, 
								getResources().getString(R.string.DEVICE_ADD_ERR_1), 
								Toast.LENGTH_SHORT).show();
					}
					else if(devIpAddr.length() < 1) {
						Toast.makeText(DeviceAdd_Activity.this, 
								getResources().getString(R.string.DEVICE_ADD_ERR_2), 
								Toast.LENGTH_SHORT).show();
					}
					else if(isExistDevice) {
						Toast.makeText(DeviceAdd_Activity.this,
								getResources().getString(R.string.DEVICE_ADD_ERR_7),
								Toast.LENGTH_SHORT).show();
					}
					else if(devPort < 0 || devPort > 65535) {
						Toast.makeText(DeviceAdd_Activity.this,
								getResources().getString(R.string.DEVICE_ADD_ERR_3), 
								Toast.LENGTH_SHORT).show();
					}
					else if(site_Id.length() < 1) {
						Toast.makeText(DeviceAdd_Activity.this,
								getResources().getString(R.string.DEVICE_ADD_ERR_4), 
								Toast.LENGTH_SHORT).show();
					}
					else if(site_Pw.length() < 1) {
						Toast.makeText(DeviceAdd_Activity.this,
								getResources().getString(R.string.DEVICE_ADD_ERR_5), 
								Toast.LENGTH_SHORT).show();
					}
					else {
						mDeviceAddFlag = true;
					
						device_Info.setDeviceName(devName);
						device_Info.setIP_Addr(devIpAddr);
						device_Info.setPort(devPort);
						device_Info.setSiteID(site_Id);
						device_Info.setSitePasswd(site_Pw);
						// The channel count is fixed at 16; the form has no field for it.
						device_Info.setCH_No(16);
					}
				}
				catch(NumberFormatException e){
					Toast.makeText(DeviceAdd_Activity.this,
							getResources().getString(R.string.DEVICE_ADD_ERR_6), 
							Toast.LENGTH_SHORT).show();
				}

				if(mDeviceAddFlag){
					String device_name 	= device_Info.getDeviceName();
					String addr 		= device_Info.getIP_Addr();
					int port 			= device_Info.getPort();
					String site_id 		= device_Info.getSiteID();
					String site_pw 		= device_Info.getSitePassword();
					int ch 				= device_Info.getCH();
					// A result of -1 is reported as a name clash and keeps the screen open; any
					// other value counts as success and closes it.
					Long db = dbHandler.deviceInsert(device_name, addr, port, site_id, site_pw, ch);
					Log.i("cs","DB : " + db);
					if(db==-1){
						Toast.makeText(DeviceAdd_Activity.this,
								getResources().getString(R.string.DEVICE_NAME_EXIST), 
								Toast.LENGTH_SHORT).show();	
					}
					else{
						Toast.makeText(DeviceAdd_Activity.this,
								R.string.DEVICE_ADD_SUCCESS, 
								Toast.LENGTH_SHORT).show();
						
						finish();
		            }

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
		// Phones are locked to portrait; tablets keep the system's orientation.
		if(!IUMS_android_Activity.isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
      setContentView(R.layout.deviceadd);
      	
	  dbHandler = DBHandler.open(this);
	  device_Info = new Device_Info();
	  mDeviceAddFlag = false;
	  
	  et_device_Name = (EditText) findViewById(R.id.et_dev_name);
	  et_ip_Addr = (EditText)findViewById(R.id.et_ip_addr);
      et_port = (EditText)findViewById(R.id.et_port);
      et_site_id = (EditText)findViewById(R.id.et_site_id);
      et_site_passwd = (EditText)findViewById(R.id.et_site_passwd);
      
      mTitlebar_Layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
      titlebar_Btn_Add = (Button) findViewById(R.id.titlebar_btn_add);
      titlebar_Btn_Back = (Button) findViewById(R.id.titlebar_btn_back);
	  
	  // Port 5445 and site ID admin are prefilled; the user can overwrite both.
	  et_port.setText("5445");
	  et_site_id.setText("admin");

	  titlebar_Btn_Add.setOnClickListener(mClickListener);
	  titlebar_Btn_Back.setOnClickListener(mClickListener);
	  
	  // The title bar color depends on the OEM build name, with dark blue as the fallback.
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
	protected void onDestroy() {
		super.onDestroy();
		dbHandler.close();
	}
}
