/*
 * Fills the about screen in onCreate with an OEM-specific icon, the app_name string, and the
 * version name from AppPackageManager after the VER string. The help layout becomes visible only
 * when the package name contains vmax. This matches the Help label MenuList puts on the row that
 * opens this screen.
 */
package com.tordetec.mobileums.integrate.about;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.AppPackageManager;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.R;

/**
 * Shows the app icon, name and version.
 */
public class About_Activity extends Activity {

	private ImageView mAppIcon_Imageview;
	private AppPackageManager mAppMgr;
	private TextView mAppName_Txt, mAppVer_Txt;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.about);

		mAppIcon_Imageview = (ImageView)findViewById(R.id.app_icon_imageview);
		mAppName_Txt = (TextView)findViewById(R.id.appname);
		mAppVer_Txt = (TextView)findViewById(R.id.appver);

		mAppMgr = new AppPackageManager(this);
		String versionName = mAppMgr.getVersionName();
		String appName = getResources().getString(R.string.app_name);
		String oem_app_name = BuildOEM.oem_app_name;

		// MDVIEWER and NVRX have their own icons; every other build uses the default icon.
		if(oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER)) {
			mAppIcon_Imageview.setBackgroundResource(R.drawable.mdviewer_icon);
		}
		else if(oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX)) {
			mAppIcon_Imageview.setBackgroundResource(R.drawable.nvrx_icon);
		}
		else {
			mAppIcon_Imageview.setBackgroundResource(R.drawable.icon);
		}

		mAppName_Txt.setText(appName);
		// The VER label and the version name are joined with a single space.
		mAppVer_Txt.setText(getResources().getString(R.string.VER) + " " + versionName);

		// vmax builds show the help section
		String packageName = mAppMgr.getPackageName();
		if(packageName.indexOf("vmax") != -1) {
			helpTextViewEnable();
		}
	}

	/**
	 * Only makes the help block visible; nothing here hides it again.
	 */
	public void helpTextViewEnable() {
		LinearLayout linear = (LinearLayout)findViewById(R.id.help);
		linear.setVisibility(View.VISIBLE);
	}
}
