/*
 * Plain holder filled field by field as a backup file is read, carrying one device's connection
 * and login values; it checks nothing, so an unset value reads back as null or zero.
 */
package com.tordetec.mobileums.integrate.settingbackup;

/**
 * One device as read back from a backup file.
 */
public class BackupFileInfo {
	private String site_name;
	private String host_name;
	/**
	 * Stays 0 until setPort is called.
	 */
	private int port;
	private String user_id;
	private String user_pw;
	private int region;

	public String getSite_name() { return site_name; }
	public void setSite_name(String site_name) { this.site_name = site_name; }

	public String getHost_name() { return host_name; }
	public void setHost_name(String host_name) { this.host_name = host_name; }

	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }

	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }

	public String getUser_pw() { return user_pw; }
	public void setUser_pw(String user_pw) { this.user_pw = user_pw; }

	public void setRegion(int region) { this.region = region; }
}
