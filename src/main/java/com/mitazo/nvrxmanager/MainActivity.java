/*
 * Launch splash screen: sets up a full-screen, portrait window with the main layout, stores the
 * NVRX name in BuildOEM's static oem_app_name, then after 1500 ms opens MenuList and finishes
 * itself.
 */
package com.mitazo.nvrxmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.MenuList;

public class MainActivity extends Activity {

	private String oem_app_name;
	
	Handler mHandler = new Handler() {

		// Any message starts MenuList; the message's what value is ignored.
		public void handleMessage(Message msg) {
			Intent intent = new Intent(MainActivity.this ,MenuList.class) ;
			startActivity(intent);
			finish();
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this step comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		
		// OEM values
		oem_app_name = BuildOEM.OEM_APPNAME.NVRX;
		
		// BuildOEM
		BuildOEM.oem_app_name = oem_app_name;
		
		mHandler.sendEmptyMessageDelayed(0, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dropping the pending message stops a destroyed splash screen from launching MenuList
		// later.
		mHandler.removeMessages(0);
	}
}
