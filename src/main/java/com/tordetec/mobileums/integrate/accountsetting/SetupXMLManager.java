package com.tordetec.mobileums.integrate.accountsetting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wet Account XML save and load.
 *
 */
public class SetupXMLManager {

	/**
	 * All keys live in one preferences file, opened private to this app.
	 */
	static public final String SHARED_XML_NAME = "pre";

	static public final String SHARED_WMS_ID_KEY = "WMS_ID";
	static public final String SHARED_WMS_PASS_KEY = "WMS_PASS";
	static public final String SHARED_CLOUD_SERVICE_KEY = "CLOUD_SERVICE";

	static public final String ERR_WMS_ID_NULL = "";
	static public final String ERR_WMS_PASS_NULL = "";
	static public final int PUSH_ALRAM_VALUE_NO = 0;
	static public final int PUSH_ALRAM_VALUE_YES = 1;
	static public final int PUSH_ALRAM_VALUE_ERR = -1;

	public SharedPreferences pref;
	public SharedPreferences.Editor prefEdit;

	/**
	 * Initialization
	 * @param context subclass of Context, getApplicationContext
	 */
	public SetupXMLManager(Context context)
	{
		// Every instance opens the same file. Several managers see each other's committed values.
		pref = context.getSharedPreferences(SHARED_XML_NAME, Context.MODE_PRIVATE);
		prefEdit = pref.edit();
	}

	/**
	 * save WetWAN USER ID
	 * @param WMSuserID
	 * @return boolean
	 * true comple to save\n
	 * false failed to save.
	 */
	public boolean saveWMSuserID_XML(String WMSuserID)
	{
		prefEdit.putString(SHARED_WMS_ID_KEY,WMSuserID);
		// commit writes synchronously and returns whether the write succeeded. Each save commits
		// only its own key.
		return prefEdit.commit();
	}

	/**
	 * save WetWAN USER PASS
	 * @param WMSuserPass
	 * @return boolean
	 * true comple to save\n
	 * false failed to save.
	 */
	public boolean saveWMSuserPASS_XML(String WMSuserPass)
	{
		prefEdit.putString(SHARED_WMS_PASS_KEY,WMSuserPass);
		return prefEdit.commit();
	}

	/**
	 * load WMS USER ID
	 * @return
	 */
	public String loadWMSuserID_XML()
	{
		// A key that was never saved returns the ERR_ default instead of null.
		return pref.getString(SHARED_WMS_ID_KEY, ERR_WMS_ID_NULL);
	}

	/**
	 * load WMS USER PASS
	 * @return
	 */
	public String loadWMSuserPASS_XML()
	{
		return pref.getString(SHARED_WMS_PASS_KEY, ERR_WMS_PASS_NULL);
	}

	/**
	 * load cloud service flag from xml
	 * @return
	 * true -> ON\n
	 * false -> OFF
	 */
	public boolean loadCloudServiceFlag_XML()
	{
		// Reads false until saveCloudServiceFlag_XML has stored a value.
		return pref.getBoolean(SHARED_CLOUD_SERVICE_KEY, false);
	}

	/**
	 * save cloud service flag to xml
	 * @param value
	 * true -> ON\n
	 * false -> OFF
	 * @return boolean
	 * true comple to save\n
	 * false failed to save.
	 */
	public boolean saveCloudServiceFlag_XML(boolean value)
	{
		prefEdit.putBoolean(SHARED_CLOUD_SERVICE_KEY, value);
		return prefEdit.commit();
	}

}
