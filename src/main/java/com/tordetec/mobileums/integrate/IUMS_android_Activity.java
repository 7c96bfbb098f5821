/*
 * Splash screen that shows the main layout, then after 1.5 seconds opens MenuList and finishes
 * itself. It also sets the public static isTablet flag, which locks phones to portrait here.
 */
package com.tordetec.mobileums.integrate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * ums 시작 엑티비티 입니다.  시작 이미지를 보여주고, 일정시간후에 MenuList 엑티비티를 실행합니다.
 *
 */
public class IUMS_android_Activity extends Activity {

	public static boolean isTablet = false;
	
	//일정시간 후 MenuList 엑티비티 실행
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Intent i = new Intent(IUMS_android_Activity.this,
					com.tordetec.mobileums.integrate.MenuList.class);
			startActivity(i);
			finish();

		}
	};
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		isTablet();
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        setContentView(R.layout.main);
        mHandler.sendEmptyMessageDelayed(0, 1500);

    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending message stops MenuList from opening after this activity is gone,
		// such as when back is pressed during the splash.
		mHandler.removeMessages(0);
	}
	
	private void isTablet() {
		int portrait_width_pixel=Math.min(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
		int dots_virtual_inch=getResources().getDisplayMetrics().densityDpi;
		// Integer division gives the shorter side in whole inches, and 3 or more counts as a
		// tablet: 1200 px at 320 dpi gives 3, a tablet, while 1080 px at 420 dpi gives 2, a phone.
		if (portrait_width_pixel/dots_virtual_inch>2) isTablet = true;
		else isTablet = false;
	}
}
