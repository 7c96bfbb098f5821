package com.tordetec.mobileums.integrate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite 를 열고 닫기 위한 헬퍼 클래스
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	
	public DBHelper(Context context) {
		// This is version 3. Raising it makes SQLiteOpenHelper call onUpgrade on existing files.
		super(context, "UserAccount.db", null, 3);
	}

	/**
	 * Fresh databases already get mac and push, so onUpgrade never runs for them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//push 알람을 위한 mac, push 여부 필드 포함
		db.execSQL("CREATE TABLE DEVICE(_id INTEGER PRIMARY KEY AUTOINCREMENT, device_name TEXT, name TEXT, addr TEXT, port INTEGER, site_id TEXT, site_pw TEXT, ch INTEGER, mac TEXT, push INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//version 3
		if(newVersion == 3) {
			// Runs whenever the target version is 3, regardless of oldVersion.
			db.execSQL("ALTER TABLE DEVICE ADD mac TEXT");
			db.execSQL("ALTER TABLE DEVICE ADD push INTEGER");
		}
	}
}
