/*
 * Lists every stored device name with checkboxes and deletes the checked devices after
 * confirmation, keeping any device whose push column is 1. onResume fills the list from
 * DBHandler.selectDevice; the delete button opens a confirm dialog whose OK handler runs
 * deleteRow, shows an error dialog if a device was kept, then rebuilds the list. The cursor and
 * database handle persist between calls and are closed in onDestroy.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.R;

import java.util.ArrayList;

public class DeviceDelete extends Activity implements View.OnClickListener{

	private DBHandler dbHandler;
	private ListView lv;
	/**
	 * Replaced on each refresh; listviewContent closes the previous cursor before querying again.
	 */
	private Cursor deviceNameCursor;
	
	private RelativeLayout mTitlebar_Layout;
	private Button
		 titlebar_Btn_Back,
		 titlebar_Btn_Delete;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Always portrait, unlike the add screen, which lets tablets rotate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.devicedelete);
	
		dbHandler = DBHandler.open(this);
		lv = (ListView)findViewById(R.id.listdelete);
		
		mTitlebar_Layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		titlebar_Btn_Back = (Button) findViewById(R.id.titlebar_btn_back);
		titlebar_Btn_Delete = (Button) findViewById(R.id.titlebar_btn_delete);
		
		titlebar_Btn_Back.setOnClickListener(this);
		titlebar_Btn_Delete.setOnClickListener(this);
		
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
	public int deleteRow(){
		int ret = 0;
		// With an ArrayAdapter an item's id equals its position, so each checked id is used as a
		// position to fetch the device name.
		long[] checkItemIdx = lv.getCheckItemIds();
		ArrayList<String> checkedItemName = new ArrayList<String>();
		for (int i = 0; i < checkItemIdx.length; i++) {
			Object o = lv.getItemAtPosition((int)checkItemIdx[i]);
			checkedItemName.add(o.toString());
		}
		
		// Names are collected before any delete, so the loop works on a fixed snapshot of the
		// checked items.
		for(int i=0;i<checkedItemName.size();i++){
			String deviceName = checkedItemName.get(i);
			/*데이터베이스에서 deviceName을 찾아서 열을 삭제한다*/
			Cursor c = dbHandler.selectPushFlag(deviceName);
			/*deviceName를 찾아서 데이터베이스 속 push가 1이면 ret = -1*/
			if(c.moveToFirst()) {
				int columnIdx = c.getColumnIndex("push");
				if(c.getInt(columnIdx) == 1)
				{
					ret = -1;
				}
				else
				{
					dbHandler.deviceDeleteRow(deviceName);
				}
			}
			if(c != null) {
				c.close();
			}
		}
		return ret;
	}
	public void listviewContent(){
		try{
			if(deviceNameCursor != null)
				deviceNameCursor.close();
			deviceNameCursor = null;
			deviceNameCursor = dbHandler.selectDevice();
			// With no rows, moveToFirst fails and getString throws
			// CursorIndexOutOfBoundsException, which the catch turns into closing the screen;
			// deleting the last device therefore ends this activity.
			deviceNameCursor.moveToFirst();
			
			ArrayList<String> arrlist = new ArrayList<String>();
			do{
				// Column 1 is read as the device name, relying on the column order selectDevice
				// returns.
				String s = deviceNameCursor.getString(1);
				arrlist.add(s);
			}while(deviceNameCursor.moveToNext());
			
			ArrayAdapter<String> sAdapter = new ArrayAdapter<String> (this,  android.R.layout.simple_list_item_multiple_choice, arrlist);
			// Assign adapter to ListView
			lv.setAdapter(sAdapter);
			// Designate Choices
			lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
		}
		catch(CursorIndexOutOfBoundsException e){
			finish();
		}
	}
	 private void deleteCheck() {
		new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.DELETE_QUESTION))
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	               if(deleteRow()==-1){
	            	   errorDialog(getResources().getString(R.string.DELETE_FAIL), getResources().getString(R.string.DELETE_FAIL_MSG));
	               }
	               // The list is rebuilt after every outcome so it matches the database, whether
	               // or not some device was kept.
	               listviewContent();
	            }
	        })
	        .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
                   // Canceled.
               }
           })
	        .show();
	 }
	 private void errorDialog(String title, String msg) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(msg)
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
	        })
	        .show();
	 }

	@Override
	protected void onResume() {
		super.onResume();
		listviewContent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(deviceNameCursor != null){
			deviceNameCursor.close();
		}
		if(dbHandler != null){
			dbHandler.close();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.titlebar_btn_delete)	{
			deleteCheck();
		}
		else if (id == R.id.titlebar_btn_back)	{
			finish();
		}
	}
}
