/*
 * Stores and reads one boolean option under the key "3GChecker", using the preference reader and
 * editor inherited from SetupXMLManager.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.content.Context;

import com.tordetec.mobileums.integrate.accountsetting.SetupXMLManager;

public class ChannelSelectXMLMgr extends SetupXMLManager {

    public static final String XML_KEY_CHECKER_3G_ID = "3GChecker";
    public static final boolean XML_VALUE_3GCHECK_DEF = false;

    public ChannelSelectXMLMgr(Context context) {
        super(context);
    }

    public boolean saveXML_3GCheckerOption(boolean OnOff) {
        // Returns false without an editor; otherwise returns what commit reports about the write.
        if(prefEdit == null) return false;

        prefEdit.putBoolean(XML_KEY_CHECKER_3G_ID, OnOff);
        return prefEdit.commit();
    }

    public boolean loadXML_3GCheckerOption() {
        // A missing reader also yields false, the same as the default.
        if(pref == null) return false;

        return pref.getBoolean(XML_KEY_CHECKER_3G_ID, XML_VALUE_3GCHECK_DEF);
    }
}
