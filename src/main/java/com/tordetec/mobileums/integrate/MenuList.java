/*
 * Shows the app's main menu as a four-row list and opens a different activity for each row.
 * onCreate fills the label array, picks OEM-specific backgrounds and opens the database handle. It
 * then installs the MenuListView adapter, starts a background thread that makes one HTTP
 * connection, and finally sets the static status bar height from the screen density. The adapter
 * and onListItemClick map positions 0 to 3 the same way, so each row's icon and target stay in
 * step. Back asks for confirmation, then finishes, closes the database and ends the process.
 */
package com.tordetec.mobileums.integrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.about.About_Activity;
import com.tordetec.mobileums.integrate.backgroundservice.pushService;
import com.tordetec.mobileums.integrate.liveviewer.DeviceActivity;
import com.tordetec.mobileums.integrate.review.ReView;
import com.tordetec.mobileums.integrate.settingbackup.SettingBackup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuList extends ListActivity {

	/**
	 * Status bar height in pixels, looked up by getStatusBarSize from the fixed table below. It is
	 * static so other code can read it without this instance.
	 */
	static public int mStatusBarHeight;
	/**
	 * Heights per density bucket, paired with the DENSITY_ values below by the switch in
	 * getStatusBarSize.
	 */
	private static final int BAR_HEIGHT_120_DPI = 19;
	private static final int BAR_HEIGHT_160_DPI = 25;
	private static final int BAR_HEIGHT_240_DPI = 38;
	private static final int BAR_HEIGHT_320_DPI = 50;
	private static final int BAR_HEIGHT_480_DPI = 75;

	private static final int DENSITY_120 = 120;
	private static final int DENSITY_160 = 160;
	private static final int DENSITY_240 = 240;
	private static final int DENSITY_320 = 320;
	private static final int DENSITY_480 = 480;

	/**
	 * Opened in onCreate and closed both in onDestroy and in the exit dialog.
	 */
	public DBHandler mDbHandler;
	private LinearLayout mMain_Top_Layout, mMain_Middle_Layout, mMain_Bottom_Layout;
	/**
	 * Labels for the four rows. The adapter is built on this same array, so it must be filled and
	 * adjusted before setListAdapter runs.
	 */
	private String[] mMenuListItem;
	private Thread thread;

	public Intent serviceIntent;

	Runnable runnable = new Runnable() {

		// Opens one connection with a 3 s timeout and closes it. This runs on its own thread
		// because Android rejects network calls on the main thread.
		public void run() {
			try {
				URL url = new URL("http://www.google.com");
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(3000);
				conn.connect();
				conn.disconnect();
			}
			catch (IOException e) { e.printStackTrace(); }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen is locked to portrait only when that flag is false; otherwise rotation is
		// left to the system.
		if (IUMS_android_Activity.isTablet == false) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }

		// Menu List Items
		mMenuListItem = new String[] { getResources().getString(R.string.mainmenu_1), getResources().getString(R.string.mainmenu_2),
				getResources().getString(R.string.SETTING_BACKUP), getResources().getString(R.string.app_name) };

		// ======= MEMORY USAGE CHECK ===========
		long heapSize = Runtime.getRuntime().maxMemory();
		// maxMemory is in bytes, so two divisions by 1024 give whole megabytes; for example
		// 67108864 becomes 64.
		heapSize /= 1024;
		heapSize /= 1024;
		Log.i("DEBUG", "Heap size = " + heapSize + " MB");

		setContentView(R.layout.menulist);

		mMain_Top_Layout = (LinearLayout) findViewById(R.id.main_top_layout);
		mMain_Middle_Layout = (LinearLayout) findViewById(R.id.main_middle_layout);
		mMain_Bottom_Layout = (LinearLayout) findViewById(R.id.main_bottom_layout);

		// MDVIEWER and NVRX builds set all three section backgrounds. Any other build sets only
		// top and bottom, so the middle keeps what the layout gives it.
		if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER)) {
			mMain_Top_Layout.setBackgroundResource(R.drawable.mdviewer_main_top);
			mMain_Middle_Layout.setBackgroundResource(R.drawable.mdviewer_main_middle);
			mMain_Bottom_Layout.setBackgroundResource(R.drawable.mdviewer_main_bottom);
		}
		else if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX)) {
			mMain_Top_Layout.setBackgroundResource(R.drawable.nvrx_main_top);
			mMain_Middle_Layout.setBackgroundResource(R.drawable.nvrx_main_middle);
			mMain_Bottom_Layout.setBackgroundResource(R.drawable.nvrx_main_bottom);
		}
		else {
			mMain_Top_Layout.setBackgroundResource(R.drawable.main_top);
			mMain_Bottom_Layout.setBackgroundResource(R.drawable.main_bottom);
		}

		mDbHandler = DBHandler.open(this);

		// vmax builds replace the last menu item with a help entry
		AppPackageManager packman = new AppPackageManager(this);
		String packageName = packman.getPackageName();
		if (packageName.indexOf("vmax") != -1) {
			// Only the label changes. The row still shows the about icon and still opens
			// About_Activity, which shows its help section under the same package check.
			mMenuListItem[mMenuListItem.length - 1] = "Help";
		}

		serviceIntent = new Intent(this, pushService.class);

		// Must come after the label changes above, because the adapter reads mMenuListItem.
		setListAdapter(new MenuListView(MenuList.this));

		// getStatusBarSize runs right away without waiting for the connection thread.
		thread = new Thread(runnable);
		thread.start();
		getStatusBarSize();
	}

	public void stopPushService() {
		// serviceIntent stays null until onCreate builds it, so a call before then does nothing.
		if (serviceIntent != null) {
			Log.i("iums", "stop Service() call");
			stopService(serviceIntent);
		}
	}

	public class MenuListView extends ArrayAdapter<Object> {
		Activity context;

		public MenuListView(Activity context) {
			// Passes the array itself, so the list has one row per label, four in all.
			super(context, R.layout.menu_list_row, mMenuListItem);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflates a fresh row on every call, then sets label and icon by position. Only
			// positions 0 to 3 occur, matching the four labels.
			View row = inflater.inflate(R.layout.menu_list_row, null);

			TextView txt = (TextView) row.findViewById(R.id.textrow1);
			txt.setText(mMenuListItem[position]);

			ImageView imav = (ImageView) row.findViewById(R.id.imgv_menu_list_row);
			switch (position) {
			case 0:
				imav.setBackgroundResource(R.drawable.icon_live_cam);
				break;
			case 1:
				imav.setBackgroundResource(R.drawable.icon_screenshotview);
				break;
			case 2:
				imav.setBackgroundResource(R.drawable.icon_account);
				break;
			case 3:
				imav.setBackgroundResource(R.drawable.icon_about);
				break;
			}

			// The pressed state is added before the empty state set because StateListDrawable uses
			// the first matching entry and an empty set matches every state. In the other order
			// the pressed image would never show.
			StateListDrawable statelistDrawable = new StateListDrawable();
			// MDVIEWER and NVRX get the black pair; every other build gets the blue pair.
			if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER) || BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX)) {
				statelistDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources()
						.getDrawable(R.drawable.menu_list_bg_on_black));
				statelistDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_list_bg_off_black));
			}
			else {
				statelistDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources()
						.getDrawable(R.drawable.menu_list_bg_on_blue));
				statelistDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_list_bg_off_blue));
			}
			row.setBackgroundDrawable(statelistDrawable);

			return (row);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the order of mMenuListItem and the icons chosen in getView.
		switch (position) {
		case 0:
			Intent deviceIntent = new Intent(this, DeviceActivity.class);
			startActivity(deviceIntent);
			break;
		case 1:
			startActivity(new Intent(this, ReView.class));
			break;
		case 2:
			Intent settingBackupIntent = new Intent(this, SettingBackup.class);
			startActivity(settingBackupIntent);
			break;
		case 3:
			Intent aboutIntent = new Intent(this, About_Activity.class);
			startActivity(aboutIntent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key other than back is left unhandled by returning false.
		if (keyCode != KeyEvent.KEYCODE_BACK) { return false; }

		new AlertDialog.Builder(MenuList.this).setTitle(getResources().getString(R.string.EXIT)).setMessage(
				getResources().getString(R.string.EXIT_MSG)).setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The database is closed before System.exit because nothing runs after the
						// process ends.
						MenuList.this.finish();
						mDbHandler.close();
						System.exit(0);
					}
				}).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			// Cancel only dismisses the dialog and leaves the menu open.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mDbHandler.close();
	}

	public void getStatusBarSize() {
		// Reads the display's densityDpi and maps it to a fixed pixel height; for example a 240
		// dpi screen gives 38. Only exact matches count: any other value, such as 213 or 640,
		// falls to the default of 75, the same as 480 dpi.
		DisplayMetrics mDm = new DisplayMetrics();
		WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWinMgr.getDefaultDisplay().getMetrics(mDm);

		mStatusBarHeight = 0;

		switch (mDm.densityDpi) {
		case DENSITY_120:
			mStatusBarHeight = BAR_HEIGHT_120_DPI;
			break;

		case DENSITY_160:
			mStatusBarHeight = BAR_HEIGHT_160_DPI;
			break;

		case DENSITY_240:
			mStatusBarHeight = BAR_HEIGHT_240_DPI;
			break;

		case DENSITY_320:
			mStatusBarHeight = BAR_HEIGHT_320_DPI;
			break;

		case DENSITY_480:
			mStatusBarHeight = BAR_HEIGHT_480_DPI;
			break;

		default:
			mStatusBarHeight = 75;
			break;
		}
	}
}
