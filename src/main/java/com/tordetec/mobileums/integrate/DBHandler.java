/*
 * Holds one writable SQLite connection to the DEVICE table, opened through DBHelper in the
 * constructor and kept in db until close. Methods run their queries on that connection: inserts
 * reject an existing device_name, while updates and deletes are keyed by device_name. Cursors
 * returned by the select methods belong to the caller, who must close them; the count and
 * existence checks close their own. deleteTable and createTable use the same CREATE TABLE
 * statement as DBHelper.onCreate, so a reset keeps the schema.
 */
package com.tordetec.mobileums.integrate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * ums핸들러 클래스
 * 작업 : DB작업
 */
public class DBHandler {

	private DBHelper helper;
	private SQLiteDatabase db;

	/**
	 * The database is opened here rather than on first use, so any failure to open it surfaces
	 * from the constructor.
	 */
	public DBHandler(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();

	}

	public static DBHandler open(Context context) throws SQLException {
		return new DBHandler(context);
	}

	/**
	 * db is never reopened, so a handler must not be used after close.
	 */
	public void close() {
		if (helper != null)
			helper.close();
		if (db != null)
			db.close();
	}
	
	/**
	 * Returns the new row id, or -1 when a row with this device_name already exists; insert itself
	 * also returns -1 on failure, so -1 does not tell the two apart. New rows get name "admin" and
	 * push 0, and mac stays null until updateMac.
	 */
	public long deviceInsert(String device_name,String addr, int port,String site_id, String site_pw, int ch){
		// 기기명이 중복되었는지 판단
		Cursor cs = db.query(true,"DEVICE",new String[] {"device_name"}, "device_name=?", new String[] {device_name}, null, null, null, null);
		// A count of 0 means the name is free; the cursor is closed on both branches below.
		int cnt = cs.getCount();
		boolean moved = cs.moveToFirst();

		Log.i("DBHandler","=====movefirst : "+moved);
		Log.i("DBHandler","======cnt : "+cnt);
			//기기명이 없으면 저장
		if(cnt == 0){
			ContentValues values = new ContentValues();
			values.put("device_name",device_name);
			values.put("name","admin");
			values.put("addr",addr);
			values.put("port",port);
			values.put("site_id",site_id);
			values.put("site_pw",site_pw);
			values.put("ch",ch);
			values.put("push",0);

			cs.close();
			return db.insert("DEVICE", null, values);
		}else{
			cs.close();
			return -1;
		}
	}

	//push 등록을 위한 MAC 주소 저장
	public int updateMac(String device_name, String macAddr){

		// Returns 0 even when no row has this device_name, because execSQL reports no row count;
		// only a SQLException gives -1.
		try {
			db.execSQL("UPDATE DEVICE SET mac=?"
					+ " WHERE device_name =?", new Object[] {macAddr, device_name});

			return 0;

		}catch (SQLException sql){

			return -1;

		}

	}

	//push 등록하지 않은 기기를 위해 updatePush
	public int updatePush(String device_name, int pushFlag){

		// As with updateMac, 0 is returned whether or not a row matched.
		try{
			db.execSQL("UPDATE DEVICE SET push=?"
						+" WHERE device_name =?", new Object[] {pushFlag, device_name});

			return 0;
		}catch (SQLException sql){

			return -1;

		}
	}

	//Push flag 조회
	public Cursor selectPushFlag(String deviceName){
		// The cursor is not moved, so the caller must position it before reading push.
		return db.rawQuery("SELECT push FROM DEVICE where device_name = ?", new String[] {deviceName});

	}
	//mac주소로 device name이 무엇인지 확인함
	public Cursor selectDevice(String mac) throws SQLException {
		// If several rows share the MAC, the cursor sits on the first of them; it is empty if none
		// match.
		Cursor cursor = db.rawQuery("SELECT device_name FROM DEVICE where mac = ?", new String[] {mac});
		if(cursor != null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	//delete
	public boolean deviceDeleteRow(String device_name){
		// True when at least one row was removed; rows sharing the name are all deleted.
		return db.delete("DEVICE", "device_name=?", new String[] {device_name}) > 0;	
	}
	
	/**
	 * Every stored device is lost here, including mac and push values.
	 */
	public void deleteTable(){
		db.execSQL("DROP TABLE IF EXISTS DEVICE");
		db.execSQL("CREATE TABLE DEVICE(_id INTEGER PRIMARY KEY AUTOINCREMENT,device_name TEXT , name TEXT,addr TEXT, port INTEGER, site_id TEXT, site_pw TEXT, ch INTEGER, mac TEXT, push INTEGER);");
	}
	
	public void createTable(){
		db.execSQL("CREATE TABLE DEVICE(_id INTEGER PRIMARY KEY AUTOINCREMENT,device_name TEXT , name TEXT,addr TEXT, port INTEGER, site_id TEXT, site_pw TEXT, ch INTEGER, mac TEXT, push INTEGER);");
	}
	
	//등록한 장치가 있는지 판단
	public boolean deviceFind(){
		
		// Stays true unless the table has no rows.
		boolean find = true;
		
		Cursor cursor = db.query("DEVICE",new String[] {"device_name"},null, null, null, null, null);
		
		int cnt = cursor.getCount();
		
		if(cnt != 0){
			cursor.close();
		}else{
			cursor.close();
			find = false;
		}
		
		return find;
	}

	// 장치명 중복예외처리용
	public boolean isExistDevice(String dvName){
		Cursor cursor = db.query("DEVICE",new String[] {"device_name"},"device_name=?", new String[] {dvName}, null, null, null);
		int cnt = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		return cnt != 0;
	}
	
	//입력된 장치명을 가져옴
	public Cursor selectDevice() throws SQLException{
		// The _id column lets this cursor feed a CursorAdapter, which requires a column by that
		// name.
		Cursor cursor = db.rawQuery("SELECT _id,device_name FROM DEVICE", null);
		if(cursor != null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	//장치명과 IP
	public Cursor selectDeviceNameIP() throws SQLException{
		Cursor cursor = db.rawQuery("SELECT _id,device_name, addr FROM DEVICE", null);
		if(cursor != null){
			cursor.moveToFirst();
		}
		return cursor;
	}

	//장치명만 가져옴
	public Cursor selectAllDeviceName() throws SQLException{
		Cursor cursor = db.rawQuery("SELECT device_name FROM DEVICE", null);
		if(cursor != null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	//id값 가져옴
	public Cursor selectDevice_ID_Value(String device_name) throws SQLException {
		Cursor cursor = db.rawQuery("SELECT _id FROM DEVICE WHERE device_name = ?", new String[] {device_name});
		if(cursor != null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	//장치명과 접속정보
	public Cursor getDeviceInfo(String device_name) throws SQLException {

		// The five names are passed as one comma-joined string, which still yields five columns
		// because the entry is written into the select list as given.
		Cursor c = db.query("DEVICE",new String[] { "addr,port,site_id,site_pw,ch" }, "device_name=?", new String[] {device_name}, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	//update 장치명 및 접속정보 저장
	public Boolean deviceUpdate(String device_name,String device_name_edit,String addr, int port, String site_id, String site_pw,int ch) {
	    ContentValues values = new ContentValues();
	    values.put("device_name", device_name_edit);
	    values.put("port", port);
	    values.put("addr", addr);
	    values.put("site_id", site_id);
	    values.put("site_pw", site_pw);
	    values.put("ch", ch);
	    return db.update("DEVICE",values, "device_name=?", new String[] {device_name}) > 0;
	}
		
	//테이블의 모든 데이터를 retrieve 합니다.
	public Cursor getAllDeviceInfo() throws SQLException {
 
		// Unlike most selects here, this cursor is not moved to the first row.
		return db.query("DEVICE",new String[] { "device_name, addr, port, site_id, site_pw, ch" }, null, null, null, null, null);
	}
	
	//장치개수 반환
	public int getRowCount(){
		// Fetches every column just to count rows, then closes the cursor.
		Cursor c = db.query("DEVICE",null, null, null, null, null, null);
		int rc = c.getCount();
		c.close();
		return rc;
	}
}
