/*
 * Parses a '$'-separated push packet ending in '*' into tagged fields, then answers questions
 * about it. Call parse() first: it fills the protocol version, MAC, time and the four event lists
 * that isEvent(), getDeviceName(), getTimestamp() and the getters read. getDeviceName() looks up
 * the parsed MAC through the DBHandler given to the constructor.
 */
package com.tordetec.mobileums.integrate.push;

import android.database.Cursor;
import android.util.Log;

import com.tordetec.mobileums.integrate.DBHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PushMessageParser {

	public final String LOG_TITLE = "[PushMessageParser] ";
	public static final String PACKET_END = "*";
	public static final String DELIMITERS = "$";
	/**
	 * Becomes true only after parse() succeeds and is never reset.
	 */
	public boolean parseFlag = false;
	
	public final int EVENT_TYPE_MOTION = 0x00;
	public final int EVENT_TYPE_SENSOR = 0x01;
	public final int EVENT_TYPE_ALARM = 0x02;
	public final int EVENT_TYPE_VIDEO_LOSS = 0x03;

	String packet = "";			//원본 패킷
	private String protocolVer = "";	//프로토콜 버전
	private String macAddr = "";			//디바이스 mac주소
	private String time = "";			//시간
	private ArrayList<String> motion = new ArrayList<String>();		//모션값 : 한개의 메시지에 여러개의 값이 있을 수 있다.
	private ArrayList<String> sensor = new ArrayList<String>();		//센서값 : 한개의 메시지에 여러개의 값이 있을 수 있다.
	private ArrayList<String> alarm = new ArrayList<String>();		//알람값 : 한개의 메시지에 여러개의 값이 있을 수 있다.
	private ArrayList<String> videoLoss = new ArrayList<String>();	//영상유실값 : 한개의 메시지에 여러개의 값이 있을 수 있다.

	DBHandler dbHandler = null;
	
	public PushMessageParser(String pushMsg, DBHandler dbHandler){
		Log.i("push", "PushMessageParser construct : " + pushMsg);
		this.dbHandler = dbHandler;
		this.packet = pushMsg;
	}
	
	/**
	 * Returns -1 for an empty packet, -2 when no '*' is present, and 0 after a successful parse.
	 * For example, "P:1$M:3$M:4*x" sets protocolVer to "1" and motion to ["3","4"]. A second call
	 * returns -2, because the packet has already been cut before its '*'.
	 */
	public int parse(){
		if("".equals(this.packet) || this.packet == null){
			return -1;
		}
	
		//Packet Parsing
		if(this.packet.indexOf(PACKET_END) == -1){
			return -2;
		}else{
			// Everything from the first '*' onward is dropped before tokenizing, so trailing bytes
			// are ignored.
			this.packet = this.packet.substring(0, this.packet.indexOf(PACKET_END));
			Log.i("push", LOG_TITLE + "'*' delete : " + this.packet);
			StringTokenizer stn = new StringTokenizer(this.packet,DELIMITERS);
			while(stn.hasMoreElements()){
				String element = (String)stn.nextElement();
				Log.i("push", LOG_TITLE + "push element : " + element);
				// Tags are tested in the order P, D, T, M, S, A, V, and each test looks for its
				// tag anywhere in the element. The first tag found wins, and the value is always
				// the text after the element's first two characters.
				if(element.indexOf("P:") != -1){
					// P, D and T overwrite, so the last one in the packet wins. M, S, A and V
					// accumulate in their lists.
					this.protocolVer = element.substring(2); 
				}else if(element.indexOf("D:") != -1){
					this.macAddr = element.substring(2); 
				}else if(element.indexOf("T:") != -1){
					this.time = element.substring(2); 
				}else if(element.indexOf("M:") != -1){
					this.motion.add(element.substring(2)); 
				}else if(element.indexOf("S:") != -1){
					this.sensor.add(element.substring(2)); 
				}else if(element.indexOf("A:") != -1){
					this.alarm.add(element.substring(2)); 
				}else if(element.indexOf("V:") != -1){
					this.videoLoss.add(element.substring(2)); 
				}
			}
			
			Log.i("push", LOG_TITLE + "=============PacketParser OK=============");
			Log.i("push", LOG_TITLE + "OriginalPacket : " + packet);
			Log.i("push", LOG_TITLE + "ProtocolVer : " + protocolVer);
			Log.i("push", LOG_TITLE + "macAddr : " + macAddr);
			Log.i("push", LOG_TITLE + "eventTime : " + time);
			Log.i("push", LOG_TITLE + "=========================================");
			if(motion.size() != 0){
				for(int i=0; i<motion.size(); i++){
					Log.i("push", LOG_TITLE + "Motion : " + motion.get(i));
				}
			}
			
			if(sensor.size() != 0){
				for(int i=0; i<sensor.size(); i++){
					Log.i("push", LOG_TITLE + "sensor : " + sensor.get(i));
				}
			}
			
			if(alarm.size() != 0){
				for(int i=0; i<alarm.size(); i++){
					Log.i("push", LOG_TITLE + "alarm : " + alarm.get(i));
				}
			}
			
			if(videoLoss.size() != 0){
				for(int i=0; i<videoLoss.size(); i++){
					Log.i("push", LOG_TITLE + "videoLoss : " + videoLoss.get(i));
				}
			}
			
			parseFlag = true;
		}
		
		return 0;
	}
	
	/**
	 * 어떤 이벤트가 발생했는지 확인한다.
	 * @param eventType
	 * @return
	 */
	public boolean isEvent(int eventType){
		// Reports whether the list for the given type has at least one value. Any unknown type
		// returns false.
		boolean ret = false;
		switch(eventType){
		case EVENT_TYPE_MOTION:
			if(motion.size() > 0){
				ret = true;
			}
			break;
		case EVENT_TYPE_SENSOR:
			if(sensor.size() > 0){
				ret = true;
			}
			break;
		case EVENT_TYPE_VIDEO_LOSS:
			if(videoLoss.size() > 0){
				ret = true;
			}
			break;
		case EVENT_TYPE_ALARM:
			if(alarm.size() > 0){
				ret = true;
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}
	
	/**
	 * MAC 어드레스로 DB에서 등록된 장치명을 찾는다.
	 * @return
	 */
	public String getDeviceName(){
		// Returns "" when no MAC was parsed or no row matches. Otherwise it returns device_name
		// from the first matching row.
		String dbDeviceName = "";
		
		if(this.macAddr == null || "".equals(this.macAddr)){
			return dbDeviceName;
		}
		
		String recvMac = this.macAddr;
		Log.i("push", LOG_TITLE + "recvMac : " + recvMac);
		Cursor c = dbHandler.selectDevice(recvMac);
		if(!c.moveToFirst()){
			Log.i("push", LOG_TITLE + " : DB ERROR");
			if(c!= null){c.close();}
		}else{
			// Throws IllegalArgumentException if the cursor has no device_name column.
			int deviceNameIndex = c.getColumnIndexOrThrow("device_name");
			dbDeviceName = c.getString(deviceNameIndex);
			Log.i("push", LOG_TITLE + "dbIp : " + dbDeviceName);
			if(c!= null){c.close();}
		}
		
		return dbDeviceName;
	}
	
	/**
	 * 패킷의 시간값으로 타임스템프로 생성한다.
	 * @return
	 */
	public long getTimestamp(){
		// Expects time as at least 14 digits in yyyyMMddHHmmss order, and a shorter string throws
		// from substring. Timestamp.valueOf reads the result in the device's default time zone,
		// and getTime() gives milliseconds since the epoch. An empty time returns 0.
		long timestamp = 0;
		if("".equals(this.time)){return timestamp;}
		String year = this.time.substring(0, 4);
		String month = this.time.substring(4, 6);
		String day = this.time.substring(6, 8);
		String hour = this.time.substring(8, 10);
		String min = this.time.substring(10, 12);
		String sec = this.time.substring(12, 14);
		String strDate = year+"-"+month+"-"+day+" "+hour+":"+min+":"+sec+".000";
		System.out.println(strDate);
		timestamp = Timestamp.valueOf(strDate).getTime();
		return timestamp;
	}
	
	/**
	 * Returns the parser's own list, so callers' changes show up in isEvent().
	 */
	public ArrayList<String> getMotion() {
		return motion;
	}
	public ArrayList<String> getSensor() {
		return sensor;
	}
	public ArrayList<String> getAlarm() {
		return alarm;
	}
	public ArrayList<String> getVideoLoss() {
		return videoLoss;
	}

}
