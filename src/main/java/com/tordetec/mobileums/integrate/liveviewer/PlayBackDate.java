/*
 * Holds one point in time as a Calendar and passes it between components as a Parcelable. Writing
 * flattens it to a single long of epoch milliseconds, and reading builds a fresh Calendar from
 * that long.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PlayBackDate implements Parcelable{
	private Calendar mDate = null;
	
	public PlayBackDate() {
		mDate = Calendar.getInstance();
	}
	
	public PlayBackDate(long milliseconds) {
		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(milliseconds);
	}
	
	/**
	 * Reads the one long written by writeToParcel, so the two methods must keep the same field
	 * order.
	 */
	public PlayBackDate(Parcel in)
	{
		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(in.readLong());
	}

	/**
	 * Keeps the caller's Calendar object itself, so later changes the caller makes to it show
	 * through here. A null argument falls back to the current time.
	 */
	public PlayBackDate(Calendar c) {
		mDate = (c == null ? Calendar.getInstance() : c);
	}
	
	public void set(int year, int month, int day, int hour, int minute) {
		mDate.set(year, month, day, hour, minute);
	}
	
	public long getTimeInMillis() {
		return mDate.getTimeInMillis();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mDate.getTimeInMillis());
	}
	
	public static final Parcelable.Creator<PlayBackDate> CREATOR = new Parcelable.Creator<PlayBackDate>()
    {
       public PlayBackDate createFromParcel(Parcel source) {        
    	   return new PlayBackDate(source);
       }
    
       public PlayBackDate[] newArray(int size) {        
    	   return new PlayBackDate[size];
       }
    };
}
