/*
 * Backs up the device list from the app database to ".dlist" files in a Backup folder on external
 * storage, and restores it from them. onCreate reads every device row into mDvrInfoList and lists
 * the existing ".dlist" files. The option menu's backup action turns that list into JSON, with
 * host, port, user and password each AES-encrypted and then Base64-encoded under a per-device key,
 * and writes it to a file named from the current time. Each row's popup offers restore, which
 * parses the chosen file into mBackupFileInfoList and replaces the database rows, or delete, which
 * removes the file. mBackupFileList is shared by the adapter, the file helpers and the dialogs, so
 * each change to it is followed by notifyDataSetChanged.
 */
package com.tordetec.mobileums.integrate.settingbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetec.libumsc.UMSCControl;
import com.tordetec.libumsc.UMSCUtils;
import com.tordetec.mobileums.integrate.AppPackageManager;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.util.DisplayUtil;
import com.tordetec.mobileums.integrate.util.EncryptionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the list's click and long-click listener and the click listener for both title
 * bar buttons, but only onClick acts.
 */
public class SettingBackup extends Activity implements OnItemClickListener, OnItemLongClickListener, OnClickListener {
	/**
	 * The adapter holds this same list object, so a row position passed to restore or delete
	 * indexes straight into it.
	 */
	private ArrayList<File> mBackupFileList;
	/**
	 * mPath is the external storage root plus mBackupFolder; mFileName is set as a side effect of
	 * getCurrentTime and read right after it by backupDialog.
	 */
	private String mBackupFolder, mPath, mCurrentLang, mVersionName, mFileName;
	private UMSCControl mControl;
	private BackupListAdapter mBackupListAdapter;
	private ListView mBackupListView;
	private PopupWindow mMenuPopupWindow, mRowPopupWindow;
	/**
	 * True when the database already held devices; restore deletes existing rows only when this is
	 * set, and recomputes it after inserting.
	 */
	private boolean mIsDeviceInfo;
	/**
	 * Filled by readDBFile; it stays null while the table is empty, which makes stringTojson
	 * return an empty string and the backup report failure.
	 */
	private ArrayList<DatabaseDvrInfo> mDvrInfoList;
	/**
	 * Rebuilt from scratch on each jsonTostring call and read by restoreDialog to insert rows.
	 */
	private ArrayList<BackupFileInfo> mBackupFileInfoList;
	private BackupFileInfo mBackupfileInfo;
	private DBHandler mDbHandler;
	private Cursor mCursor;
	private TextView mBackuplist_Exist_Txt;
	private Button mTitlebar_Back_Btn, mTitlebar_Option_Btn;
	private RelativeLayout mTitlebar_Layout;
	
	/**
	 * Return codes of jsonTostring, kept apart from its success value 0 so restoreDialog can pick
	 * a message for each failure.
	 */
	private static final int JSON_PARSING_ERROR = 101;
	private static final int BASE64_DECRYPTION_ERROR = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingbackup);

		mDbHandler = DBHandler.open(this);
		// Captured once here; restoreDialog refreshes it after each restore.
		mIsDeviceInfo = mDbHandler.deviceFind();
		
    	mBackupListView = (ListView)findViewById(R.id.list);
    	mBackuplist_Exist_Txt = (TextView)findViewById(R.id.backuplist_exist_txt);
    	
    	//Customized Title Bar
		mTitlebar_Back_Btn = (Button) findViewById(R.id.titlebar_back_btn);
    	mTitlebar_Option_Btn = (Button) findViewById(R.id.titlebar_option_btn);

    	mTitlebar_Layout = (RelativeLayout)findViewById(R.id.titlebar_layout);
    	
		// The title bar color depends on the OEM app name this build was made for.
		if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER)) {
			mTitlebar_Layout.setBackgroundColor(Color.rgb(119,  9, 10));
		} else if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX)) {
			mTitlebar_Layout.setBackgroundColor(Color.rgb(182, 211, 114));
		} else {
			mTitlebar_Layout.setBackgroundColor(Color.rgb(8, 27, 107));
		}

		mTitlebar_Back_Btn.setOnClickListener(this);
		mTitlebar_Option_Btn.setOnClickListener(this);
    	
		//initialize library
		mControl = new UMSCControl();
		
		String packageName = getPackageName();
		AppPackageManager apm = new AppPackageManager(this);
		
		// The folder name comes from the package, so each app variant keeps its own Backup folder.
		mBackupFolder =  	"/" + apm.getFolderName(packageName) + "/Backup";
		mPath = Environment.getExternalStorageDirectory().getPath() + mBackupFolder;

		Locale systemLocale = getResources().getConfiguration().locale;
		// Used only by deleteDialog to decide whether the file name goes before or after the
		// message.
		mCurrentLang        = systemLocale.getLanguage();
        // make a backup folder into "mPath"
		makeFolder(mPath);

		AppPackageManager appPackageMgr = new AppPackageManager(this);
		// This version name goes into the "version" field of every backup written.
		mVersionName = appPackageMgr.getVersionName();
		
		showEmptyText();
		readDBFile();
		
		// Read the backup folder and make a backup list of ".dlist" files
		mBackupFileList = new ArrayList<File>();
		File backupFile = new File(mPath);
		File[] backupFileList = null;
		// listFiles returns null when the path is not a directory or cannot be read, so the loop
		// below is guarded.
		if(backupFile.isDirectory()) {
			backupFileList = backupFile.listFiles();
		}
		if(backupFileList != null) {
			for (int i = 0; i < backupFileList.length; i++) {
				// indexOf matches ".dlist" anywhere in the name, so a name such as "x.dlist.old"
				// is listed too.
				if (backupFileList[i].getName().indexOf(".dlist") != -1) {
					mBackupFileList.add(backupFileList[i]);
				}
			}
		}
		// The adapter gets the same list object, so later add and remove calls on mBackupFileList
		// show up after notifyDataSetChanged.
		mBackupListAdapter = new BackupListAdapter(mBackupFileList, this, R.layout.settingbackup_list_row);
        mBackupListView.setAdapter(mBackupListAdapter);
        mBackupListView.setOnItemClickListener(this);
        mBackupListView.setOnItemLongClickListener(this);
	}

	/**
	 * Hides the "no backups" text when the folder holds any entry at all, not only ".dlist" files,
	 * and shows it when the folder is empty or cannot be listed.
	 */
	public void showEmptyText() {
		String path = mPath;
		File readPath = new File(path);
        File[] readPathList = null;

		if(readPath.isDirectory()) {
			readPathList = readPath.listFiles();
		}

		if(readPathList != null && readPathList.length > 0) {
			mBackuplist_Exist_Txt.setVisibility(View.GONE);
			return;
		}
		
		mBackuplist_Exist_Txt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Creates the folder and any missing parents; an existing path is left as it is.
	 */
	private void makeFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	
	/**
	 * Copies each device row into a DatabaseDvrInfo using column order name, ip, port, site id,
	 * password. A new list is made only when the cursor has rows, so an empty table leaves
	 * mDvrInfoList as it was before.
	 */
	private void readDBFile() {
		String dName = "";
		String dIp = "";
		int dPort = 0;
		String dSiteId = "";
		String dSitePass= "";
		
		mCursor = mDbHandler.getAllDeviceInfo();
		
		if(mCursor.moveToFirst()) {
			mDvrInfoList = new ArrayList<DatabaseDvrInfo>();
			do {
				dName = mCursor.getString(0);
				dIp = mCursor.getString(1);
				dPort = mCursor.getInt(2);
				dSiteId = mCursor.getString(3);
				dSitePass = mCursor.getString(4);
				DatabaseDvrInfo dbInfo = new DatabaseDvrInfo();
				dbInfo.dvr_ip = dIp;
				dbInfo.dvr_name = dName;
				dbInfo.port = dPort;
				dbInfo.site_id = dSiteId;
				dbInfo.site_pass = dSitePass;

				mDvrInfoList.add(dbInfo);
			} while (mCursor.moveToNext());
		}
		// The activity then manages the cursor's lifecycle, so it is not closed here.
		startManagingCursor(mCursor);
	}
	
	/**
	 * Builds {"version", "date", "list"} where each list entry has a plain site_name and encrypted
	 * host_name, port, user_id and user_pw. The key for each entry is the MD5 of getSecKey()
	 * joined with the site name, which is why site_name must stay plain: jsonTostring rebuilds the
	 * same key from it. A JSONException inside the loop stops the remaining devices, but the
	 * header fields are still written.
	 */
	private String stringTojson(String curDate) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		String sKey = "";

		if(mDvrInfoList == null) {
			return "";
		} else { 	
			try {
				for(int i=0; i<mDvrInfoList.size() ; i++) {
					// The base key is fetched again for each device and then hashed together with
					// that device's name.
					sKey = UMSCUtils.getSecKey();
					
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("site_name", mDvrInfoList.get(i).dvr_name);
					
					sKey = EncryptionUtil.getMD5Hash(sKey + mDvrInfoList.get(i).dvr_name);
					
					jsonObj.put("host_name", encryptionValue(sKey, mDvrInfoList.get(i).dvr_ip));
					// The port is stored as text, for example 8000 becomes "8000" before
					// encryption, and jsonTostring turns it back with Integer.parseInt.
					jsonObj.put("port", encryptionValue(sKey, String.valueOf(mDvrInfoList.get(i).port)));
					jsonObj.put("user_id", encryptionValue(sKey, mDvrInfoList.get(i).site_id));
					jsonObj.put("user_pw", encryptionValue(sKey, mDvrInfoList.get(i).site_pass));
					// Region is written as the literal 0 and is not taken from the device data.
					jsonObj.put("region", 0);
					
					jsonArray.put(jsonObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				jsonObject.put("version", mVersionName);
				jsonObject.put("date", curDate);
				jsonObject.put("list", jsonArray);
			} catch(JSONException je) {
				je.printStackTrace();
			}
			return jsonObject.toString();
		}
		
	}
	
	/**
	 * Returns 0 on success, BASE64_DECRYPTION_ERROR when any of the four encrypted fields of an
	 * entry fails Base64 decoding, and JSON_PARSING_ERROR for malformed JSON, a missing key or a
	 * port that is not an integer. On failure the list keeps the entries parsed before the bad
	 * one.
	 */
	private int jsonTostring(String jsonData) {
		String sKey = "";

		mBackupFileInfoList = new ArrayList<BackupFileInfo>();
		try {
			JSONObject json = new JSONObject(jsonData);
			
			JSONArray jsonArray = json.getJSONArray("list");
			
			int jsonSize = jsonArray.length();
			for (int i = 0; i < jsonSize; i++) {
				sKey = UMSCUtils.getSecKey();
				mBackupfileInfo = new BackupFileInfo();
				
				mBackupfileInfo.setSite_name(jsonArray.getJSONObject(i).getString("site_name"));
				// The key must be built exactly as in stringTojson, from the plain site_name, or
				// decryption yields different text.
				sKey = EncryptionUtil.getMD5Hash(sKey + mBackupfileInfo.getSite_name());
				
				// decryptionValue returns this sentinel text when Base64 decoding throws, so all
				// four fields are checked before any is stored; each field is decrypted again
				// below to keep its value.
				if(decryptionValue(sKey, jsonArray.getJSONObject(i).getString("host_name")).trim().equals("BASE64_DECRYPTION_ERROR") 
					|| decryptionValue(sKey, jsonArray.getJSONObject(i).getString("port")).trim().equals("BASE64_DECRYPTION_ERROR")
					|| decryptionValue(sKey, jsonArray.getJSONObject(i).getString("user_id")).trim().equals("BASE64_DECRYPTION_ERROR")
					|| decryptionValue(sKey, jsonArray.getJSONObject(i).getString("user_pw")).trim().equals("BASE64_DECRYPTION_ERROR"))
				{
					return BASE64_DECRYPTION_ERROR;
				}
				
				mBackupfileInfo.setHost_name(decryptionValue(sKey, jsonArray.getJSONObject(i).getString("host_name")).trim());
				mBackupfileInfo.setPort(Integer.parseInt(decryptionValue(sKey, jsonArray.getJSONObject(i).getString("port")).trim()));
				mBackupfileInfo.setUser_id(decryptionValue(sKey, jsonArray.getJSONObject(i).getString("user_id")).trim());
				mBackupfileInfo.setUser_pw(decryptionValue(sKey, jsonArray.getJSONObject(i).getString("user_pw")).trim());
				// Region is read from the file, but restoreDialog inserts 0 whatever it holds.
				mBackupfileInfo.setRegion(jsonArray.getJSONObject(i).getInt("region"));
	
				mBackupFileInfoList.add(mBackupfileInfo);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			return JSON_PARSING_ERROR;
		}
		
		return 0;
	}	
	
	/**
	 * readLine drops line breaks, so the lines are joined with nothing between them; saveToFile
	 * writes one unbroken JSON string. On an IOException the text read so far, possibly empty, is
	 * returned, and jsonTostring then reports JSON_PARSING_ERROR.
	 */
	private String readToFile(String filename) {
		String filePath = mPath + "/" + filename;
		File file = new File(filePath);
		FileInputStream fis = null;
		BufferedReader br = null;
		StringBuilder strBuilder = new StringBuilder();

		try {
			 fis = new FileInputStream(file);
			 br = new BufferedReader(new InputStreamReader(fis));
		      
			 String readLine = "";
			 while ((readLine = br.readLine()) != null) {
				 strBuilder.append(readLine);
			 }
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			 if (fis != null) {
				 try {
					 fis.close ();
					 br.close();
				 }	catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		}
		
		return strBuilder.toString();
	}
	
	/**
	 * Returns 0 on success and -1 on an IOException. A file with the same name is overwritten. On
	 * success the File is appended to mBackupFileList, so the caller only needs
	 * notifyDataSetChanged.
	 */
	private int saveToFile(String jsonString, String filename) {
		String filePath = mPath + "/" + filename;
		File file = new File(filePath);
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);
			
			// getBytes uses the platform default charset, and readToFile reads with that same
			// default.
			fos.write(jsonString.getBytes());
			
			mBackupFileList.add(file);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			 if (fos != null) {
				 try {
					 fos.close ();
				 }	catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		}
		
		return 0;
	}	
	
	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "yyyyMMdd_HHmmss": whitespace becomes an underscore and
	 * hyphens and colons are removed.
	 */
	private String dateParse(String date) {
		return date.replaceAll("\\s","_").replaceAll("-|:", "");
	}

	//Converts a size in bytes to a string like "10.0B", "100.0KB", "9.0MB", "12.5GB"
	public String convertFileSizeFormat(long size) {
		String fileUnit = "";
		double fileSize = (double)size;
		
		//kilobyte
		if (fileSize > 1024.0) {
			fileSize /= 1024.0;
			fileUnit = "KB";
		} else {
			//byte
			fileUnit = "B";
		}

		//megabyte
		if (fileSize > 1024.0) {
			fileSize /= 1024.0;
			fileUnit = "MB";
		}

		//gigabyte
		if (fileSize > 1024.0) {
			fileSize /= 1024.0;
			fileUnit = "GB";
		}

		return String.format("%.1f", fileSize) + fileUnit;
	}
	
	private String convertModifiedDate(long lTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		// format takes the millisecond value boxed as a Long, for example the value from
		// File.lastModified.
		return sdf.format(lTime);
	}
	
	/**
	 * Returns the zero-padded time text written into the backup's "date" field, and stores its
	 * file-name form in mFileName, so call it before reading mFileName.
	 */
	private String getCurrentTime() {
	    Calendar calendar = Calendar.getInstance();

	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH) + 1; //0 : January, 11 : December
	    int date = calendar.get(Calendar.DATE);
	    int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    int min = calendar.get(Calendar.MINUTE);
	    int sec = calendar.get(Calendar.SECOND);
	    
	    String curDate = String.format("%4d-%02d-%02d %02d:%02d:%02d", year, month, date, hour, min, sec);

	    mFileName = dateParse(curDate);
	    return curDate;
	}

	/**
	 * Tapping a row does nothing; row actions go through the row's menu button and
	 * showPopupWindow.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.titlebar_option_btn:
			// A new popup is built on each tap, anchored to the option button.
			mMenuPopupWindow = new PopupWindow(v);
	        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        View view = layoutInflater.inflate(R.layout.settingbackup_menupopup, null);
	        mMenuPopupWindow.setContentView(view);
	        mMenuPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        mMenuPopupWindow.setTouchable(true);
	        mMenuPopupWindow.setFocusable(true);
	        mMenuPopupWindow.setOutsideTouchable(true);
	        // Setting a background drawable lets outside touches and the back key dismiss the
	        // popup on older Android versions.
	        mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	        mMenuPopupWindow.showAsDropDown(v);
	        
	        TextView deviceinfo_Backup = (TextView)view.findViewById(R.id.deviceinfo_backup);
			deviceinfo_Backup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm dialog opens first, and then the menu popup is closed behind it.
					backupDialog();
					
					if(mMenuPopupWindow.isShowing()) {
						mMenuPopupWindow.dismiss();
					}
				}
			});
			break;
		case R.id.titlebar_back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Shows the row's Load/Delete popup below its menu button, then lifts it by dpSize when the
	 * row sits near the bottom. If the last child runs past the list's bottom edge, the popup is
	 * lifted for the last visible row and the one before it; if the last child ends above that
	 * edge, it is lifted when the anchor's screen y is greater than the list height; if the two
	 * are flush, only the last visible row is lifted.
	 */
	public void showPopupWindow(View v, final int pos, ViewGroup parent) {
        mRowPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater
          = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.settingbackup_rowpopup, null);
        mRowPopupWindow.setContentView(view);
        mRowPopupWindow.setTouchable(true);
        mRowPopupWindow.setFocusable(true);
        mRowPopupWindow.setOutsideTouchable(true);
        mRowPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Adapter position of the last visible row, compared with pos, which is also an adapter
		// position.
		int last = mBackupListView.getLastVisiblePosition();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		int dpSize = DisplayUtil.getPixelToDP(this, 110);

		mRowPopupWindow.showAsDropDown(v);
		// Move the popup above the row when it would not fit below it
		if(mBackupListView.getChildAt(mBackupListView.getChildCount() - 1).getBottom() > mBackupListView.getHeight()) {
			if(last > pos) {
				if((last - 1) == pos) {
					// update with width and height -1 keeps the popup's size and only moves it up
					// from the anchor.
					mRowPopupWindow.update(v, 0, 0-dpSize, -1, -1);
				 }
			} else if (last == pos) {
				mRowPopupWindow.update(v, 0, 0-dpSize, -1, -1);
			}			
		} else if (mBackupListView.getChildAt(mBackupListView.getChildCount() - 1).getBottom() < mBackupListView.getHeight()) {
			if (location[1] > mBackupListView.getHeight()) {
				 mRowPopupWindow.update(v, 0, 0-dpSize, -1, -1);
			}
		} else {
			if(last == pos) {
				mRowPopupWindow.update(v, 0, 0-dpSize, -1, -1);
			}
		}
		
        TextView deviceinfo_Load = (TextView)view.findViewById(R.id.deviceinfo_load);
        TextView deviceinfo_Delete = (TextView)view.findViewById(R.id.deviceinfo_delete);
                
		// pos is captured as final so Load and Delete act on the row whose button opened this
		// popup.
		deviceinfo_Load.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	restoreDialog(pos);
							
				if(mRowPopupWindow.isShowing()) {
					mRowPopupWindow.dismiss();
				}
			}     	
        });
		
		deviceinfo_Delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	deleteDialog(pos);

				if(mRowPopupWindow.isShowing()) {
					mRowPopupWindow.dismiss();
				}
			}
        });
	}
	
	/**
	 * The AES result's bytes are Base64-encoded with NO_WRAP so each value stays on a single line
	 * inside the JSON.
	 */
	private String encryptionValue(String sKey, String contents) {
		String encodeAES = EncryptionUtil.encryptAES(sKey, contents);
		return Base64.encodeToString(encodeAES.getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * Empty input comes back unchanged. A Base64 decoding failure becomes the sentinel text
	 * checked by jsonTostring; other failures from decryptAES are not caught here.
	 */
	private String decryptionValue(String sKey, String contents) {
		int length = contents.length();
		String decodeAES = "";
		String decodeBase64 = "";

		if(length != 0){
			try {
				decodeBase64 = new String(Base64.decode(contents, Base64.DEFAULT));
				decodeAES = EncryptionUtil.decryptAES(sKey, decodeBase64);
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				decodeAES = "BASE64_DECRYPTION_ERROR";
			}
			return decodeAES;
		} else {
			return contents;
		}
	}
	
	/**
	 * Holds the activity's mBackupFileList by reference, so changes to that list show here once
	 * notifyDataSetChanged is called.
	 */
	public class BackupListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<File> arraylist;
		int rowLayout;
		
		public BackupListAdapter(ArrayList<File> arrList, Context context, int rowLayout) {
			super();
			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arraylist = arrList;
			this.rowLayout = rowLayout;
		}
		
		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position.
			return position;
		}
		
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final int pos = position;
			final ViewGroup viewGroup = parent;
			// A recycled row view is reused, and the listener below is set again on each bind, so
			// a reused view opens the popup for its new position.
			if(v == null) {
				v = inflater.inflate(rowLayout, parent, false);
			}
			TextView 	backup_filename = (TextView)v.findViewById(R.id.backup_filename),
						backup_filesize = (TextView)v.findViewById(R.id.backup_filesize),
						backup_filedate = (TextView)v.findViewById(R.id.backup_filedate);

			Button rowmenu_btn = (Button)v.findViewById(R.id.rowmenu_btn);
			
			backup_filename.setText(arraylist.get(position).getName());
			// The "File size:" and "Last backup:" labels are fixed English text, not resources.
			backup_filesize.setText("File size: " + convertFileSizeFormat(arraylist.get(position).length()));
			backup_filedate.setText("Last backup: " + convertModifiedDate(arraylist.get(position).lastModified()));

			rowmenu_btn.setOnClickListener(new OnClickListener(){
	            @Override
	            public void onClick(View v){
	            	showPopupWindow(v, pos, viewGroup);
	           	}
	        });
			return v;
		}
	}
	
	/**
	 * On OK, getCurrentTime sets mFileName before stringTojson runs. An empty JSON string, which
	 * happens when no device rows were read, counts as failure. On success the empty text is
	 * updated and the list refreshed.
	 */
	public void backupDialog() {
		AlertDialog.Builder deviceInfoBackupDialog = new AlertDialog.Builder(this);
		deviceInfoBackupDialog.setIcon(android.R.drawable.ic_dialog_alert);
		deviceInfoBackupDialog.setTitle(getResources().getString(R.string.BACKUP));
		deviceInfoBackupDialog.setMessage(getResources().getString(R.string.DEVICEINFO_BACKUP_DIALOG_MSG));
		
		deviceInfoBackupDialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String jsonString = stringTojson(getCurrentTime());

		        if(!jsonString.equals("")) {
		        	// The file name comes from the timestamp, for example "yyyyMMdd_HHmmss.dlist".
		        	int result = saveToFile(jsonString, mFileName + ".dlist");
		        	
		        	if(result == 0) {
	            		showEmptyText();
		            	showToastMsg(getResources().getString(R.string.DEVICEINFO_BACKUP_SUCCESS_MSG));
		            	mBackupListAdapter.notifyDataSetChanged();
		        	} else {
		        		showToastMsg(getResources().getString(R.string.DEVICEINFO_BACKUP_FAIL_MSG));
		        	}
		        } else {
        			showToastMsg(getResources().getString(R.string.DEVICEINFO_BACKUP_FAIL_MSG));
	        	}
			}
		});
		
		deviceInfoBackupDialog.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		deviceInfoBackupDialog.show();
	}
	
	/**
	 * On OK, reads the file at pos and parses it; only when parsing returns 0 are the database
	 * rows replaced. The result code picks which toast is shown.
	 */
	public void restoreDialog(final int pos) {
		AlertDialog.Builder deviceInfoRestoreDialog = new AlertDialog.Builder(this);
		deviceInfoRestoreDialog.setIcon(android.R.drawable.ic_dialog_alert);
		deviceInfoRestoreDialog.setTitle(getResources().getString(R.string.RESTORE));
		deviceInfoRestoreDialog.setMessage(getResources().getString(R.string.DEVICEINFO_RESTORE_DIALOG_MSG));
		deviceInfoRestoreDialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String jsonData = readToFile(mBackupFileList.get(pos).getName()); 
				int result = jsonTostring(jsonData);
				
				if(result == 0) {
					if(mIsDeviceInfo) {
						int rowCount = mDbHandler.getRowCount();
						// Deletes by name from mDvrInfoList, so this assumes the list holds at
						// least getRowCount entries matching the table; readDBFile refreshes it
						// after each restore.
						for (int i = 0;i < rowCount;i++) {
							mDbHandler.deviceDeleteRow(mDvrInfoList.get(i).dvr_name);
						}
					}
					
					for (int i = 0; i < mBackupFileInfoList.size(); i++) {
						// Each parsed entry is inserted with region 0, whatever the file's region
						// value.
						mDbHandler.deviceInsert(
							mBackupFileInfoList.get(i).getSite_name(),
							mBackupFileInfoList.get(i).getHost_name(), 
							mBackupFileInfoList.get(i).getPort(), 
							mBackupFileInfoList.get(i).getUser_id(), 
							mBackupFileInfoList.get(i).getUser_pw(), 
							0);
					}
					// The next restore must delete the rows stored now, not those read in onCreate
					mIsDeviceInfo = mDbHandler.deviceFind();
					// Re-reading keeps mDvrInfoList in step with the restored rows for a later
					// backup or restore.
					readDBFile();
	            	showToastMsg(getResources().getString(R.string.DEVICEINFO_RESTORE_SUCCESS_MSG));
				} else if (result == JSON_PARSING_ERROR) {
					showToastMsg(getResources().getString(R.string.JSON_NOT_VALIDATE));
				} else if (result == BASE64_DECRYPTION_ERROR) {
					showToastMsg(getResources().getString(R.string.BASE64_NOT_VALIDATE));
				}  else {
					showToastMsg(getResources().getString(R.string.DEVICEINFO_RESTORE_FAIL_MSG));
				}
			}
		});
		deviceInfoRestoreDialog.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		deviceInfoRestoreDialog.show();
	}
	
	public void deleteDialog(final int pos) {
		AlertDialog.Builder deviceInfoDeleteDialog = new AlertDialog.Builder(this);
		deviceInfoDeleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
		deviceInfoDeleteDialog.setTitle(getResources().getString(R.string.DELETE));
		
		String dialog_msg;
		// For Korean the file name comes before the message text, and for other languages it
		// follows it after a space.
		if (mCurrentLang.equals("ko")) {
			dialog_msg = mBackupFileList.get(pos).getName() + getResources().getString(R.string.DEVICEINFO_DELETE_DIALOG_MSG);
		} else {
			dialog_msg = getResources().getString(R.string.DEVICEINFO_DELETE_DIALOG_MSG) + " " + mBackupFileList.get(pos).getName();
		}
		
		deviceInfoDeleteDialog.setMessage(dialog_msg);
		
		deviceInfoDeleteDialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The path is rebuilt from mPath and the file name at pos.
				File deleteFile = new File(mPath + "/" + mBackupFileList.get(pos).getName());
				boolean isDel = deleteFile.delete();
				if(isDel) {
					// The list entry is removed only after the file delete succeeds; later rows
					// then shift up one position.
					mBackupFileList.remove(pos);
 	            	showEmptyText();
 	            	showToastMsg(getResources().getString(R.string.DEVICEINFO_DELETE_SUCCESS_MSG));
 	            	mBackupListAdapter.notifyDataSetChanged();
				} else {
					showToastMsg(getResources().getString(R.string.DEVICEINFO_DELETE_FAIL_MSG));
				}
				
			}
		});
		
		deviceInfoDeleteDialog.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		deviceInfoDeleteDialog.show();
	}
	
	
	
	/**
	 * One device row as read by readDBFile; region is never set there and stays 0.
	 */
	class DatabaseDvrInfo {
		String dvr_name;
		String dvr_ip;
		int	port;
		String	site_id;
		String	site_pass;
		int region;
	}
	
	/**
	 * Every result in this screen is reported as a short toast.
	 */
	public void showToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
