/*
 * Java side of a native controller. The constructor readies the native library, open and close
 * manage a native session shown as present by a nonzero mHandle, and the native methods carry the
 * rest of the work. Event handlers are kept in a set, and fireEvent gives every handler the same
 * UMSCEvent built from its four int arguments. open and close lock the object itself, while
 * handler changes and event delivery lock the handler set, so session changes and delivery do not
 * block each other.
 */
package com.tordetec.libumsc;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class UMSCControl
{
	public static final String TAG = "UMSCControl";
	
	/**
	 * Zero means no open session; isLoaded, open and close all test it. The Java code here only
	 * writes 0 to it, in the constructor and in close.
	 */
	private long mHandle;
	
	private UMSCSize mDimension;
	private int[] mDimensionArray;
	
	private Set<UMSCEventHandler> mHandlers;

	/**
	 * Fields are set before prepareLibrary runs. The constructor declares UnsatisfiedLinkError, so
	 * callers can catch a library failure.
	 */
	public UMSCControl() throws UnsatisfiedLinkError
	{
		mHandle = 0;
		mDimension = new UMSCSize();
		mDimensionArray = new int[2];
		mHandlers = new HashSet<UMSCEventHandler>();
		
		UMSCUtils.prepareLibrary();
	}
	
	public boolean isLoaded()
	{
		return (mHandle != 0);
	}
	
	public boolean open(String address)
	{
		synchronized (this)
		{
			// Any existing session is closed before the new one opens, so open can switch
			// addresses without a prior close; openControl's result is returned unchanged.
			if (mHandle != 0)
			{
				closeControl();
			}
			return openControl(address);
		}
	}
	
	public void close()
	{
		synchronized (this)
		{
			if (mHandle != 0)
			{
				closeControl();
				// Resetting the handle after closeControl makes a second close do nothing and
				// makes isLoaded return false.
				mHandle = 0;
			}
		}
	}
	
	public void addHandler(UMSCEventHandler handler)
	{
		synchronized (mHandlers)
		{
			// A HashSet holds one entry per handler, so adding the same handler twice still
			// delivers each event to it only once.
			mHandlers.add(handler);
		}
	}
	
	public void clearHandler()
	{
		synchronized (mHandlers)
		{
			mHandlers.clear();
		}
	}
	
	protected void fireEvent(int ctrl_id, int channel, int event, int code)
	{
		// The event object is built only when at least one handler is registered.
		if (mHandlers.size() > 0)
		{
			UMSCEvent e = new UMSCEvent(ctrl_id, channel, event, code, null);
			// Handlers run on the calling thread while the set is locked, so addHandler or
			// clearHandler on another thread waits until every handler returns; the order of
			// delivery is unspecified.
			synchronized (mHandlers)
			{
				for (UMSCEventHandler h : mHandlers)
				{
					h.onEvent(e);
				}
			}
		}
	}
	
	private void setSizeFields(Object dst, int width, int height)
	{
		// instanceof is false for null and for other types, so such a dst is left untouched.
		if (dst instanceof UMSCSize)
		{
			UMSCSize size = (UMSCSize)dst;
			
			size.width = width;
			size.height = height;
		}
	}
	
	/**
	 * Native bodies are bound at run time; if a method has no matching native symbol, calling it
	 * throws UnsatisfiedLinkError.
	 */
	private native boolean openControl(String path);
	private native void closeControl();

	public native String getUserAgent();
	
	public native void setUserAgent(String agent);
	
	public native int getUserAgentType();

	public native void setUserAgentType(int agentType);

	public native int getDeviceType();

	public native void setDeviceType(int deviceType);
	
	public native String getWebAddress();
	
	public native int getWebPort();
	
	public native int login(int timeoutMs);

	public native void disconnect();
	
	public native int connect(String mediaPath);
	
	public native int isConnected(int channel);
	
	public native int play(int channel);
	
	public native int invalidateChannel(int channel);
	
	public native int connectAudio();
	
	public native void disconnectAudio();
	
	public native int sendAudio(byte[] data, int format);
	
	public native int fillAudioData(short[] buffer);
	
	//	Status
	
	public native int getMode();
	
	public native void setMode(int mode);
	
	public native long getCurrentTime(int channel);
	
	public native long getDLSBeginTime();
	
	public native long getDLSEndTime();
	
	public native String getDeviceModelName();
	
	public native int getDeviceModelNumber();
	
	public native String getDeviceName();
	
	public native String getDeviceSWVersion();
	
	public native int getDeviceCapability();
	
	public native int getChannelCount();
	
	public native long getEnabledChannelMask();
	
	public native void setEnabledChannelMask(long mask);
	
	public native int getMasterChannel();
	
	public native int getMaxChannel();
	
	public native long getConnectedMask(int mediaType);
	
	public native int getChannelFlags(int channel);
	
	public native int getChannelOfDecoder(int decoder);
	
	public native void setChannelOfDecoder(int decoder, int channel);
	
	public native int getDecoderOfChannel(int channel);
	
	public native int getAudioCount();
	
	public native int getFrameRate(int channel);
	
	public native int getBitRate(int channel);
	
	public native int setSplit(int channel, int decoder, int decodeType);
	
	public native long getSplitMask(int stage, int splitType);
	
	public native void getImagePixelSize(int decoder, UMSCSize dest);
	
	public native void getImageDimension(int decoder, UMSCSize dest);
	
	public native int fillImage(int decoder, Bitmap bmp, int x, int y, int mode);
	
	public native int fillImageBuffer(int decoder, ByteBuffer buffer);
	
	public native int getAlarmInCount();
	
	public native int getAlarmOutCount();
	
	// Configure & Controller
	
	public native int alarmOut(int alarmout, int on);
	
	public native int liveStream(int decoder, int control, boolean force);
	
	public native int searchStream(long begin, long end, int decoder, int control, long value);
	
	public native int controlStreams(int decoder, int control, long begin, long end, int speed);
	
	public native int fetchDeviceName();
	
	public native int fetchChannelName(int channel);
	
	public native String getChannelName(int channel);
	
	public native int ptzCommand(int channel, int direction, int speed);
	
	public native int pushEvent(int type, int on);

	// Fetch Request

	public native int getMACAddress(byte[] buffer);
	
	public native int fetchMACAddress();
	
	public native int getSearchTimeline(int day, byte[] buffer);
	
	public native int getEventLog(UMSCLogList dest);

	public native long getSearchDayMask();

	public native int fetchSearchCalendar(int day, int option, long value);
	
	public native long getEventDayMask();
	
	public native int fetchEventCalendar(int day, int option, long value, int code, int value_mask);
	
	public native int fetchSearchKeyFrame(int decoder, long value);
}
