/*
 * Shows a remote recording device's video channels through a shared UMSCControl, in three modes:
 * live view (mode 0), playback (any other mode) and a remote log browser (mode 2) that can open a
 * clip from a log entry. onCreate reads the intent extras, reopens the control, registers this
 * activity as its event handler and connects with a semicolon-separated description string.
 * onEvent sizes the split grid when the master channel is established, and starts the streams once
 * every channel in the split mask is connected. A one-second CountDownTimer turns mNetworkStatus
 * into status text, device time and FPS; in mode 2 it also starts a RemoteLogThread that pages log
 * entries into mUMSCLogList for the list adapter. onResume rebuilds the surface grid through
 * setLayoutHandler, gestures switch between grid and full screen and page through channel groups,
 * and onStop tears everything down in a fixed order and finishes.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tordetec.libumsc.UMSCConstants;
import com.tordetec.libumsc.UMSCControl;
import com.tordetec.libumsc.UMSCEvent;
import com.tordetec.libumsc.UMSCEventHandler;
import com.tordetec.libumsc.UMSCLogList;
import com.tordetec.libumsc.UMSCUtils;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.IUMSContext;
import com.tordetec.mobileums.integrate.IUMSUIController;
import com.tordetec.mobileums.integrate.IUMS_android_Activity;
import com.tordetec.mobileums.integrate.MenuList;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.util.LogUtil;
import com.tordetec.mobileums.integrate.util.Recorder;
import com.tordetec.mobileums.integrate.util.StreamAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as its own listener for several roles: click listener for the screenshot button and the
 * video surfaces, touch listener for the PTZ buttons and surfaces, item-click listener for the log
 * list, and UMSC event handler registered on the control in onCreate.
 */
public class LiveView extends Activity implements OnClickListener,
        OnTouchListener, OnItemClickListener, IUMSUIController,
        UMSCEventHandler {
    private final static String TAG = "LiveView";

    /**
     * Extra keys written by the static getIntent factory and read back in onCreate; the two sides
     * must use the same keys and types, or onCreate reads defaults (null, 0 or false).
     */
    private final static String EXTRAS_PROTOCOL = "protocol";
    private final static String EXTRAS_AUTHENTICATION = "authentication";
    private final static String EXTRAS_ADDRESS = "address";

    private final static String EXTRAS_MODE = "mode";
    private final static String EXTRAS_PBTIMESTAMP = "playbackTimestamp";

    private final static String EXTRAS_CHANNELMASK = "channelMask";
    private final static String EXTRAS_TENMINUTE_CHECK = "tenMinuteCheck";
    private final static String EXTRAS_ONECHANNELMODE = "oneChannelMode";

    private final static int REQUIRED_HEAP_SIZE = 60;

    /**
     * Taken from IUMSContext in onCreate. onStop sets it to null before closing it on a background
     * task, so code that runs after onStop sees null here.
     */
    private UMSCControl control = null;

    /**
     * Rebuilt by setLayoutHandler on every resume, sized to mSplitCount at that moment; linear4
     * holds the four containers from the layout that receive the surfaces.
     */
    private MySurfaceView[] myView = null;
    private LinearLayout[] linear4 = new LinearLayout[4];

    private LinearLayout seletedLayout[];
    private ToggleButton btnMic;

    /**
     * Rotating slot index used when surfaces are added to the four containers. Each layout pass
     * adds myView[0] to myView[3] in turn, one per container, and the counter wraps back to 0
     * after reaching 4, so it starts each pass at 0.
     */
    public int support_channel_size_pos = 0;
    /**
     * When true, each MySurfaceView is built with its full-scale bitmap flag; set in onCreate from
     * the package name.
     */
    public boolean bitmap_scale_full = false;
    /**
     * Holds -1 while no PTZ button is pressed. ACTION_DOWN on a PTZ button stores its code and
     * sends it; ACTION_UP sends PTZ_STOP and resets this to -1.
     */
    public int ptz_KeyParam = -1;

    /**
     * Status polled by the timer every second: deviceConnect sets 1 (connecting) after a
     * successful connect call, onEvent sets 0 once all channels are up, and failure events store
     * their error code here.
     */
    private int mNetworkStatus = 0;
    /**
     * Bit masks compared in onEvent: the first holds the channels the split mask reports for the
     * device, the second those the control reports as connected.
     */
    private long mAllChannelMask = 0;
    private long mConnectedChannelMask = 0;
    /**
     * Audio stream bound to the control; started after a successful connect, paused when the
     * full-screen surface is added or removed, and cleared whenever the selected decoder changes.
     */
    private StreamAudio mStreamAudio = null;

    private Recorder micRecoder;
    private ImageView titleImage;
    private LinearLayout fullScreenLinear;
    private MySurfaceView fullScreenSurface;

    private RelativeLayout ptzParent, zoomParent;
    private LinearLayout pbControlParent;
    private Button ptz_left, ptz_leftup, ptz_leftdown, ptz_up, ptz_down,
            ptz_right, ptz_rightdown, ptz_rightup, ptz_focusin, ptz_focusout,
            ptz_zoomin, ptz_zoomout, ptz_screenShot;
    private Display display;
    /**
     * Split state: mSplitCountMax is the largest tile count per page, mSplitCount the current one,
     * mSplitIndex the page number and mSelectedIndex the selected decoder slot on that page. The
     * first channel position of a page is mSplitCount * mSplitIndex; for example split 4 on page 2
     * starts at position 8.
     */
    private int mSplitCountMax = 4;
    private int mSplitCount = mSplitCountMax;
    private int mSplitIndex = 0;
    private int mSelectedIndex = 0;

    private SlidingDrawer slid;
    private Button slidHandle;
    private TextView deviceLabel_port, timeLabel_port, fpsLabel_port;
    private WindowManager wm;
    private PowerManager mPm;
    private WakeLock mWakeLock;
    private ProgressBar connectProgress;

    /**
     * mDimension is the size of one grid tile and mFullDimension the usable display size;
     * performLayout fills both.
     */
    private Point mDimension = new Point();
    private Point mFullDimension = new Point();

    private LinearLayout surfaceParent4;
    public static int mIndexCal = 0;
    /**
     * Page size requested from fetchEventCalendar, both for the first page and for each later one.
     */
    static public final int EVENTLOG_CNT = 200;

    private LinearLayout channelChangeLayout;
    private Button nextChannel;
    private Button preChannel;

    /**
     * Command codes passed as the second argument of ptzCommand; onTouch picks one per button and
     * sends PTZ_STOP when the button is released.
     */
    public final int PTZ_STOP = 0;
    public final int PTZ_LEFT = 1;
    public final int PTZ_LEFT_UP = 29;
    public final int PTZ_LEFT_DOWN = 30;
    public final int PTZ_UP = 3;
    public final int PTZ_DOWN = 4;
    public final int PTZ_RIGHT = 2;
    public final int PTZ_RIGHT_DOWN = 32;
    public final int PTZ_RIGHT_UP = 31;
    public final int PTZ_FOCUS_IN = 7;
    public final int PTZ_FOCUS_OUT = 8;
    public final int PTZ_ZOOM_IN = 5;
    public final int PTZ_ZOOM_OUT = 6;

    /**
     * Zero-based screen slot numbers. FULL_SCREEN_PARAM is used as the view id of the full-screen
     * surface, so it never collides with the split surface ids, which run from 0 upward.
     */
    public static final int SCREEN_1 = 0;
    public static final int SCREEN_2 = 1;
    public static final int SCREEN_3 = 2;
    public static final int SCREEN_4 = 3;
    public static final int SCREEN_5 = 4;
    public static final int SCREEN_6 = 5;
    public static final int SCREEN_7 = 6;
    public static final int SCREEN_8 = 7;
    public static final int SCREEN_9 = 8;
    public static final int SCREEN_10 = 9;
    public static final int SCREEN_11 = 10;
    public static final int SCREEN_12 = 11;
    public static final int SCREEN_13 = 12;
    public static final int SCREEN_14 = 13;
    public static final int SCREEN_15 = 14;
    public static final int SCREEN_16 = 15;
    public static final int FULL_SCREEN_PARAM = 17;
    public static final int MAX_CHANNEL_SIZE = 16;

    /**
     * Record type values matched against log entry types: RemoteLogThread filters on them and
     * getLogType turns them into labels. The four values are distinct, so an entry matches at most
     * one.
     */
    public static final int RECORD_CONTINUE = 1;
    public static final int RECORD_MOTION = 2;
    public static final int RECORD_SENSOR = 3;
    public static final int RECORD_MANUAL = 5;

    private Button pb_play, pb_ff, pb_rew, pb_rew32, pb_ff32, pb_pause,
            pb_rew8, pb_ff8;
    TextView tv_statusMessage;
    private ListView mRemoteLogListView;
    private RelativeLayout eventlog_list_header_layout;
    private RelativeLayout systemlog_list_header_layout;

    /**
     * Filled by RemoteLogThread on its own thread with the entries that pass the filters, and read
     * by RemoteLogAdapter on the UI thread once showlistHandler has received the completion
     * message.
     */
    private UMSCLogList mUMSCLogList;

    Context context;
    /**
     * Sent to the device as the "oem=" field of the connect description; onCreate picks it from
     * the build-time app name.
     */
    private String mOEM_Code = BuildOEM.OEM_CODE.BASIC;
    /**
     * Ten minutes: 10 * 60 * 1000 = 600,000 ms, the limit the timer uses when the ten-minute check
     * is on.
     */
    private final long TEN_MINUTE_MILLIS = 10 * 60 * 1000;
    private final boolean USE_SLIDE_ANIMATION = false;

    /**
     * Builds the launch intent carrying every setting onCreate needs. The no-argument getIntent()
     * called in onCreate is Activity's own method, not this static factory, because the signatures
     * differ.
     */
    public static Intent getIntent(Context context, String protocol,
            String address, String authentication, int viewMode,
            long playbackTimestamp, long channelMask, boolean tenMinuteCheck,
            boolean oneChannelMode) {
        Intent intent = new Intent(context, LiveView.class);
        intent.putExtra(EXTRAS_PROTOCOL, protocol);
        intent.putExtra(EXTRAS_ADDRESS, address);
        intent.putExtra(EXTRAS_AUTHENTICATION, authentication);
        intent.putExtra(EXTRAS_MODE, viewMode);
        intent.putExtra(EXTRAS_PBTIMESTAMP, playbackTimestamp);
        intent.putExtra(EXTRAS_CHANNELMASK, channelMask);
        intent.putExtra(EXTRAS_TENMINUTE_CHECK, tenMinuteCheck);
        intent.putExtra(EXTRAS_ONECHANNELMODE, oneChannelMode);

        return intent;
    }

    /**
     * Order matters: extras are read first, the control is reopened and connected next, and only
     * after a successful connect are the wake lock, views, timer and listeners set up. Returning
     * early on any failure means none of those are created for an activity that is already
     * finishing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideLiveViewTitleBar();

        context = this;

        // OEM code selection: two app names map to their own codes, and every other build gets the
        // basic code.
        if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.MDVIEWER))
            mOEM_Code = BuildOEM.OEM_CODE.MD;
        else if (BuildOEM.oem_app_name.equals(BuildOEM.OEM_APPNAME.NVRX))
            mOEM_Code = BuildOEM.OEM_CODE.GENIE;
        else
            mOEM_Code = BuildOEM.OEM_CODE.BASIC;

        Intent intent = getIntent();

        // With no intent or no extras there is nothing to connect to, so the activity shows a
        // toast and finishes.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            mProtocol = extras.getString(EXTRAS_PROTOCOL);
            mAddress = extras.getString(EXTRAS_ADDRESS);
            mAuthentication = extras.getString(EXTRAS_AUTHENTICATION);
            mViewMode = extras.getInt(EXTRAS_MODE);
            mPlaybackTimestamp = extras
                    .getLong(EXTRAS_PBTIMESTAMP);
            mChannelMask = extras
                    .getLong(EXTRAS_CHANNELMASK);
            mTenMinuteCheck = extras
                    .getBoolean(EXTRAS_TENMINUTE_CHECK);
            mOneChannelMode = extras.getBoolean(EXTRAS_ONECHANNELMODE);

            Log.i(TAG, "Intent: " + mProtocol + " " + mAddress + " "
                    + mTenMinuteCheck + " " + mOneChannelMode);
            Log.i(TAG, "Intent: mode " + mViewMode + " time "
                    + mPlaybackTimestamp + " mask "
                    + Long.toHexString(mChannelMask));

            extras.clear();

            // The shared control is closed and reopened with an empty argument so that it starts
            // clean, then this activity is registered for events and the channel mask from the
            // intent is applied. Any Throwable here, including native or linkage errors, ends the
            // activity.
            try {
                control = IUMSContext.getInstance().getControl();
                control.close();
                control.open("");
                control.addHandler(this);
                control.setEnabledChannelMask(mChannelMask);

            } catch (Throwable e) {
                Toast.makeText(this, "Internal component error!",
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "Cannot create UMSC control: "
                        + e.getMessage());
                finish();
                return;
            }

            // Audio must be bound to the control before deviceConnect, which calls play() on it
            // when the connect succeeds.
            mStreamAudio = new StreamAudio();
            mStreamAudio.setControl(control);

            deviceConnect();
            // A failed connect finishes the activity, which then gets no onStop to release the
            // wake lock and the timer below.
            if (isFinishing()) {
                return;
            }

        } else {
            Toast.makeText(this, "Intent error!", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        // A package name that contains this substring turns on full-scale bitmaps for every
        // surface created later.
        if (getPackageName().indexOf("vdvr") != -1) {
            Log.i("cs", "OEM_APP : vDVR-Client");
            bitmap_scale_full = true;
        }

        // The full wake lock keeps the screen on while streams play; it is acquired once here and
        // released in onStop.
        mPm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "hard_WakeAlways");
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        mWakeLock.acquire();

        // The default display is kept in a field for getDisplaySize, which performLayout and the
        // surface builders rely on.
        display = wm.getDefaultDisplay();
        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.liveview);

        ptz_left = (Button) findViewById(R.id.ptz_left);
        ptz_leftup = (Button) findViewById(R.id.ptz_leftup);
        ptz_leftdown = (Button) findViewById(R.id.ptz_leftdown);
        ptz_up = (Button) findViewById(R.id.ptz_up);
        ptz_down = (Button) findViewById(R.id.ptz_down);
        ptz_right = (Button) findViewById(R.id.ptz_right);
        ptz_rightdown = (Button) findViewById(R.id.ptz_rightdown);
        ptz_rightup = (Button) findViewById(R.id.ptz_rightup);
        ptz_focusin = (Button) findViewById(R.id.ptz_focusin);
        ptz_focusout = (Button) findViewById(R.id.ptz_focusout);
        ptz_zoomin = (Button) findViewById(R.id.ptz_zoomin);
        ptz_zoomout = (Button) findViewById(R.id.ptz_zoomout);
        ptz_screenShot = (Button) findViewById(R.id.ptz_screenshot);

        titleImage = (ImageView) findViewById(R.id.title_live);
        fullScreenLinear = (LinearLayout) findViewById(R.id.fullscreenlinear);
        slid = (SlidingDrawer) findViewById(R.id.sliding);
        slidHandle = (Button) findViewById(R.id.handle);
        deviceLabel_port = (TextView) findViewById(R.id.deviceLable_port);
        timeLabel_port = (TextView) findViewById(R.id.timeLable_port);
        fpsLabel_port = (TextView) findViewById(R.id.fpsLabel_port);
        connectProgress = (ProgressBar) findViewById(R.id.connectProgress);

        surfaceParent4 = (LinearLayout) findViewById(R.id.surface4);

        pbControlParent = (LinearLayout) findViewById(R.id.pb_control_parent);
        pb_ff = (Button) findViewById(R.id.ff);
        pb_ff8 = (Button) findViewById(R.id.ff8);
        pb_ff32 = (Button) findViewById(R.id.ff32);
        pb_play = (Button) findViewById(R.id.play);
        pb_pause = (Button) findViewById(R.id.pause);
        pb_rew = (Button) findViewById(R.id.rew);
        pb_rew8 = (Button) findViewById(R.id.rew8);
        pb_rew32 = (Button) findViewById(R.id.rew32);

        frameSplit = (FrameLayout) findViewById(R.id.framesplit);
        channelChangeLayout = (LinearLayout) findViewById(R.id.CHANNEL_MOVE_LAYOUT);
        preChannel = (Button) findViewById(R.id.BTN_PRE_CHANNEL);
        nextChannel = (Button) findViewById(R.id.BTN_NEXT_CHANNEL);
        // The channel step buttons stay hidden until a single tap in one-channel view shows them.
        channelChangeLayout.setVisibility(View.GONE);
        nextChannel.setOnClickListener(changeChannelOnClick);
        preChannel.setOnClickListener(changeChannelOnClick);
        zoomParent = (RelativeLayout) findViewById(R.id.ZOOM_PARENT);
        ptzParent = (RelativeLayout) findViewById(R.id.PTZ_PARENT);
        deviceLabel_port.setTextColor(Color.WHITE);
        timeLabel_port.setTextColor(Color.WHITE);
        fpsLabel_port.setTextColor(Color.WHITE);

        btnMic = (ToggleButton) findViewById(R.id.ptz_mic);
        btnMic.setOnClickListener(micClick);
        // The microphone toggle is hidden for P2P connections and in mode 1; in all other cases it
        // stays visible.
        if (mProtocol.equals("P2P")) {
            btnMic.setVisibility(View.GONE);
        }
        else if (mViewMode == 1) {
            btnMic.setVisibility(View.GONE);
        }

        // The recorder is shared by the mic toggle and onStop, which stops an active recording.
        micRecoder = new Recorder();

        int[] surID4 = { R.id.sur4_1, R.id.sur4_2, R.id.sur4_3, R.id.sur4_4 };
        // The maximum heap in MB is only logged here.
        long heapSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        Log.i("heap", "Heap size = " + heapSize + " MB");

        for (int surfaceIndex = 0; surfaceIndex < surID4.length; surfaceIndex++) {
            linear4[surfaceIndex] = (LinearLayout) findViewById(surID4[surfaceIndex]);
        }
        // Any mode other than live view shows the playback controls
        if (mViewMode != 0) {
            // Playback and remote log modes show the title and transport controls and hide PTZ and
            // zoom; play starts out highlighted because playback begins with PB_PLAY.
            titleImage.setBackgroundResource(R.drawable.title_playback);
            pbControlParent.setVisibility(View.VISIBLE);

            ptzParent.setVisibility(View.GONE);
            zoomParent.setVisibility(View.GONE);

            pb_ff.setOnClickListener(pb_OnClick);
            pb_ff8.setOnClickListener(pb_OnClick);
            pb_ff32.setOnClickListener(pb_OnClick);

            pb_play.setOnClickListener(pb_OnClick);
            pb_pause.setOnClickListener(pb_OnClick);
            pb_rew.setOnClickListener(pb_OnClick);
            pb_rew8.setOnClickListener(pb_OnClick);
            pb_rew32.setOnClickListener(pb_OnClick);

            playBackBtnPushImgChange(PB_PLAY);

        }
        // keyParam holds the last playback command and is resent whenever a page or split change
        // restarts the streams, so playback resumes at the same speed or pause state. It starts as
        // PB_PLAY in every mode.
        keyParam = PB_PLAY;
        tv_statusMessage = (TextView) findViewById(R.id.status_message);
        // The log list and both headers start hidden; the timer shows them in mode 2 once the
        // device is connected.
        mRemoteLogListView = (ListView) findViewById(R.id.event_log_list);
        eventlog_list_header_layout = (RelativeLayout) findViewById(R.id.eventlog_list_header_layout);
        systemlog_list_header_layout = (RelativeLayout) findViewById(R.id.systemlog_list_header_layout);
        mRemoteLogListView.setVisibility(View.GONE);
        mRemoteLogListView.setOnItemClickListener(this);
        eventlog_list_header_layout.setVisibility(View.GONE);
        systemlog_list_header_layout.setVisibility(View.GONE);
        mUMSCLogList = new UMSCLogList();


        // Remote log mode
        if (mViewMode == 2) {
            // The video views are hidden here; the log list replaces them until the user opens a
            // log entry.
            titleImage.setVisibility(View.GONE);
            fullScreenLinear.setVisibility(View.GONE);
            slid.setVisibility(View.GONE);
            connectProgress.setVisibility(View.GONE);
            frameSplit.setVisibility(View.GONE);
            channelChangeLayout.setVisibility(View.GONE);
        }


        // Runs for 24 hours (3600 * 24 * 1000 = 86,400,000 ms) with a tick every 1,000 ms, about
        // 86,400 ticks; onFinish does nothing, so after that the status stops updating.
        statusTimer = new CountDownTimer(3600 * 24 * 1000, 1000) {
            // Ensures the "not supported" dialog is shown at most once for this timer.
            boolean isAlert = false;

            public void onTick(long millisUntilFinished)
            {
                int status = mNetworkStatus;
                boolean showProgress = false;

                // The check only starts once onEvent has stored a start time. With a start time T,
                // the first tick after T + 600,000 ms calls finish(); the rest of that tick still
                // runs because finish() does not return from the method.
                if (mTenMinuteCheck && mTenMinuteTimestamp != 0) {
                    long currentTimestamp = System.currentTimeMillis();
                    if ((currentTimestamp - mTenMinuteTimestamp) > TEN_MINUTE_MILLIS) {
                        Log.i(TAG, "Ten minute checker: expired "
                                + currentTimestamp + " start "
                                + mTenMinuteTimestamp);
                        finish();
                    }
                }

                // Maps the status to a message: 1 and the unknown or unstable codes also show the
                // progress bar, timeouts use smaller text, other known error codes show their
                // string, and 0 or any unlisted code shows a blank line.
                switch (status) {
                case 1:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_1));
                    showProgress = true;
                    break;
                case UMSCConstants.ERRNO_UNKNOWN:
                case UMSCConstants.ERRNO_UNSTABLE:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_2));
                    showProgress = true;
                    break;
                case UMSCConstants.ERRNO_TIMEDOUT:
                    setStatusMessage(Color.WHITE, 16,
                            (getResources().getString(R.string.CONNECT_STATUS_MSG_3)));
                    break;
                case UMSCConstants.ERRNO_USERNAME:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_4));
                    break;
                case UMSCConstants.ERRNO_PASSWORD:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_5));
                    break;
                case UMSCConstants.ERRNO_MAX_CLIENT:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_6));
                    break;
                case UMSCConstants.ERRNO_LOCAL_PB:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_7));
                    break;
                case UMSCConstants.ERRNO_REMOTE_PB:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_8));
                    break;
                case UMSCConstants.ERRNO_BLOCKED:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_9));
                    break;
                case UMSCConstants.ERRNO_INV_ADDR:
                    setStatusMessage(Color.WHITE, 20,
                            getResources().getString(R.string.CONNECT_STATUS_MSG_11));
                    break;
                default:
                    setStatusMessage(Color.WHITE, 20, " ");
                }

                connectProgress.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

                // Only while connected (status 0) are the device time and model name refreshed.
                if (status == 0) {
                    String dvrTime = getCaptureFileNameforDvrTime();
                    String dvrModel = control.getDeviceModelName();
                    timeLabel_port.setText(dvrTime);
                    deviceLabel_port.setText(dvrModel);
                }

                // Everything below needs channel 0 to be connected in some way.
                if (status == 0 && control.isConnected(0) != UMSCConstants.CHCONN_NONE)
                {
                    // Starts the log fetch only once: after the thread starts, mRemoteLogThread
                    // stays non-null, so later ticks skip this block. The first request asks for
                    // EVENTLOG_CNT entries from offset 0 at the playback timestamp.
                    if (mViewMode == 2
                            && mRemoteLogThread == null) {
                        showLiveViewTitleBar();
                        if (LogOptionSelected.logType == UMSCConstants.LOGTYPE_EVENT) {
                            eventlog_list_header_layout.setVisibility(View.VISIBLE);
                        } else {
                            systemlog_list_header_layout.setVisibility(View.VISIBLE);
                        }
                        mRemoteLogListView.setVisibility(View.VISIBLE);

                        control.searchStream(0, 0, 16, 0, 0);
                        int ret = control.fetchEventCalendar(1,
                                LogOptionSelected.logType,
                                mPlaybackTimestamp, 0, EVENTLOG_CNT);

                        // A negative return from fetchEventCalendar means the request was refused;
                        // the dialog's OK button finishes the activity.
                        if (ret > -1) {
                            connectProgress.setVisibility(View.VISIBLE);
                            mRemoteLogThread = new RemoteLogThread();
                            mRemoteLogThread.start();
                        } else {
                            if (!isAlert) {
                                new AlertDialog.Builder(LiveView.this)
                                        .setTitle(getResources().getString(R.string.app_name))
                                                .setMessage("Device doesn't support this function.")
                                                .setNeutralButton(
                                                        getResources().getString(R.string.OK),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                finish();
                                                            }
                                                        }).show();
                                isAlert = true;
                            }
                        }
                    }

                    // FPS is the sum of the first mSplitCount decoders' rates; for example split 4
                    // with 15, 15, 10 and 0 shows "FPS : 40". Each surface's drawCount is reset
                    // every tick. A NullPointerException anywhere in this block shows 0 instead.
                    try {
                        int fps = 0;
                        for (int i = 0; i < mSplitCount; i++) {
                            fps += control.getFrameRate(i);
                        }
                        fpsLabel_port.setText("FPS : " + fps);

                        if (myView != null) {
                            for (int i = 0; i < myView.length; i++) {
                                myView[i].drawCount = 0;
                            }
                        }
                        if (fullScreenSurface != null) {
                            fullScreenSurface.drawCount = 0;
                        }
                    } catch (NullPointerException e) {
                        fpsLabel_port.setText("FPS : 0");
                    }
                }
            }

            public void onFinish()
            {

            }
        };

        // The timer is cancelled in onStop, together with the handler messages.
        statusTimer.start();

        // The detector is fed from onTouch, so only views that have this activity as touch
        // listener produce gestures.
        mGestureDetector = new GestureDetector(this, new SimpleGestureListener());

        // PTZ buttons use touch rather than click so that a command is sent on press and a stop on
        // release, moving the camera for as long as the button is held. The screenshot button only
        // needs a click.
        try {
            ptz_left.setOnTouchListener(this);
            ptz_leftup.setOnTouchListener(this);
            ptz_leftdown.setOnTouchListener(this);
            ptz_up.setOnTouchListener(this);
            ptz_down.setOnTouchListener(this);
            ptz_right.setOnTouchListener(this);
            ptz_rightdown.setOnTouchListener(this);
            ptz_rightup.setOnTouchListener(this);
            ptz_focusin.setOnTouchListener(this);
            ptz_focusout.setOnTouchListener(this);
            ptz_zoomin.setOnTouchListener(this);
            ptz_zoomout.setOnTouchListener(this);

            ptz_screenShot.setOnClickListener(this);

        } catch (NullPointerException e) {

        }

        // The full-screen container stays invisible until fullScreenSurfaceAdd shows it.
        fullScreenLinear.setVisibility(View.INVISIBLE);


        Log.i("cs", "=====LiveView.onCreate()");

        // The drawer handle swaps its arrow image to match the open or closed state.
        slid.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            public void onDrawerOpened() {
                slidHandle
                        .setBackgroundResource(R.drawable.ptz_slid_port_down);
            }
        });

        slid.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            public void onDrawerClosed() {

                slidHandle.setBackgroundResource(R.drawable.ptz_slid_port_up);
            }
        });

    }

    /**
     * The argument only decides whether to act; the reset always applies to the full-screen
     * surface field. The same holds for fullScreenChannelDown.
     */
    public void fullScreenChannelUp(MySurfaceView mySurfaceView) {
        if (mySurfaceView != null)
            fullScreenSurface.resetScaleAndTranselate();

    }

    public void fullScreenChannelDown(MySurfaceView mySurfaceView) {
        if (mySurfaceView != null)
            fullScreenSurface.resetScaleAndTranselate();

    }

    /**
     * Returns null after onStop has handed the control off to be closed.
     */
    public UMSCControl getControl() {
        return control;
    }

    /**
     * Starts or stops recording based on the Recorder's static flag, so the button follows the
     * recorder's actual state, not the toggle's checked state.
     */
    OnClickListener micClick = new OnClickListener() {
        @Override
        public synchronized void onClick(View v) {
            Log.i("iums", "mic click");

            if (Recorder.mIsRecording == false) {
                micRecoder.startRecording(LiveView.this);
            } else {
                micRecoder.stopRecording();
            }
        }
    };

    /**
     * Safe to call from any thread: the value is copied into a final local so the Runnable can use
     * it on the UI thread.
     */
    public void setMicButtonState(boolean connected) {

        final boolean value = connected;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnMic.setChecked(value);
            }
        });
    }

    public void setAudioMute(boolean mute) {
        if (mStreamAudio != null) {
            mStreamAudio.setMute(mute);
        }
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Both methods query the display each time and return the raw size, without removing the
     * status bar height that getDisplaySize takes off.
     */
    public int getDisplayWidth() {
        Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        return dis.getWidth();
    }

    public int getDisplayHeight() {
        Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        return dis.getHeight();
    }

    /**
     * Playback command codes sent as the last argument of controlStreams. PB_PAUSE is also used to
     * halt the current page before every split or page change.
     */
    public final int PB_STOP = 0;
    public final int PB_PLAY = 1;
    public final int PB_REW = 2;
    public final int PB_FF = 3;
    public final int PB_REW_8 = 10;
    public final int PB_FF_8 = 13;
    public final int PB_FF_32 = 18;
    public final int PB_PAUSE = 16;
    public final int PB_REW_32 = 17;
    /**
     * Maps the pressed button to a command, sends it for the current page and updates the
     * highlight. An id not listed keeps the previous keyParam, which is then sent again.
     */
    OnClickListener pb_OnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.rew:
                keyParam = PB_REW;
                break;
            case R.id.rew8:
                keyParam = PB_REW_8;
                break;
            case R.id.rew32:
                keyParam = PB_REW_32;
                break;
            case R.id.play:
                keyParam = PB_PLAY;
                break;
            case R.id.pause:
                keyParam = PB_PAUSE;
                break;
            case R.id.ff:
                keyParam = PB_FF;
                break;
            case R.id.ff8:
                keyParam = PB_FF_8;
                break;
            case R.id.ff32:
                keyParam = PB_FF_32;
                break;
            }
            control.controlStreams(mSplitCount, mSplitIndex, 0, 0,
                    keyParam);
            playBackBtnPushImgChange(keyParam);

        }
    };

    /**
     * Sets all eight buttons to their normal images, then highlights the one matching the code;
     * PB_STOP or any other code leaves none highlighted. The parameter hides the field of the same
     * name.
     */
    public void playBackBtnPushImgChange(int keyParam) {
        pb_play.setBackgroundResource(R.drawable.pb_play);
        pb_pause.setBackgroundResource(R.drawable.pb_pause);
        pb_ff.setBackgroundResource(R.drawable.pb_ff);
        pb_ff8.setBackgroundResource(R.drawable.pb_ff8x);
        pb_ff32.setBackgroundResource(R.drawable.pb_ff32x);
        pb_rew.setBackgroundResource(R.drawable.pb_rew);
        pb_rew8.setBackgroundResource(R.drawable.pb_r8x);
        pb_rew32.setBackgroundResource(R.drawable.pb_r32x);

        switch (keyParam) {
        case PB_REW:
            pb_rew.setBackgroundResource(R.drawable.pb_rew_over);
            break;
        case PB_REW_8:
            pb_rew8.setBackgroundResource(R.drawable.pb_r8x_over);
            break;
        case PB_REW_32:
            pb_rew32.setBackgroundResource(R.drawable.pb_r32x_over);
            break;
        case PB_PLAY:
            pb_play.setBackgroundResource(R.drawable.pb_play_over);
            break;
        case PB_PAUSE:
            pb_pause.setBackgroundResource(R.drawable.pb_pause_over);
            break;
        case PB_FF:
            pb_ff.setBackgroundResource(R.drawable.pb_ff_over);
            break;
        case PB_FF_8:
            pb_ff8.setBackgroundResource(R.drawable.pb_ff8x_over);
            break;
        case PB_FF_32:
            pb_ff32.setBackgroundResource(R.drawable.pb_ff32x_over);
            break;
        }
    }

    /**
     * The size is passed to setTextSize(int), which uses scaled pixels. The timer calls this every
     * second, so a message lasts until the status changes.
     */
    public void setStatusMessage(int color, int size, String message) {

        tv_statusMessage.setTextColor(color);
        tv_statusMessage.setTextSize(size);
        tv_statusMessage.setText(message);
        tv_statusMessage.invalidate();
    }

    /**
     * Uses getSize from API 13 on and the older width and height calls below that, then takes
     * BATTERY_BAR_SIZE off the height; for example 1280x720 with a 50-pixel bar gives 1280x670.
     */
    @SuppressWarnings("deprecation")
    void getDisplaySize(Point p) {
        if (UMSCUtils.APILevel() >= 13) {
            display.getSize(p);
        }
        else {
            p.x = display.getWidth();
            p.y = display.getHeight();
        }
        p.y -= BATTERY_BAR_SIZE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        performLayout();
    }

    /**
     * Columns are floor(sqrt(split)) and rows are split / columns, both at least 1. Split 4 gives
     * 2x2 and split 1 gives 1x1. Split 2 gives 1 column by 2 rows, which is swapped to 2 by 1 on a
     * landscape display. Each tile gets the full size divided by columns and rows; for example
     * 1280x670 with split 4 gives 640x335.
     */
    public void performLayout() {
        int column = (int) Math.sqrt(mSplitCount);
        int row = mSplitCount / column;
        getDisplaySize(mFullDimension);
        if (column < 1) {
            column = 1;
        }
        if (row < 1) {
            row = 1;
        }

        // Lay the grid out along the longer side of the display
        {
            // tmp is 1 when the grid is wider than tall and displayDimension is 1 when the display
            // is; a mismatch swaps columns and rows.
            int tmp = column > row ? 1 : 0;
            int displayDimension = mFullDimension.x > mFullDimension.y ? 1 : 0;

            if (tmp != displayDimension) {
                tmp = column;
                column = row;
                row = tmp;
            }
        }
        mDimension.x = mFullDimension.x / column;
        mDimension.y = mFullDimension.y / row;

        surfaceParent4.setVisibility(View.VISIBLE);

        Log.i(TAG, "performLayout " + mSplitCount);

        // Only the first mSplitCount slots are updated; empty slots are skipped. View ids and
        // screen indexes equal the slot number, which onTouch uses to select a surface.
        for (int screenIndex = 0; screenIndex < mSplitCount; screenIndex++) {
            if (myView[screenIndex] == null) {
                continue;
            } else {
                myView[screenIndex].setSurfaceSize(mDimension);
                myView[screenIndex].setScreenIndex(screenIndex);
                myView[screenIndex].setId(screenIndex);
            }
        }

        // The full-screen surface always gets the whole usable area and loses any zoom or pan.
        if (fullScreenSurface != null) {
            fullScreenSurface.setSurfaceSize(mFullDimension);
            fullScreenSurface.resetScaleAndTranselate();
        }
    }

    /**
     * Teardown order: stop the log thread, cancel the timer and pending handler messages so
     * nothing else touches the control, disconnect, then hand the control to a background close.
     * After that the wake lock is released, the split state reset and the activity finished, so it
     * is never reused after stopping.
     */
    protected void onStop() {

        super.onStop();

        // stopGetLogThread joins the thread, so this waits until any getEventLog call in progress
        // has returned.
        if (mRemoteLogThread != null) {
            if (mRemoteLogThread.isWork)
                mRemoteLogThread.stopGetLogThread();
        }

        statusTimer.cancel();
        mHandler.removeMessages(0);
        setLayoutHandler.removeMessages(0);

        deviceDisConnect();

        // The field is cleared first and the close runs on an AsyncTask so the UI thread does not
        // wait for it; the time the close took is logged.
        if (control != null) {
            final UMSCControl controlToClose = control;
            control = null;

            AsyncTask<Void, Void, Void> closeTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    long start = System.currentTimeMillis();
                    Log.i(TAG, "Closing control ...");
                    controlToClose.close();
                    long end = System.currentTimeMillis();
                    Log.i(TAG, "Control closed (" + (end - start)
                            + " ms elapsed).");
                    return null;
                }
            };

            closeTask.execute();
        }

        // Released only if held, because releasing a wake lock that is not held throws.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        Log.i("cs", "=====LiveView.onStop()");

        // The split state goes back to its defaults so nothing stale carries into later code.
        mFullScreenMode = false;
        mSplitCount = mSplitCountMax;
        mSplitIndex = 0;

        qualityInitHandler.removeMessages(0);
        mNetworkStatus = 0;
        mConnectedChannelMask = 0;
        mAllChannelMask = 0;

        if (micRecoder != null) {
            if (Recorder.mIsRecording) {
                micRecoder.stopRecording();
            }
        }

        finish();
    }

    /**
     * Page count is ceil(enabled channels / split); for example a mask with 9 bits set and split 4
     * gives 9 / 4 = 2 with a remainder, so 3 pages. It returns 0 when the mask is empty or the
     * split count is not positive.
     */
    private int getSplitIndexMax() {
        long splitMask = control.getSplitMask(control.getChannelCount(), 0);
        int channelCount = Long.bitCount(splitMask);
        int indexMax = 0;

        if (splitMask != 0 && mSplitCount > 0) {
            indexMax = channelCount / mSplitCount;
            if ((channelCount % mSplitCount) != 0) {
                indexMax++;
            }
        }
        return indexMax;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Maps the decoder slot to its channel, then calls liveStream for every channel with the flag
     * value 1 << 16 (65,536), passing true only for the selected channel; for example if slot 2
     * shows channel 6, only channel 6 gets true. The audio buffer is cleared so no sound from the
     * old channel remains.
     */
    public void setSelectedIndex(int index) {
        int ch_idx = control.getChannelOfDecoder(index);

        mSelectedIndex = index;

        for (int i = 0; i < control.getChannelCount(); i++) {
            control.liveStream(i, (1 << 16), i == ch_idx);
        }

        mStreamAudio.clear();
    }

    /**
     * Returns -1 when no channel is enabled, 0 when the target is already the current page, and
     * otherwise the result of the pause or resume call.
     */
    public int changeSplitIndex(int index) {
        int ret;
        int indexMax;
        int nextIndex;

        indexMax = getSplitIndexMax();

        if (indexMax <= 0) {
            Log.e(TAG, "Change split index: No channel is enabled.");
            ret = -1;
        }
        else {
            // Wrap around in both directions
            nextIndex = ((index % indexMax) + indexMax) % indexMax;
            Log.d(TAG, "Change split index: " + index + " indexMax: "
                    + indexMax);
            Log.d(TAG, "Change split index: split " + mSplitCount + " ("
                    + mSplitIndex + " -> " + nextIndex + ").");
            if (mSplitIndex == nextIndex) {
                ret = 0;
            }
            else {
                // The current page's streams are paused before the split changes. The page switch
                // happens only if that call returns 0.
                ret = control.controlStreams(mSplitCount, mSplitIndex, 0, 0, PB_PAUSE);
                if (ret == 0) {
                    mSplitIndex = nextIndex;
                    control.setSplit(mSplitCount, mSplitIndex, 0);
                    ret = control.controlStreams(mSplitCount, mSplitIndex, 0, 0, keyParam);
                    setSelectedIndex(0);
                }
            }
        }

        return ret;
    }

    /**
     * Keeps the selected channel on screen across a split change: its position is first channel of
     * the page plus selected slot, and the new page is that position divided by the new count. For
     * example split 4, page 1, slot 2 is position 6; with count 1 the new page is 6, and going
     * back to 4 from split 1, page 6 gives page 1. A count below 1 returns -1.
     */
    public int changeSplitCount(int count) {
        int ret;

        if (count < 1) {
            ret = -1;
        }
        else {
            int firstChannel = mSplitCount * mSplitIndex;
            int decoderIdx = getSelectedIndex();
            // The channel is read before the split changes, because the decoder-to-channel mapping
            // changes with it.
            int selectedChannel = control.getChannelOfDecoder(decoderIdx);


            // A slot outside the current split falls back to slot 0.
            if (decoderIdx < 0 || decoderIdx >= mSplitCount) {
                decoderIdx = 0;
            }

            int newSelectedChannel = firstChannel + decoderIdx;
            int nextIndex = (newSelectedChannel) / count;
            Log.d(TAG, "Change split index: split " + mSplitCount + " ("
                    + mSplitIndex + ") -> " + count + " (" + nextIndex
                    + ").");
            ret = control.controlStreams(mSplitCount, mSplitIndex, 0, 0, PB_PAUSE);
            if (ret == 0) {
                mSplitCount = count;
                mSplitIndex = nextIndex;
                control.setSplit(mSplitCount, mSplitIndex, 0);
                ret = control.controlStreams(mSplitCount, mSplitIndex, 0, 0, keyParam);
                // After the switch, the slot now showing the previously selected channel is
                // selected again; if none shows it, slot 0 is selected.
                int selectedIndex = 0;
                for (int i = 0; i < mSplitCount; i++) {
                    if (control.getChannelOfDecoder(i) == selectedChannel) {
                        selectedIndex = i;
                        break;
                    }
                }
                setSelectedIndex(selectedIndex);
            }
        }

        return ret;
    }

    /**
     * Hides the grid and the four split surfaces, then shows one surface over the whole usable
     * area. The surface is created once and reused on later calls, with view id FULL_SCREEN_PARAM
     * and one-channel mode. Returns true, which callers store in mFullScreenMode.
     */
    public Boolean fullScreenSurfaceAdd() {
        Log.w("iums", "fullscreen add start");
        mStreamAudio.trackPause();

        Log.i("16ch", "fullScreenADD");

        frameSplit.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 4; i++)
            myView[i].setVisibility(View.GONE);

        // Emptying the container first keeps the reused surface from being added twice.
        if (fullScreenLinear.getChildCount() > 0)
            fullScreenLinear.removeAllViews();

        Point displaySize = new Point();
        getDisplaySize(displaySize);

        if (fullScreenSurface == null) {
            fullScreenSurface = new MySurfaceView(this, control, displaySize,
                    0, bitmap_scale_full);
            fullScreenSurface.setOnTouchListener(this);
            fullScreenSurface.setOnClickListener(this);
        }

        fullScreenSurface.setScreenIndex(0);
        fullScreenLinear.setVisibility(View.VISIBLE);
        fullScreenSurface.setId(FULL_SCREEN_PARAM);
        fullScreenSurface.setScreenIndex(0);
        fullScreenSurface.setOneChannel(true);
        fullScreenLinear.addView(fullScreenSurface);

        fullScreenSurface.syncData();

        Log.w("iums", "fullscreen add stop");

        return true;
    }

    /**
     * Reverses fullScreenSurfaceAdd: resets zoom, pauses the audio track, empties the full-screen
     * container and shows the four split surfaces and the grid again. Returns false for callers to
     * store in mFullScreenMode.
     */
    public boolean fullScreenSurfaceRemove() {


        if (fullScreenSurface != null) {
            fullScreenSurface.resetScaleAndTranselate();
        }

        mStreamAudio.trackPause();

        fullScreenLinear.setVisibility(View.INVISIBLE);


        if (fullScreenLinear.getChildCount() > 0)
            fullScreenLinear.removeAllViews();

        for (int i = 0; i < 4; i++)
            myView[i].setVisibility(View.VISIBLE);

        frameSplit.setVisibility(View.VISIBLE);

        System.gc();

        return false;
    }

    /**
     * ACTION_DOWN on a PTZ button sends its command to the channel of the selected slot;
     * ACTION_DOWN on a surface selects that surface's slot. ACTION_UP on a PTZ button sends
     * PTZ_STOP. Every event also goes to the gesture detector, whose result becomes the return
     * value.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            MySurfaceView surface = null;

            if (id == R.id.ptz_left)
                ptz_KeyParam = PTZ_LEFT;

            else if (id == R.id.ptz_leftup)
                ptz_KeyParam = PTZ_LEFT_UP;

            else if (id == R.id.ptz_leftdown)
                ptz_KeyParam = PTZ_LEFT_DOWN;

            else if (id == R.id.ptz_up)
                ptz_KeyParam = PTZ_UP;

            else if (id == R.id.ptz_down)
                ptz_KeyParam = PTZ_DOWN;

            else if (id == R.id.ptz_right)
                ptz_KeyParam = PTZ_RIGHT;

            else if (id == R.id.ptz_rightdown)
                ptz_KeyParam = PTZ_RIGHT_DOWN;

            else if (id == R.id.ptz_rightup)
                ptz_KeyParam = PTZ_RIGHT_UP;

            else if (id == R.id.ptz_focusin)
                ptz_KeyParam = PTZ_FOCUS_IN;

            else if (id == R.id.ptz_focusout)
                ptz_KeyParam = PTZ_FOCUS_OUT;

            else if (id == R.id.ptz_zoomin)
                ptz_KeyParam = PTZ_ZOOM_IN;

            else if (id == R.id.ptz_zoomout)
                ptz_KeyParam = PTZ_ZOOM_OUT;

            else if (v instanceof MySurfaceView) {
                surface = (MySurfaceView) v;
            }

            // Sent only when a key is set; for a touch on a surface the key is normally still -1,
            // so no command goes out.
            if (ptz_KeyParam != -1) {
                int ch_idx = control.getChannelOfDecoder(getSelectedIndex());
                control.ptzCommand(ch_idx, ptz_KeyParam, 0);
            }

            if (surface != null) {
                setSelectedIndex(surface.getScreenIndex());
            }

            Log.i("cs", "=====touch down");
        }

        // The stop is sent only if a start was recorded, so an up without a matching down sends
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (id == R.id.ptz_left || id == R.id.ptz_leftup
                    || id == R.id.ptz_leftdown || id == R.id.ptz_up
                    || id == R.id.ptz_down || id == R.id.ptz_right
                    || id == R.id.ptz_rightdown || id == R.id.ptz_rightup
                    || id == R.id.ptz_focusin || id == R.id.ptz_focusout
                    || id == R.id.ptz_zoomin || id == R.id.ptz_zoomout) {
                // Releasing a PTZ button stops the camera movement
                if (ptz_KeyParam != -1) {
                    int ch_idx = control
                            .getChannelOfDecoder(getSelectedIndex());
                    control.ptzCommand(ch_idx, PTZ_STOP, 0);
                    ptz_KeyParam = -1;
                }
            } else if (v instanceof MySurfaceView) {

                MySurfaceView surface = (MySurfaceView) v;
                Log.i(TAG, "===== surface " + surface.getScreenIndex()
                        + " touch up.");
            }

            Log.i("cs", "=====touch up");
        }

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Returns -1 when external storage is shared (mounted elsewhere, so not writable here), -2
     * when there is no valid surface to capture, and 1 after capturing the selected split surface
     * or, in full-screen mode, the full-screen one.
     */
    public int screenShot() {
        int result = -2;

        String sStatus = Environment.getExternalStorageState();
        Log.i("cs", "screen Shot status : " + sStatus);

        if (sStatus.equals(Environment.MEDIA_SHARED))
        {
            result = -1;
        }
        else {
            if (!mFullScreenMode) {
                int selected = getSelectedIndex();

                if ((selected < 0) || (selected >= myView.length)
                        || (myView[selected] == null)) {
                    return result;
                }

                myView[selected].capture();
            }
            else {
                if (fullScreenSurface == null) {
                    return result;
                }
                fullScreenSurface.capture();
            }
            result = 1;
        }
        return result;
    }

    /**
     * Only the screenshot button acts here; clicks on surfaces pass through, and only the -1
     * result gets a toast.
     */
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ptz_screenshot) {
            if (screenShot() == -1) {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.SDCARD_UNMOUNT),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads the current time of the channel shown in slot 0 as milliseconds and formats it in GMT.
     * A year of 1970 or earlier, or 2038 or later, returns an empty string; otherwise substring(5)
     * drops the "yyyy/" prefix and leaves "MM/dd HH:mm:ss".
     */
    private String getCaptureFileNameforDvrTime() {
        long t = control.getCurrentTime(control.getChannelOfDecoder(0));
        String rDate;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(timeZone);

        Date date = new Date(t);
        rDate = sdf.format(date);

        if (Integer.parseInt(rDate.substring(0, 4)) <= 1970
                || Integer.parseInt(rDate.substring(0, 4)) >= 2038)
            rDate = "";
        else
            rDate = rDate.substring(5);

        return rDate;
    }

    /**
     * Builds the connect description. View modes 1 and 2 connect with mode 0 and droplevel 0, and
     * any other mode with mode 1 and droplevel 1; onEvent applies the playback timestamp only when
     * the control reports mode 0. On failure the activity finishes; on success audio starts and
     * the status becomes 1 (connecting).
     */
    public void deviceConnect() {
        String moreDescription = "";

        if (control == null) {
            return;
        }

        int droplevel = 0;

        int mode;

        switch (mViewMode) {
        case 1:
        case 2:
            mode = 0;
            break;
        default:
            mode = 1;
            droplevel = 1;
            break;
        }

        // The address is split at the first colon into two parts. For P2P, an "@" in the first
        // part separates a cluster name, so "id@name:port" becomes the address "id:port" with
        // cluster "name"; without "@" the cluster stays "basic".
        String[] pair = mAddress.split(":", 2);
        String cluster = "basic";

        if (pair.length == 2 && mProtocol.equals("P2P")) {
            String[] clusterPair = pair[0].split("@", 2);

            if (clusterPair.length == 2) {
                pair[0] = clusterPair[0];
                cluster = clusterPair[1];
            }

            mAddress = pair[0] + ":" + pair[1];

            // The bundled configuration asset is copied into the cache directory on every P2P
            // connect. If the copy fails only a warning is logged, and the description still
            // points at the file path.
            File configFile = new File(getCacheDir(), "p2p.conf");

            try {
                InputStream is = getAssets().open("p2p.conf");
                OutputStream os = new FileOutputStream(configFile);
                byte[] buffer = new byte[1024];
                int readCount;

                // read returns -1 at end of stream, and the loop also stops on a 0-byte read
                // because it needs a positive count.
                while ((readCount = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readCount);
                }

                is.close();
                os.close();
            }
            catch (IOException ex) {
                Log.w(TAG, "No P2P configuration!");
            }

            moreDescription = "loglevel=1;" + "cluster="
                    + cluster + ";" + "config=" + configFile.getPath() + ";";
        }

        String description = "debug=dec;" + "autologin=true;"
                + "reconnect=true;" + "droplevel=" + droplevel
                + ";" + "protocol=" + mProtocol + ";" + "mode=" + mode + ";" +
                "oem=" + mOEM_Code + ";" + "address=" + mAddress + ";"
                + "auth=" + mAuthentication + ";" + moreDescription;

        int ret = control.connect(description);

        // The logged description leaves out the credentials
        Log.i(TAG, "DESCRIPTION: " + "autologin=true;" + "reconnect=true;"
                + "droplevel=" + droplevel + ";" + "protocol=" + mProtocol + ";"
                + "mode=" + mode + ";" +
                "oem=" + mOEM_Code + ";" + "address=" + mAddress + ";"
                + "auth=***;" + moreDescription);
        if (ret != 0) {
            finish();
        }
        else {
            mStreamAudio.play();
            mNetworkStatus = 1;
        }
    }

    /**
     * Audio is stopped before the disconnect so it does not read from a closing stream.
     */
    public void deviceDisConnect() {

        mStreamAudio.stop();
        control.disconnect();
    }

    /**
     * The remote setup item (id 1) is offered only for non-P2P connections.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mProtocol.equals("P2P"))
            menu.add(0, 1, 0, getResources().getString(R.string.REMOTE_SETUP));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String URL;
        switch (item.getItemId()) {
        case 1:
            int web_port = control.getWebPort();
            int device_type = control.getDeviceType();

            Log.i("remote_set", "web_port : " + web_port);
            Log.i("remote_set", "Device_type : " + device_type);

            // Both the web port and the device type must be nonzero; a null web address gives the
            // "ERR" marker and no activity is started.
            if (web_port != 0 && device_type != 0) {
                URL = getWebSetupURL(device_type, web_port);
                if (!"ERR".equals(URL)) {
                    Log.i("remote_set", "REMOTE_URL :" + URL);
                    Intent intent = new Intent(this, RemoteSetup.class);
                    intent.putExtra(RemoteSetup.INTENT_KEY_URL, URL);
                    startActivity(intent);
                }
            }

            break;
        default:
            break;
        }
        return true;
    }

    private String getWebSetupURL(int deviceType, int port) {
        int devtype = 0;
        String result;

        if (deviceType < 200) {
            devtype = 1;
        }
        else if (deviceType >= 200) {
            devtype = 2;
        }

        if (deviceType == 100) {
            devtype = 3;
        }

        StringBuffer URL = new StringBuffer();
        URL.append("http://");
        String ip = control.getWebAddress();

        if (ip == null) {
            result = "ERR";
        }
        else {
            switch (devtype) {
            case 0:
                URL.append(ip + "/index.html?setup");
                break;
            case 1:
            case 2:
            case 3:
                URL.append(ip + ":" + port + "/cgi-bin/websetup.cgi");
                break;
            default:
                URL.append(ip + ":" + port + "/index.html?client");
                break;
            }

            result = URL.toString();
        }

        return result;
    }

    /**
     * Converts seconds to milliseconds after widening to long, because the product can exceed the
     * int range: 2,000,000,000 * 1000 would overflow an int. The time is formatted in GMT, and a
     * year of 1970 or earlier, or 2038 or later, gives an empty string.
     */
    public String getLogTime(int _time) {
        long time = (long) _time * 1000;
        String rDate;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(timeZone);

        Date date = new Date(time);
        rDate = sdf.format(date);

        if (Integer.parseInt(rDate.substring(0, 4)) <= 1970
                || Integer.parseInt(rDate.substring(0, 4)) >= 2038) {
            Log.i(TAG,
                    "getLogTime() Error Year : " + rDate.substring(0, 4));
            rDate = "";
        }

        return rDate;
    }

    /**
     * Polls every 100 ms. Each successful getEventLog call fills logList with the page requested
     * last; matching entries are copied into mUMSCLogList and their count added to read_count.
     * When everything has been read, it posts message 0 to showlistHandler and stops; otherwise it
     * requests the next page starting at read_count. A negative getEventLog result just leads to
     * another poll.
     */
    class RemoteLogThread extends Thread {
        /**
         * Volatile because onStop changes it on the UI thread while run() reads it on this thread.
         */
        private volatile boolean isWork = true;
        String logStrings[];

        /**
         * onStop calls this only while isWork is true, so flipping it sets it to false; the join
         * then waits for run() to return, and only after that is the field cleared.
         */
        public void stopGetLogThread() {
            isWork = !isWork;
            try {
                mRemoteLogThread.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRemoteLogThread = null;
        }

        public void run() {

            int read_count = 0;
            UMSCLogList logList = new UMSCLogList();
            while (isWork) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The list is cleared so each poll sees only the page just returned.
                logList.clear();

                if (control.getEventLog(logList) >= 0) {
                    for (int i = 0; i < logList.size(); i++) {
                        UMSCLogList.Item item = logList.get(i);
                        if (item != null) {
                            int _type = item.type;

                            // Event logs keep an entry only when its category is within the
                            // channel option array, that channel is checked, and the checkbox for
                            // its record type is set. System logs keep every entry.
                            if (LogOptionSelected.logType == UMSCConstants.LOGTYPE_EVENT) {
                                int ch = item.category;
                                if (ch < LogOptionSelected.logCh.length && LogOptionSelected.logCh[ch]) {
                                    if (LogOptionSelected.chkContinue
                                            && _type == RECORD_CONTINUE) {
                                        mUMSCLogList.add(item);
                                    }
                                    if (LogOptionSelected.chkMotion
                                            && _type == RECORD_MOTION) {
                                        mUMSCLogList.add(item);
                                    }
                                    if (LogOptionSelected.chkSensor
                                            && _type == RECORD_SENSOR) {
                                        mUMSCLogList.add(item);
                                    }
                                    if (LogOptionSelected.chkManual
                                            && _type == RECORD_MANUAL) {
                                        mUMSCLogList.add(item);
                                    }
                                }
                            }
                            else if (LogOptionSelected.logType == UMSCConstants.LOGTYPE_SYSTEM) {
                                mUMSCLogList.add(item);
                            }
                        }
                    }

                    // With a total of 450 and pages of 200, read_count goes 200, 400, 450; the
                    // fetch ends once it reaches the total and the control reports offset 0.
                    read_count += logList.getCount();

                    if ((read_count >= logList.getTotal())
                            && (logList.getOffset() == 0)) {
                        showlistHandler
                                .sendMessage(showlistHandler.obtainMessage(0));
                        // The thread ends by itself; joining itself would never return. It stays
                        // in mRemoteLogThread, so the timer does not fetch the log again.
                        isWork = false;
                    }
                    else {

                        control.fetchEventCalendar(1, LogOptionSelected.logType,
                                mPlaybackTimestamp, read_count, EVENTLOG_CNT);
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate and cancelled in onStop; defined as a field so onStop can reach it.
     */
    private CountDownTimer statusTimer;

    /**
     * Hides the title image; onResume posts this with a 7,000 ms delay and onStop removes it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            titleImage.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on the UI thread after onResume and rebuilds the surfaces from scratch, so mSplitCount
     * at that moment decides how many are created.
     */
    Handler setLayoutHandler = new Handler() {
        public void handleMessage(Message message) {
            Log.i(TAG, "Layout handler: " + mSplitCount);

            MySurfaceView[] oldMyView = myView;

            Point displaySize = new Point();
            getDisplaySize(displaySize);
            seletedLayout = linear4;

            // Old surfaces are hidden, taken out of their layouts and their slots cleared before a
            // new array sized to the split count replaces them.
            if (oldMyView != null) {
                for (int i = 0; i < oldMyView.length; i++) {
                    oldMyView[i].setVisibility(View.GONE);
                    ((ViewGroup) oldMyView[i].getParent()).removeView(oldMyView[i]);
                    oldMyView[i] = null;
                }
            }

            myView = new MySurfaceView[mSplitCount];
            surfaceParent4.setVisibility(View.VISIBLE);

            for (int i = 0; i < mSplitCount; i++) {
                Log.i(TAG, "MyView " + i + " = "
                        + Integer.toHexString(System.identityHashCode(myView[i])));
                // Each surface gets the control, the usable display size and its slot number,
                // which is also its id and screen index.
                myView[i] = new MySurfaceView(context, control, displaySize,
                        i, bitmap_scale_full);
                myView[i].setScreenIndex(i);
                myView[i].setId(i);
            }

            if (seletedLayout != null) {
                for (int i = 0; i < seletedLayout.length; i++) {
                    // Containers are filled in order, each getting the surface at the rotating
                    // slot, and performLayout then sizes them.
                    seletedLayout[i].addView(myView[support_channel_size_pos]);
                    support_channel_size_pos++;
                    if (4 <= support_channel_size_pos) {
                        support_channel_size_pos = 0;
                    }
                }

                for (int i = 0; i < mSplitCount; i++) {
                    myView[i].setOnClickListener(LiveView.this);
                    myView[i].setOnTouchListener(LiveView.this);
                }

                performLayout();
            }
        }
    };

    /**
     * Steps one page back or forward; changeSplitIndex wraps past either end. The full-screen
     * surface is then resynced to slot 0, because the buttons are shown only in one-channel view.
     */
    OnClickListener changeChannelOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int selectedIndex;
            switch (v.getId()) {
            case R.id.BTN_PRE_CHANNEL:
                selectedIndex = mSplitIndex - 1;
                break;
            case R.id.BTN_NEXT_CHANNEL:
                selectedIndex = mSplitIndex + 1;
                break;
            default:
                return;
            }
            changeSplitIndex(selectedIndex);
            fullScreenSurface.setScreenIndex(0);
            fullScreenSurface.syncData();
        }
    };


    /**
     * Read from MenuList when the activity object is constructed and subtracted from the display
     * height in getDisplaySize.
     */
    private int BATTERY_BAR_SIZE = MenuList.mStatusBarHeight;
    /**
     * The last playback command; see where it is first set in onCreate.
     */
    private int keyParam = 0;
    /**
     * Null until the first connected tick in mode 2 starts the log thread.
     */
    private RemoteLogThread mRemoteLogThread = null;
    /**
     * Chooses which surface screenShot captures; set from the return values of
     * fullScreenSurfaceAdd and fullScreenSurfaceRemove.
     */
    private boolean mFullScreenMode = false;
    private String mProtocol = null;
    private String mAddress = null;
    private String mAuthentication = null;
    /**
     * 0 is live view, 2 is remote log, and any other value is treated as playback.
     */
    private int mViewMode = 0;
    private long mPlaybackTimestamp = 0;
    private long mChannelMask = 0;
    /**
     * Zero until all channels are established; the timer skips the ten-minute check while it is
     * zero.
     */
    private long mTenMinuteTimestamp = 0;
    private boolean mTenMinuteCheck = false;
    private boolean mOneChannelMode = false;

    private FrameLayout frameSplit;

    /**
     * Caps the split count at four, the number of containers that setLayoutHandler fills.
     */
    private final int SPLIT_MAX = 4;

    public class LogData {
        int total_count;
        int read_count;
        int count;
        int offset;
    }

    /**
     * Back in remote log mode finishes when the list is showing. While a clip from the list is
     * playing, a connected device gets the full-screen surface removed, the stream search redone
     * and the list restored; if not connected, the activity finishes. In other modes back shows
     * the closing message and finishes. Returns false for every key.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mViewMode == 2) {
                if (mRemoteLogListView.isShown()) {
                    finish();
                }
                else {
                    if (control.isConnected(0) != UMSCConstants.CHCONN_NONE) {
                        fullScreenSurfaceRemove();
                        control.searchStream(0, 0, 16, 0, 0);
                    } else
                    {
                        finish();
                    }

                    mRemoteLogListView.setVisibility(View.VISIBLE);
                    eventlog_list_header_layout.setVisibility(View.VISIBLE);
                    showLiveViewTitleBar();

                    frameSplit.setVisibility(View.GONE);
                    slid.setVisibility(View.GONE);
                    fullScreenLinear.setVisibility(View.GONE);
                    channelChangeLayout.setVisibility(View.GONE);
                }
            } else
            {
                setStatusMessage(Color.WHITE, 20,
                        getResources().getString(R.string.CONNECT_STATUS_CLOSING));
                connectProgress.setVisibility(View.VISIBLE);
                finish();
            }
        }
        return false;
    }

    /**
     * Hides the parent of the window title view if one exists, ignores any exception, and clears
     * the force-not-fullscreen flag that showLiveViewTitleBar sets.
     */
    public void hideLiveViewTitleBar() {
        try {
            View title = findViewById(android.R.id.title);
            if (title != null) {
                View parent = (View) title.getParent();
                if (parent != null) {
                    parent.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Shows the title bar with the text "Remote Log" and leaves fullscreen so the log list has a
     * title; hideLiveViewTitleBar reverses it when a log entry is opened.
     */
    public void showLiveViewTitleBar() {
        try {
            View title = findViewById(android.R.id.title);
            if (title != null) {
                View parent = (View) title.getParent();
                if (parent != null) {
                    parent.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
        this.getWindow().setTitle("Remote Log");
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Ignores events once the activity is finishing. ESTABLISHED on the master channel sizes the
     * grid, and every ESTABLISHED event rechecks whether all channels are up. DISCONNECTED may
     * mark the link unstable, and connect or login failures store their code for the timer to
     * display.
     */
    @Override
    public void onEvent(UMSCEvent e) {
        if (isFinishing()) {
            return;
        }

        switch (e.what) {
        case UMSCConstants.EVENT_ESTABLISHED:
            if (e.channel < control.getChannelCount()) {

                if (e.channel == control.getMasterChannel()) {
                    mChannelCount = control.getChannelCount();
                    mAllChannelMask = control.getSplitMask(mChannelCount, 0);
                    mConnectedChannelMask = 0;

                    // A device with more than one channel gets a four-tile split unless in
                    // low-memory mode; for example an 8-channel device gets 4 and a one-channel
                    // device gets 1.
                    int max_split = (!mLowMemoryMode && mChannelCount > 1) ? 4
                            : 1;

                    if (max_split > SPLIT_MAX) {
                        max_split = SPLIT_MAX;
                    }

                    mSplitCount = max_split;
                    mSplitCountMax = max_split;
                    mSplitIndex = 0;
                    control.setSplit(mSplitCount, mSplitIndex, 0);

                }

                mConnectedChannelMask = control.getConnectedMask(2);

                Log.i(TAG, "OnEvent: [Connect] Channel " + e.channel + " All "
                        + Long.toHexString(mAllChannelMask) + " Connected "
                        + Long.toHexString(mConnectedChannelMask));

                // Every bit of the full mask must also be connected; extra connected bits are
                // ignored. With a full mask 0xF, connected 0x7 waits and 0xF starts the streams.
                if ((mAllChannelMask & mConnectedChannelMask) == mAllChannelMask) {
                    Log.i(TAG, "OnEvent: All channels have been established!");

                    long playback_time = 0;

                    // Only mode 0, used for playback and remote log, seeks to the timestamp from
                    // the intent; live view passes 0.
                    if (control.getMode() == 0) {
                        playback_time = mPlaybackTimestamp;
                        Log.i(TAG, "OnEvent: Playback time: "
                                + (new Date(playback_time)) + " stamp: "
                                + playback_time + " this: "
                                + System.identityHashCode(this));
                    }

                    control.controlStreams(mSplitCount, mSplitIndex,
                            playback_time, 0, PB_PLAY);
                    setSelectedIndex(0);
                    mNetworkStatus = 0;

                    if (mTenMinuteCheck) {
                        mTenMinuteTimestamp = System.currentTimeMillis();
                        Log.i(TAG, "Ten minute checker: start "
                                + mTenMinuteTimestamp);
                    }
                }
            }
            break;
        // Channels at or above mChannelCount are ignored, so before the master channel is
        // established (count 0) every disconnect is ignored.
        case UMSCConstants.EVENT_DISCONNECTED:
            if (e.channel < mChannelCount) {
                mConnectedChannelMask = control.getConnectedMask(2);
                Log.i(TAG, "OnEvent: [Disconnect] All "
                        + Long.toHexString(mAllChannelMask) + " Connected "
                        + Long.toHexString(mConnectedChannelMask));
                if ((mAllChannelMask & mConnectedChannelMask) != mAllChannelMask) {
                    // A failure code of 300 or above that is already stored is not overwritten.
                    // Only a disconnect with a nonzero param while the status is below 300 sets
                    // ERRNO_UNSTABLE.
                    if ((e.param != 0) && (mNetworkStatus < 300)) {
                        mNetworkStatus = UMSCConstants.ERRNO_UNSTABLE;
                    }
                }

            }
            break;
        // The raw error code is stored for the timer, which maps it to a message on its next tick.
        case UMSCConstants.EVENT_CONNECT_FAILED:
            mNetworkStatus = e.param;
            Log.w(TAG, "Connect failed: " + mNetworkStatus);
            break;
        // Stores the code, sleeps for 3,000 ms on the thread delivering the event, then finishes
        // the activity.
        case UMSCConstants.EVENT_LOGIN_FAILURE:
            mNetworkStatus = e.param;
            Log.w(TAG, "Login failed: " + mNetworkStatus);
            try {
                Thread.sleep(3000);
            }
            catch (InterruptedException ex) {
            }
            finish();
            break;
        }
    }

    /**
     * Adapter over the shared log list that shows entries in reverse order of insertion.
     */
    public class RemoteLogAdapter extends BaseAdapter {

        UMSCLogList eventlog_arraylist;
        LayoutInflater eventlog_inflater;
        int eventlog_layout;
        Context context;

        public RemoteLogAdapter(UMSCLogList _eventlog_arraylist,
                Context _context, int _eventlog_layout) {
            eventlog_arraylist = _eventlog_arraylist;
            eventlog_inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            eventlog_layout = _eventlog_layout;
            context = _context;
        }

        public int getCount() {
            return eventlog_arraylist.size();
        }

        public Object getItem(int position) {
            return eventlog_arraylist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = eventlog_inflater.inflate(eventlog_layout,
                        parent, false);
            }

            TextView textview1 = (TextView) convertView
                    .findViewById(R.id.textView1);
            TextView textview2 = (TextView) convertView
                    .findViewById(R.id.textView2);
            TextView textview3 = (TextView) convertView
                    .findViewById(R.id.textView3);

            // Newest entries first
            position = eventlog_arraylist.size() - position - 1;

            // Event rows show the channel as "CH" plus the one-based category (category 0 shows
            // "CH1"), the record type name and the time. System rows show the text built by
            // LogUtil, shortened unless on a tablet, and hide the second column.
            if (LogOptionSelected.logType == UMSCConstants.LOGTYPE_EVENT) {
                textview1.setText("CH"
                        + (eventlog_arraylist.get(position).category + 1));
                textview2.setText(getLogType(eventlog_arraylist
                        .get(position).type));
                textview3.setText(getLogTime((int) eventlog_arraylist
                        .get(position).time));
            }
            else {
                String sysLog = LogUtil.getSystemLogStr(
                        eventlog_arraylist.get(position).category,
                        eventlog_arraylist.get(position).type,
                        eventlog_arraylist.get(position).filter1,
                        eventlog_arraylist.get(position).data,
                        control.getDeviceType());

                String str_temp;

                if (IUMS_android_Activity.isTablet) {
                    str_temp = sysLog;
                }
                else {
                    str_temp = LogUtil.adjustString(sysLog);
                }

                textview1.setText(str_temp);
                textview2.setVisibility(View.GONE);
                textview3.setText(getLogTime((int) eventlog_arraylist
                        .get(position).time));
            }

            return convertView;
        }
    }

    /**
     * Unknown type codes give an empty label.
     */
    public String getLogType(int _type) {
        String logTypeName = "";

        switch (_type) {
        case RECORD_CONTINUE:
            logTypeName = "Continueous";
            break;
        case RECORD_MOTION:
            logTypeName = "Motion";
            break;
        case RECORD_SENSOR:
            logTypeName = "Sensor";
            break;
        case RECORD_MANUAL:
            logTypeName = "Manual";
            break;
        }

        return logTypeName;
    }

    /**
     * A new adapter is created over the shared list each time, so the list shows everything
     * collected so far.
     */
    public void showListview() {
        RemoteLogAdapter remoteLogAdapter = new RemoteLogAdapter(
                mUMSCLogList, LiveView.this, R.layout.log_list_row);
        mRemoteLogListView.setAdapter(remoteLogAdapter);
    }

    /**
     * Created with the activity on the UI thread, so the completion message from RemoteLogThread
     * is handled there.
     */
    Handler showlistHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                connectProgress.setVisibility(View.GONE);
                showListview();
            }
        }
    };

    /**
     * Only event logs open a clip. The row is reversed back to the list index, the channel comes
     * from the category, and the start time is the entry's seconds times 1000 minus 10 ms; for
     * example 1,000 s gives 999,990 ms.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        if (LogOptionSelected.logType == UMSCConstants.LOGTYPE_EVENT) {
            fullScreenLinear.setVisibility(View.VISIBLE);
            slid.setVisibility(View.VISIBLE);
            mRemoteLogListView.setVisibility(View.GONE);

            eventlog_list_header_layout.setVisibility(View.GONE);
            systemlog_list_header_layout.setVisibility(View.GONE);
            hideLiveViewTitleBar();

            position = mUMSCLogList.size() - position - 1;

            int ch = (mUMSCLogList.get(position)).category;
            long long_t = mUMSCLogList.get(position).time * 1000 - 10;

            Log.i(TAG, "Log item clicked: ch : " + ch + " long_t : "
                    + long_t);

            int ret;

            // As with page changes, the current streams are paused first and the split is
            // switched only when that returns 0.
            ret = control.controlStreams(mSplitCount, mSplitIndex, 0, 0, PB_PAUSE);

            if (ret == 0) {
                // With a split of 1 each page holds one channel, so the page index equals the
                // channel position.
                mSplitCount = 1;
                mSplitIndex = ch;
                control.setSplit(mSplitCount, mSplitIndex, 0);

                ret = control
                        .controlStreams(mSplitCount, mSplitIndex, long_t,
                                0, keyParam);
                if (ret == 0) {
                    mFullScreenMode = fullScreenSurfaceAdd();
                }
            }
        }
    }

    private GestureDetector mGestureDetector;

    /**
     * A fling counts as a page swipe when it moves more than 120 px horizontally, drifts no more
     * than 200 px vertically, and exceeds 200 px/s horizontally.
     */
    private final static int SWIPE_MIN_DISTANCE = 120;
    private final static int SWIPE_MAX_OFF_PATH = 200;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;


    /**
     * Set when the master channel is established; the DISCONNECTED check compares against it.
     */
    private int mChannelCount = 0;
    private boolean mLowMemoryMode = false;

    /**
     * Receives events from onTouch: double tap switches between grid and full screen, fling
     * changes page, and single tap toggles the channel buttons.
     */
    private class SimpleGestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {


            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.i(TAG, "onDoubleTapEvent");

            // Acts on the down of the second tap. A grid switches to split 1 and then shows the
            // full-screen surface; split 1 goes back to the maximum split, removes the full-screen
            // surface and hides the channel buttons. performLayout runs in either case.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "onDoubleTapEvent: split " + mSplitCount
                        + " index " + mSplitIndex + " selected "
                        + mSelectedIndex);

                if (!mLowMemoryMode) {
                    if (mSplitCount > 1) {
                        changeSplitCount(1);

                        mFullScreenMode = fullScreenSurfaceAdd();

                    } else if (mSplitCount <= 1) {
                        changeSplitCount(mSplitCountMax);
                        mFullScreenMode = fullScreenSurfaceRemove();

                        if (channelChangeLayout.getVisibility() != View.GONE) {
                            channelChangeLayout.setVisibility(View.GONE);
                        }
                    }
                }
                performLayout();
            }
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            // A zoomed full-screen surface keeps its flings for panning, so no page change
            // happens.
            if (fullScreenSurface != null) {
                if (fullScreenSurface.mIsZoom){
                    return false;
                }
            }

            // Computed before the page changes, since that decides which surfaces need a resync.
            boolean oneSplitMode = mSplitCount == 1 && fullScreenSurface != null;

            // Posted at the front of the queue so the quality overlays clear before any other
            // pending message runs.
            qualityInitHandler.sendMessageAtFrontOfQueue(qualityInitHandler
                    .obtainMessage(0));



            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            int nextIndex;

            // Moving the finger right to left goes to the next page and left to right to the
            // previous one; changeSplitIndex wraps past either end.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Log.d(TAG, "onFling : right to left");
                nextIndex = mSplitIndex + 1;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Log.d(TAG, "onFling : left to right");
                nextIndex = mSplitIndex - 1;
            } else {
                return false;
            }

            changeSplitIndex(nextIndex);

            if (!oneSplitMode) {
                for (int j = 0; j < myView.length; j++) {
                    if (myView[j] != null)
                        myView[j].syncData();
                }

            } else {
                if (fullScreenSurface != null) {
                    fullScreenSurface.setScreenIndex(0);
                    fullScreenSurface.syncData();
                } else {
                    Log.e(TAG, "onFling NO FULL SCREEN SURFACE!");
                }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        /**
         * Returns false in every case, so the tap also reaches other handlers.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("16ch", "Selected screen : " + getSelectedIndex());

            // In one-channel view a single tap toggles the channel buttons, unless the quality
            // overlay was tapped or memory is low. A one-channel device shows its split view,
            // with no full-screen surface.
            if (mSplitCount == 1 && fullScreenSurface != null) {
                if (fullScreenSurface.mQualityClick) {
                    channelChangeLayout.setVisibility(View.GONE);
                } else {
                    if (!mLowMemoryMode) {
                        if (channelChangeLayout.getVisibility() == View.GONE) {
                            channelChangeLayout.setVisibility(View.VISIBLE);
                        } else {
                            channelChangeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }
    }

    /**
     * Clears the quality overlay flag on the four split surfaces; onFling posts this and onStop
     * removes it.
     */
    Handler qualityInitHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 0) {
                for (int i = 0; i < 4; i++) {
                    myView[i].m_showQuality = false;
                }
            }
        }
    };

    /**
     * The title image hides 7 seconds after each resume, and the surface grid is rebuilt once
     * onResume returns, when the posted message runs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i("LiveView", "=====LiveView.onResume()");

        mHandler.sendEmptyMessageDelayed(0, 7000);
        setLayoutHandler.sendEmptyMessage(0);
    }
}
