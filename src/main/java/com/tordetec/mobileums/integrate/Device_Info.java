/*
 * Plain holder for one device's connection settings: name, address, port, site ID and password,
 * ch_No and a separately kept selected_CH_No. Setters store values as given with no checks, and
 * unset fields stay null or 0.
 */
package com.tordetec.mobileums.integrate;

public class Device_Info {

    private String device_Name;
    private String ip_Addr;
    private int port;
    private int ch_No;
    /**
     * Changed only by setSelected_CH_No; setCH_No leaves it as it was.
     */
    private int selected_CH_No;
    private String site_Id;
    private String site_Passwd;


    
    public int getSelected_CH_No(){ return this.selected_CH_No;}
    public String getDeviceName(){ return this.device_Name;}
    public String getIP_Addr(){ return this.ip_Addr;}
    public int getPort(){ return this.port;}
    public String getSiteID(){ return this.site_Id;}
    public String getSitePassword(){ return this.site_Passwd;}
    public int getCH(){ return this.ch_No;}
    
    public void setDeviceName(String deviceName){ this.device_Name = deviceName;}
    public void setIP_Addr(String IP_URL_Addr){ this.ip_Addr = IP_URL_Addr;}
    public void setPort(int port){ this.port = port;}
    public void setCH_No(int ch_No){ this.ch_No = ch_No;}
    public void setSiteID(String site_ID){ this.site_Id = site_ID;}
    public void setSelected_CH_No(int selected_CH_No){ this.selected_CH_No = selected_CH_No;}
    public void setSitePasswd(String site_Passwd){ this.site_Passwd = site_Passwd;}
}
