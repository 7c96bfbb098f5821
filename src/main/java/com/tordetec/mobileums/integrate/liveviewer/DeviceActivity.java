/*
 * Lists the recorders saved in the local database, opens channel or live views for them, adds
 * devices from scanned QR codes, and switches push notifications on or off on a recorder. Each
 * onResume calls main, which reads the device cursor into arrSrc and binds a ListAdapter; while
 * drawing rows the adapter also fills mProtocol, which the item click reads. The push toggles and
 * the delete dialog call pushTaskProgress, which shows a blocking progress dialog and starts a
 * PushToDvrTask thread. That thread connects through the shared UMSCControl, waits on its
 * completed flag with 5 s limits, and writes the static task_status. It then posts to
 * stopRegDialog on the UI thread, which dismisses the dialog and, on failure, reverts
 * select_toggle and reports the error.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tordetec.libumsc.UMSCConstants;
import com.tordetec.libumsc.UMSCControl;
import com.tordetec.libumsc.UMSCEvent;
import com.tordetec.libumsc.UMSCEventHandler;
import com.tordetec.libumsc.UMSCUtils;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.IUMS_android_Activity;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.push.PushManager;
import com.tordetec.mobileums.integrate.util.EncryptionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that both title bar buttons route through onClick(View) at the end
 * of the class.
 */
public class DeviceActivity extends Activity implements OnClickListener{

    private final static String TAG = "DeviceActivity";

    /**
     * Shown only when the database holds no device; main hides it otherwise.
     */
    private TextView mDevice_Exist_Txt;

    private RelativeLayout mTitlebar_Layout;
    private Button mTitlebar_Back_Btn;
    private Button mTitlebar_Option_Btn;
    /**
     * Rebuilt on every option button click; each popup item dismisses it after acting.
     */
    private PopupWindow mPopupWindow;

    /**
     * Opened in onCreate and closed in onDestroy; every list, push flag and insert call goes
     * through it.
     */
    private DBHandler dbHandler;

    /**
     * Kept between rebuilds so main can release the previous cursor before it queries again.
     */
    private Cursor deviceNameCursor;

    private Boolean deviceCheckFlag;

    private ListAdapter listAdapter;

    /**
     * Rows in cursor order, so an index here equals the ListView position and the mProtocol index;
     * tgClick and the delete dialog look rows up by that position.
     */
    private ArrayList<DatabaseDvrInfo> arrSrc;

    private ListView lv;

    /**
     * Sized to arrSrc in main and filled by getView with "P2P" or "rtsp" as rows are drawn;
     * itemClick reads the entry for the clicked row.
     */
    private String []mProtocol;

    /**
     * Armed by the Edit menu or popup item; the next item click opens the modify screen instead of
     * the viewer and clears it.
     */
    private boolean editMode = false;

    private String LOG_MSG = "[DeviceActivity] ";

    /**
     * True when PushManager returned a non-empty registration id; getView shows push toggles only
     * while it is set.
     */
    private boolean setupGetPushFlag = false;

    /**
     * Created in onCreate and reused by every push task; stopRegDialog dismisses it when a task
     * ends.
     */
    private ProgressDialog prog;
    /**
     * Milliseconds, applied separately to the connect wait and to the completion wait, so one task
     * can run for a little over 10 s.
     */
    private static final int PUSH_TIMEOUT = 5000;
    /**
     * Positive values mean success and zero means no result yet; stopRegDialog treats any value at
     * or below TASK_STATUS_INIT as a failure, so a task that ends while still at 0 is reported
     * with the default error text.
     */
    public static final int TASK_STATUS_INIT = 0;
    public static final int TASK_STATUS_REGIST_OK = 1;
    public static final int TASK_STATUS_PUSH_STOP_OK = 2;
    public static final int TASK_STATUS_DVR_CONNECT_ERROR = -1;
    public static final int TASK_STATUS_PUSH_DVR_ID_ERR = -101;
    public static final int TASK_STATUS_PUSH_DVR_PASS_ERR = -102;
    public static final int TASK_STATUS_PUSH_DVR_NO_PERMISSION = -103;
    public static final int TASK_STATUS_PUSH_DVR_NO_EXIST = -104;
    public static final int TASK_STATUS_DEF_ERROR = -2;
    /**
     * Static and volatile because the worker thread writes it and the UI-thread handler reads it;
     * each new PushToDvrTask resets it to TASK_STATUS_INIT.
     */
    public static volatile int task_status = TASK_STATUS_INIT;

    /**
     * Both values go into the connect string of every push task, as udevtoken and udevid.
     */
    String registration_id;
    String phone_num;

    /**
     * Shared by all push tasks; the first run creates it and each run closes and reopens it.
     */
    UMSCControl mControl = null;
    PushManager mManager =  null;

    /**
     * Cleared only for the NVRX build, which hides the P2P add item in the popup.
     */
    private boolean mP2PAble;
    /**
     * The toggle whose click started the running task, so stopRegDialog can flip it back on
     * failure; null when the task comes from the delete dialog.
     */
    private ToggleButton select_toggle;

    /**
     * One device row as main reads it: name, address, site id, site password and port.
     */
    class DatabaseDvrInfo{
        String dvr_name;
        String dvr_ip;
        String site_id;
        String site_pass;
        int port;
    }

    /**
     * Sets up the window, the title bar colour for the OEM build, the push manager and the push
     * registration data used later by the list and the push tasks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phones are locked to portrait, while tablets keep whatever orientation they are in.
        if (IUMS_android_Activity.isTablet == false)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.device);

        dbHandler = DBHandler.open(this);

        mTitlebar_Layout = (RelativeLayout)findViewById(R.id.titlebar_layout);
        mTitlebar_Back_Btn = (Button)findViewById(R.id.titlebar_back_btn);
        mTitlebar_Option_Btn = (Button)findViewById(R.id.titlebar_option_btn);
        mDevice_Exist_Txt = (TextView) findViewById(R.id.device_exist_txt);

        mTitlebar_Back_Btn.setOnClickListener(this);
        mTitlebar_Option_Btn.setOnClickListener(this);

        mP2PAble = true;

        // Each OEM build gets its own title bar colour; only NVRX also turns off P2P adding.
        if(BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER)){
            mTitlebar_Layout.setBackgroundColor(Color.rgb(119, 9, 10));
        } else if(BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX)) {
            mTitlebar_Layout.setBackgroundColor(Color.rgb(182, 211, 114));
            mP2PAble = false;
        } else {
            mTitlebar_Layout.setBackgroundColor(Color.rgb(8, 27,107));
        }

        mManager = PushManager.getInstance();
        mManager.setActivity(this);
        prog = new ProgressDialog(this);

        registration_id = mManager.getRegistrationId();
        // A non-empty registration id is what enables the push toggles in the list.
        if(registration_id.length() != 0) {
            setupGetPushFlag = true;
        }

        phone_num = mManager.getPhoneNumber();
        // A missing phone number becomes "0000", so the udevid part of the connect string is never
        // "null".
        if(phone_num == null) {
            phone_num = "0000";
        }
        Log.i(TAG, "PushEvent: run flag " + setupGetPushFlag + " phone " + phone_num);
    }

    @Override
    protected void onResume() {
        super.onResume();
        main();
    }

    /**
     * Rebuilds arrSrc, mProtocol and the adapter from the database, or clears the list and shows
     * the empty message when no device is found.
     */
    public void  main() {

        mDevice_Exist_Txt.setText(getResources().getString(R.string.DEVICE_NOT_EXIST));

        // A false result takes the empty branch and never queries the device cursor.
        deviceCheckFlag = dbHandler.deviceFind();

        if(deviceCheckFlag == false){
            mDevice_Exist_Txt.setVisibility(View.VISIBLE);
            // Clears rows left from before the last device was deleted.
            ((ListView)findViewById(R.id.list)).setAdapter(null);
        }else{
            lv = (ListView)findViewById(R.id.list);

            mDevice_Exist_Txt.setVisibility(View.GONE);

            // The cursor of the last rebuild is read out already.
            if(deviceNameCursor != null) {
                // Unmanaged before closing so the activity no longer tracks a cursor that is
                // already closed.
                stopManagingCursor(deviceNameCursor);
                deviceNameCursor.close();
            }
            deviceNameCursor = dbHandler.getAllDeviceInfo();
            // The do-while below reads a row before it tests moveToNext, so it relies on
            // deviceFind having reported at least one device.
            deviceNameCursor.moveToFirst();

            arrSrc = new ArrayList<DatabaseDvrInfo>();

            do{

                // Column order follows getAllDeviceInfo: 0 name, 1 address, 2 port, 3 site id, 4
                // site password.
                String dName = deviceNameCursor.getString(0);
                String dIp = deviceNameCursor.getString(1);
                int dPort = deviceNameCursor.getInt(2);
                String dSiteId = deviceNameCursor.getString(3);
                String dSitePass = deviceNameCursor.getString(4);
                DatabaseDvrInfo dbInfo = new  DatabaseDvrInfo();
                dbInfo.dvr_ip = dIp;
                dbInfo.dvr_name = dName;
                dbInfo.port = dPort;
                dbInfo.site_id = dSiteId;
                dbInfo.site_pass = dSitePass;

                arrSrc.add(dbInfo);

            }while(deviceNameCursor.moveToNext());

            // Managed only after it has been read out, so the activity handles it through the
            // lifecycle until the next rebuild closes it.
            startManagingCursor(deviceNameCursor);
            // A new array of nulls on each rebuild; entries get their values only when getView
            // draws the row.
            mProtocol = new String[arrSrc.size()];
            listAdapter = new ListAdapter(arrSrc,this,R.layout.list_row);
            lv.setAdapter(listAdapter);
            lv.setOnItemClickListener(itemClick);
            lv.setOnItemLongClickListener(itemLongClick);
        }
    }

    /**
     * Opens the channel selector for the tapped device, or the modify screen when editMode is
     * armed.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?>parent, View v, int pos, long id){
            // The device name comes from the row's text view and serves as the key for the
            // database lookup below.
            TextView tv = (TextView)v.findViewById(R.id.textrow);
            final String dv_name = tv.getText().toString();

            if (!editMode) {
                String device = tv.getText().toString();
                Cursor cor = dbHandler.getDeviceInfo(device);

                // The row was drawn before it could be tapped, so getView has already filled this
                // entry.
                String protocol = mProtocol[pos];
                String address = cor.getString(0)+":"+cor.getInt(1);
                String auth = cor.getString(2)+":"+cor.getString(3);
                cor.close();

                Intent i = ChannelSelect.getIntent(DeviceActivity.this, device, protocol, address, auth);
                startActivity(i);
            } else {
                // Edit mode lasts for one click only.
                editMode = false;
                Intent i = new Intent(DeviceActivity.this,DeviceModify_Activity.class);
                i.putExtra("device_name", dv_name);
                startActivity(i);
            }
        }
    };

    /**
     * A long press opens the edit/delete choice; returning true consumes the press so the
     * short-click handler does not also run.
     */
    AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
            TextView tv = (TextView)v.findViewById(R.id.textrow);
            final String dv_name = tv.getText().toString();
            deleteDeviceAlretDialog(dv_name,pos);
            return true;
        }
    };

    /**
     * Offers Edit, which opens the modify screen, or Delete, which first turns push off on the
     * recorder when the stored flag is on, then removes the row and rebuilds the list.
     */
    private void deleteDeviceAlretDialog(final String device_name,final int pos){
        new AlertDialog.Builder(DeviceActivity.this)
        .setMessage(getResources().getText(R.string.CHOICE))
            .setNeutralButton(getResources().getString(R.string.EDIT),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface ad, int n) {
                        Intent i = new Intent(DeviceActivity.this,DeviceModify_Activity.class);
                        i.putExtra("device_name", device_name);
                        startActivity(i);
                    }
                })
            .setNegativeButton(getResources().getString(R.string.DELETE),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface ad, int whichButton) {
                        // Push is switched off on the recorder only when the stored push column is
                        // 1.
                        Cursor c = dbHandler.selectPushFlag(device_name);
                        if(c.moveToFirst()) {
                            int columnIdx = c.getColumnIndex("push");
                            if(c.getInt(columnIdx) == 1) {
                                /* turn push off on the DVR before deleting */
                                // No toggle was clicked, so a failure flips none.
                                select_toggle = null;
                                // The task keeps its own DatabaseDvrInfo, so deleting the row and
                                // rebuilding arrSrc right after it does not change the connection
                                // details it uses.
                                pushTaskProgress(arrSrc.get(pos),0);
                            }
                        }
                        if(c != null)
                            c.close();

                        /* normal delete */
                        dbHandler.deviceDeleteRow(device_name);
                        // Runs at once without waiting for the push task, so the list drops the
                        // device while the progress dialog is still shown.
                        main();
                    }
                })
            .show();
    }

    /**
     * Whenever the framework asks for the options menu, the title bar popup opens instead;
     * returning false keeps the system menu from showing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        mTitlebar_Option_Btn.performClick();
        return false;
    }

    /**
     * Ids 1, 2 and 3 run the same actions as the popup's add, edit and delete items; any other id
     * does nothing.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if( item.getItemId() == 1) {
            Intent i = new Intent(this,DeviceAdd_Activity.class);
            startActivity(i);

        }

        if( item.getItemId() == 2) {
            editMode = true;
            Toast.makeText(
                    this,
                    getResources().getString(R.string.EDIT_MSG),
                    Toast.LENGTH_SHORT).show();
        }

        if( item.getItemId() == 3) {
            Intent i = new Intent(this,DeviceDelete.class);
            startActivity(i);
        }

        return false;
    }

    /**
     * Handles the QR scan started by the P2P add item with request code 0: it Base64-decodes the
     * text, decrypts it with the key from UMSCUtils.getSecKey, parses the JSON object and joins
     * MAC, ID, Pass and region into "mac:id:pass:region". Any decrypt or parse failure leaves
     * loginInfo empty; "".split(":") then gives one empty part, parts[1] throws, and the catch
     * shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == 0) {
            if(resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String loginInfo="";

                /* Decrypt QR code */
                try {

                    String sKey = UMSCUtils.getSecKey();

                    byte[] base64Str = Base64.decode(contents, Base64.DEFAULT);
                    String decryptBase64Str = new String(base64Str);

                    String decryptStr = EncryptionUtil.decryptAES(sKey, decryptBase64Str);

                    // The slice runs from the first '{' to the first '}', inclusive; without both
                    // braces substring gets -1 and throws, which the outer catch handles.
                    int startIdx = decryptStr.indexOf("{");
                    int endIdx = decryptStr.indexOf("}");

                    // Wrapping the object in brackets lets it be parsed as a one-element
                    // JSONArray.
                    String jsonData = "[" + decryptStr.substring(startIdx, endIdx+1) + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(jsonData);
                        String mac="";
                        String id="";
                        String pwd="";
                        int region=0;

                        // With several objects, only the last one's values would be kept.
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            mac = jsonObj.getString("MAC");
                            id = jsonObj.getString("ID");
                            pwd = jsonObj.getString("Pass");
                            region = jsonObj.getInt("region");
                        }

                        // For MAC 001122AABBCC, ID admin, Pass 1234 and region 1 this gives
                        // "001122AABBCC:admin:1234:1"; no field may contain ':', since the string
                        // is split on it below.
                        loginInfo = ""+mac+":"+id+":"+pwd+":"+region;

                        Log.i(TAG, "Decrypt success");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Decrypt error");
                }
                /* Decrypt end */

                try {
                    String [] parts = loginInfo.split(":");
                    // The P2P address handed to LiveView is the MAC with port 0, as in
                    // "001122AABBCC:0"; the region part is not used.
                    String ip_port = parts[0] + ":0";

                    String id_pwd = parts[1] + ":" + parts[2];

                    /* check if device exist in database */
                    if(dbHandler.isExistDevice(parts[0])){

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getResources().getString(R.string.DEVICE_EXIST));
                        alertDialog.setMessage(getResources().getString(R.string.DEVICE_EXIST_MSG));

                        final EditText editText = new EditText(this);
                        editText.setText(parts[0]);
                        alertDialog.setView(editText);
                        // The name typed in the dialog becomes the new row's name; address, id and
                        // password still come from the scan.
                        alertDialog.setPositiveButton(getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        String edtStr = editText.getText().toString();
                                        /* insert device to database */

                                        dbHandler.deviceInsert(edtStr, parts[0], 0, parts[1], parts[2], 0);
                                        /* start live view */
                                        Intent i = LiveView.getIntent(DeviceActivity.this, "P2P", ip_port, id_pwd, 0,
                                                                        0, 0, false, false);
                                        startActivity(i);
                                    }
                                });

                        alertDialog.setNegativeButton(getResources().getString(R.string.CANCEL),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                        alertDialog.show();

                    }else {
                        /* insert device to database */
                        dbHandler.deviceInsert(parts[0], parts[0], 0, parts[1], parts[2], 0);

                        /* start live view */
                        Intent i = LiveView.getIntent(DeviceActivity.this, "P2P", ip_port, id_pwd, 0, 0, 0,
                                                    false, false);
                        startActivity(i);
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // Any failure reading parts, including the empty loginInfo left by a failed
                    // decrypt, ends here with a toast.
                    Toast.makeText(this, "QR Code 인식 실패", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "QR Code 인식 실패", Toast.LENGTH_SHORT).show();
                }
            }
            else if(resultCode == RESULT_CANCELED) {
                // A cancelled scan only logs; nothing is stored.
                Log.d(TAG, "Scan result cancel");
            }
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Closes the handler opened in onCreate; the list cursor is released as a managed cursor.
        dbHandler.close();
    }

    /* User defined ListAdapter for ListView */
    public class ListAdapter extends BaseAdapter {
        /**
         * The same list object that main built, so positions here match arrSrc and mProtocol.
         */
        ArrayList<DatabaseDvrInfo> arSrc;
        int rowLayout;
        Context context;
        LayoutInflater inflater;

        public ListAdapter(ArrayList<DatabaseDvrInfo> arrList, Context context, int rowLayout){
            arSrc=arrList;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rowLayout = rowLayout;
            this.context = context;

        }

        public int getCount() {
            return arSrc.size();
        }

        public Object getItem(int position) {
            return arSrc.get(position);
        }

        /**
         * The row position serves as the id, which is what the item listeners receive as pos.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows, writes name and address, derives the row's protocol into
         * mProtocol, and shows the push toggle with its stored state only for rtsp rows.
         */
        public View getView(int position, View v, ViewGroup parent) {
            if(v == null){
                v = inflater.inflate(rowLayout, parent, false);
            }

            TextView tv = (TextView)v.findViewById(R.id.textrow);
            tv.setText(arSrc.get(position).dvr_name);
            TextView ipView = (TextView)v.findViewById(R.id.ipview);
            ipView.setText(arSrc.get(position).dvr_ip);

            ToggleButton tg = (ToggleButton)v.findViewById(R.id.PUSH_TOGGLE);
            // Set again on every bind because recycled rows change position; tgClick finds the
            // arrSrc row through this tag.
            tg.setTag(position);

            if(ipView.getText().toString().indexOf('.') == -1) {
                mProtocol[position] = "P2P";
            } else {
                mProtocol[position] = "rtsp";
            }

            /* push toggle is only shown when a registration id exists */
            if(setupGetPushFlag == true && mProtocol[position].equals("P2P") != true) {
                // Push toggles appear only when a registration id exists and the row is not P2P.
                tg.setVisibility(View.VISIBLE);

                /* check push start/stop flag */
                Cursor cPush = dbHandler.selectPushFlag(arSrc.get(position).dvr_name);
                // Stays false when the device has no row or the push column is not 1.
                boolean push = false;
                if(cPush.moveToFirst()) {
                    int idx = cPush.getColumnIndex("push");
                    if(cPush.getInt(idx) == 1) {
                        push = true;
                    }
                }
                if(cPush != null)
                    cPush.close();

                Log.i("push", LOG_MSG + "[" + tv.getText().toString() + "]" + " DB PUSH FLAG : " + push);

                /* PUSH(TOGGLE BUTTON)
                 * [ON]  - REGIST PUSH TOKEN TO DVR
                 * [OFF] - DELETE PUSH TOKEN MATCH TO MAC ADDRESS */
                tg.setChecked(push);
            } else {
                // A recycled row may come from a row that showed it.
                tg.setVisibility(View.GONE);
            }
            // One shared listener for all rows; the position tag tells it which device was
            // clicked.
            tg.setOnClickListener(tgClick);
            return v;
        }
    }

    /**
     * The ToggleButton has already flipped before this runs, so isChecked is the requested state:
     * checked sends cmd 1 to register, unchecked sends cmd 0 to switch push off.
     */
    View.OnClickListener tgClick = new View.OnClickListener() {
        public void onClick(View v) {

            // arrSrc is null until main has found at least one device.
            if(arrSrc != null) {
                ToggleButton tb = (ToggleButton)v;
                Integer row = (Integer)tb.getTag();
                Log.i("push", LOG_MSG + "selected row : " + row);
                Log.i("push", LOG_MSG + "cheked : " + tb.isChecked());

                select_toggle = tb;
                int cmd=0;
                if(select_toggle.isChecked() == true)
                    cmd = 1;

                /* dvr login information */
                pushTaskProgress(arrSrc.get(row),cmd);
            }
        }
    };

    /**
     * Created as a field while the activity is built on the UI thread, so handleMessage runs there
     * and may dismiss the dialog, change the toggle and show error dialogs after the worker thread
     * finishes.
     */
    Handler stopRegDialog = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Kept for the message text; the checks below read the volatile field again.
            int status = task_status;

            if(prog != null) {
                prog.dismiss();

                // Zero and negatives are failures: the clicked toggle returns to its state before
                // the click and the matching error text is shown.
                if(task_status <= TASK_STATUS_INIT) {

                    if(select_toggle != null)
                        select_toggle.setChecked(!select_toggle.isChecked());

                    String errMsg;
                    switch(task_status) {
                        case TASK_STATUS_PUSH_DVR_ID_ERR:
                            errMsg = getResources().getString(R.string.CONNECT_STATUS_MSG_4);
                            break;
                        case TASK_STATUS_PUSH_DVR_PASS_ERR:
                            errMsg = getResources().getString(R.string.CONNECT_STATUS_MSG_5);
                            break;
                        case TASK_STATUS_PUSH_DVR_NO_PERMISSION:
                            errMsg = getResources().getString(R.string.TASK_STATUS_PUSH_DVR_NO_PERMISSION);
                            break;
                        case TASK_STATUS_PUSH_DVR_NO_EXIST:
                            errMsg = getResources().getString(R.string.TASK_STATUS_PUSH_DVR_NO_EXIST);
                            // A recorder without this device forces the toggle off instead of
                            // flipping it back.
                            if(select_toggle != null)
                                select_toggle.setChecked(false);
                            break;
                        case TASK_STATUS_DVR_CONNECT_ERROR:
                            errMsg = getResources().getString(R.string.TASK_STATUS_DVR_CONNECT_ERROR);
                            break;
                        case TASK_STATUS_DEF_ERROR:
                        default:
                            errMsg = getResources().getString(R.string.DEF_ERR);
                            break;
                    }

                    Log.i("push", LOG_MSG + "PUSH_TASK_FAIL...");
                    // For example a password error reads "[Error:-102] : " followed by the
                    // CONNECT_STATUS_MSG_5 text.
                    String dialogMessage = "[Error:" + status + "] : " + errMsg;
                    errorDialog(dialogMessage);
                } else {
                    // On success the toggle keeps the state the user clicked; the database was
                    // already updated by onEvent.
                    Log.i("push", LOG_MSG + "PUSH_TASK_OK...");
                }
            }
        }
    };

    /**
     * Shows a non-cancelable spinner that blocks input until stopRegDialog dismisses it, then
     * starts a new task for the device; cmd 1 registers the push token and 0 switches push off.
     */
    private void pushTaskProgress(DatabaseDvrInfo dvrInfo,int cmd) {
         /* show progressbar */
        if(prog == null)
            prog = new ProgressDialog(this);

        prog.setTitle("Push ON/OFF");
        prog.setMessage(getResources().getString(R.string.WAIT));
        prog.setIndeterminate(true);
        prog.setCancelable(false);
        prog.show();

        Log.i(TAG, "Push task progress ...");

        /* register or deregister the push token on the dvr */
        PushToDvrTask pushRegTask = new PushToDvrTask(dvrInfo, cmd);
        pushRegTask.start();
    }

    /**
     * Runs one push register or off request on its own thread and receives the UMSCControl events
     * for it; run waits while onEvent sends the request and records the result in task_status.
     */
    class PushToDvrTask implements Runnable, UMSCEventHandler {
        Thread thread = null;
        /**
         * Set once run has finished so that events arriving later are ignored.
         */
        volatile boolean threadExit = false;
        /**
         * Set by onEvent when the request ends; run polls it to stop waiting.
         */
        volatile boolean completed = false;
        DatabaseDvrInfo mDVRInfo = null;
        int cmd = 0; /* 1 : add UDID/MAC, 0 : remove UDID/MAC */
        /**
         * Filled by getMACAddress; only the first 6 bytes are turned into text.
         */
        byte[] mac = new byte[12];

        /**
         * The status is reset here, on the calling thread, before the worker starts, so no earlier
         * result can leak into this task.
         */
        public PushToDvrTask(DatabaseDvrInfo DVRInfo,int cmd) {
            /* init task status */
            task_status = TASK_STATUS_INIT;
            mDVRInfo = DVRInfo;
            this.cmd = cmd;
        }

        /**
         * Calls stop first, which only waits for a thread this same instance already started.
         */
        public void start() {
            stop();

            thread = new Thread(this);
            thread.start();
        }

        /**
         * Interrupts the thread and blocks the caller in join until it ends.
         */
        public void stop() {
            if(thread != null) {
                threadExit = true;
                thread.interrupt();

                try {
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Connects, waits for the connection and then for the result, closes the control and posts
         * to stopRegDialog; a failed connect sets the connect error status.
         */
        public void run() {
            threadExit = false;

            if (mControl == null)
                mControl = new UMSCControl();

            // Closing and reopening with the handlers replaced means only this task receives the
            // events of this connection.
            mControl.close();
            mControl.open("nodecoder=true");
            mControl.clearHandler();
            mControl.addHandler(this);

            /* Connect to DVR */
            Log.i(TAG, "PushEvent: connect ...");
            // Parameters go as key=value pairs separated by ';'; the phone number and registration
            // id sent here identify this phone to the recorder.
            mControl.connect("protocol=rtsp;raw=true;ip=" + mDVRInfo.dvr_ip + ";port=" + mDVRInfo.port
                    + ";id=" +  mDVRInfo.site_id + ";password=" + mDVRInfo.site_pass
                    + ";udevid=" + phone_num
                    + ";udevtoken=" + registration_id
                    );
            long startTime = System.currentTimeMillis();
            // Polls channel 0 every 300 ms until it is connected or more than 5000 ms have passed,
            // about 17 polls; an interrupt is only printed and the loop goes on.
            while(mControl.isConnected(0) == UMSCConstants.CHCONN_NONE) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i("push", LOG_MSG + "Wait for connecting ...");

                if((System.currentTimeMillis() - startTime) > PUSH_TIMEOUT)
                    break;
            }

            /* wait for push reg/dereg task completion */
            if(mControl.isConnected(0) != UMSCConstants.CHCONN_NONE) {
                // A fresh 5 s window for the result; if no push event arrives, task_status stays
                // at its value so far, INIT unless onEvent changed it.
                startTime = System.currentTimeMillis();
                while(!completed) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i("push", LOG_MSG + "Wait for task completion ...");

                    if((System.currentTimeMillis() - startTime) > PUSH_TIMEOUT)
                        break;
                }
            } else {
                task_status = TASK_STATUS_DVR_CONNECT_ERROR;
            }
            mControl.close();

            /* have completed push task */
            threadExit = true;
            // threadExit is set first so late events are ignored; the empty message hands the
            // outcome to stopRegDialog on the UI thread.
            stopRegDialog.sendEmptyMessage(0);
        }
            
        /**
         * On connect it sends the request chosen by cmd; on the push result it maps the error code
         * to task_status, updates the stored MAC and push flag, and sets completed.
         */
        public void onEvent(UMSCEvent e) {
            if (threadExit)
                return;

            switch (e.what) {
                case UMSCConstants.EVENT_CONNECTED:
                {
                    Log.i(TAG, "PushEvent: connected (cmd " + cmd + ")");

                    // Stays -1 only if neither call runs, which cannot happen since one branch
                    // always runs.
                    int status = -1;
                    // cmd 1 registers the token and cmd 0 turns push off. A negative
                    // return means no result event will follow, so completed is set here to end
                    // the wait loop at once.
                    if(cmd != 0)
                        status = mControl.pushEvent(UMSCConstants.PUSHEVENT_REGISTER, 1);
                    else
                        status = mControl.pushEvent(UMSCConstants.PUSHEVENT_ONOFF, 0);

                    Log.i(TAG, "PushEvent: result " + status);

                    if (status < 0) {
                        completed = true;
                        task_status = TASK_STATUS_DEF_ERROR;
                    }
                }
                    break;

                case UMSCConstants.EVENT_PUSHEVENT: { /* low byte error code, next byte command */
                    // For param 0x01FE, errorCode is 0xFE (254) and command is 1.
                    int errorCode = (e.param & 0xFF);
                    int command = ((e.param >> 8) & 0xFF);

                    // Turns the byte into a signed value, so 254 becomes -2, a password error.
                    if(errorCode >= 128)
                        errorCode -= 256;

                    Log.i(TAG, "PushEvent: event (cmd " + command + " error code " + errorCode + ")!");
                    // Codes -1 to -4 map to id, password, permission and missing-device errors; 0
                    // is success; any other code is the default error.
                    switch(errorCode) {
                        case -3:
                            task_status = TASK_STATUS_PUSH_DVR_NO_PERMISSION;
                            break;
                        case -2:
                            task_status = TASK_STATUS_PUSH_DVR_PASS_ERR;
                            break;
                        case -1:
                            task_status = TASK_STATUS_PUSH_DVR_ID_ERR;
                            break;
                        case -4:
                            task_status = TASK_STATUS_PUSH_DVR_NO_EXIST;

                            /* if push start and device not exist,
                             * then, updating push falg to [false] */
                            if(command == 1) {
                                // When the command byte is 1, the stored push flag is also cleared
                                // so the toggle will show off.
                                task_status = TASK_STATUS_PUSH_DVR_NO_EXIST;
                                dbHandler.updatePush(mDVRInfo.dvr_name, 0);
                            }

                            break;
                        case 0:{
                            // Here a nonzero command byte is handled as push switched off, and
                            // command byte 0 as a completed registration that also stores the
                            // recorder MAC.
                            if(command != 0) {
                                task_status = TASK_STATUS_PUSH_STOP_OK;

                                // A failed write of the push flag (-1) turns the success into the
                                // default error.
                                int ret = dbHandler.updatePush(mDVRInfo.dvr_name, 0);
                                if(ret == -1) /* push off fail */
                                    task_status = TASK_STATUS_DEF_ERROR;
                            } else {
                                mControl.getMACAddress(mac);
                                String stringMac="";
                                for(int j=0; j<6; j++){
                                    // Each byte gives two lowercase hex digits; masking with 0xF
                                    // strips sign extension, so byte 0xAB (-85) gives "a" then
                                    // "b".
                                    stringMac += Integer.toHexString((mac[j] >> 0x4) & 0xF);
                                    stringMac += Integer.toHexString((mac[j] >> 0) & 0xF);
                                }
                                Log.i(TAG, "PushEvent: MAC " + stringMac);

                                task_status = TASK_STATUS_REGIST_OK;

                                int macUpdate = dbHandler.updateMac(mDVRInfo.dvr_name, stringMac);
                                int pushUpdate = dbHandler.updatePush(mDVRInfo.dvr_name, 1);
                                // The registration counts as done only if both the MAC and the
                                // push flag were written.
                                if((macUpdate == -1) || (pushUpdate == -1))
                                    task_status = TASK_STATUS_DEF_ERROR;

                            }
                            break;
                        }
                        default:
                            task_status = TASK_STATUS_DEF_ERROR;
                    }
                    // Set for every push result, success or error, which ends the wait loop in
                    // run.
                    completed = true;
                }
                    break;

                // Other events, such as disconnects, leave the status and the completed flag
                // unchanged.
                default: {
                }
            }
        }
    }

    /**
     * Shows msg with one OK button; its empty listener relies on the dialog closing itself.
     */
    private void errorDialog(String msg) {
        new AlertDialog.Builder(this).setMessage(msg)
        .setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back_btn:
                finish();
                break;

            case R.id.titlebar_option_btn:
                // A new popup per click; the item handlers below dismiss it through this field.
                mPopupWindow = new PopupWindow(v);
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.device_popup_window, null);
                mPopupWindow.setContentView(view);
                mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                // An empty background drawable is set together with setOutsideTouchable so that
                // touches outside close the popup.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.showAsDropDown(v);

                TextView device_ip_add = (TextView)view.findViewById(R.id.device_ip_add);
                TextView device_p2p_add = (TextView)view.findViewById(R.id.device_p2p_add);
                TextView device_Edit = (TextView)view.findViewById(R.id.device_edit);
                TextView device_Delete = (TextView)view.findViewById(R.id.device_delete);

                // NVRX builds hide P2P adding, so no scan is started there.
                if(!mP2PAble) {
                    device_p2p_add.setVisibility(View.GONE);
                }

                device_ip_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(DeviceActivity.this,DeviceAdd_Activity.class);
                        startActivity(i);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                  });

                device_p2p_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launches the scanner through its intent action in QR-only mode; request
                        // code 0 is the one onActivityResult checks.
                        Intent intent = new Intent("com.google.zxing.client.android.NADASCAN");
                        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                        startActivityForResult(intent, 0);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                  });

                device_Edit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only arms edit mode; the next tap on a device row opens its modify
                        // screen.
                        editMode = true;
                        Toast.makeText(
                                DeviceActivity.this,
                                getResources().getString(R.string.EDIT_MSG),
                                Toast.LENGTH_SHORT).show();
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                  });

                device_Delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the separate delete screen; the list is rebuilt by onResume on
                        // return.
                        Intent i = new Intent(DeviceActivity.this,DeviceDelete.class);
                        startActivity(i);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                  });
                break;

        }

    }
}
