package com.tordetec.mobileums.integrate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 앱의 패키지 정보를 가져오기 위한 클래스 입니다.
 *
 */
public class AppPackageManager {
	
	private PackageManager pm = null;
	private PackageInfo packageInfo = null;
	
	/**
	 * The getters below read packageInfo, which stays null if the package lookup here fails.
	 */
	public AppPackageManager(Context ctx){
		pm = ctx.getPackageManager();
		try {
			// GET_SIGNATURES also fills in the signature list, but the getters here read only the
			// name and version fields.
			packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Package명을 가져온다.
     * return String
     */	
	public String getPackageName(){
		
		return packageInfo.packageName;
	}
	
	/**
     * version code를 가져온다.
     * return int
     */	
	public int getVersionCode(){
		
		return packageInfo.versionCode;
	}
	
	/**
     * version name을 가져온다.
     *
     * return String
     */
	public String getVersionName(){
		
		return packageInfo.versionName;
	}
	
	/**
	 * Matching is by substring and the first hit wins, so order matters when a name contains
	 * several fragments. A name matching none is returned unchanged, and null throws. For example,
	 * "com.tordetec.nums.app" gives "nUMS".
	 */
	public String getFolderName(String pkgname){
		
		if(pkgname.indexOf("tordetec.iums")!=-1)
			pkgname = "iUMS-Lite";
		else if(pkgname.indexOf("tordetec.sdvrviewer")!=-1)
			pkgname = "sDVR-Viewer";
		else if(pkgname.indexOf("speco.specoplayer")!=-1)
			pkgname = "SpecoPlayer";
		else if(pkgname.indexOf("vq.vdvr")!=-1)
			pkgname = "vDVR-Client";
		else if(pkgname.indexOf("blackhawk")!=-1)
			pkgname = "Black";
		else if(pkgname.indexOf("hdconnect")!=-1)
			pkgname = "HD-Connect";
		else if(pkgname.indexOf("iviewhd")!=-1)
			pkgname = "i-ViewHD";
		else if(pkgname.indexOf("md.mdviewer")!=-1)
			pkgname = "MD-Viewer";
		else if(pkgname.indexOf("mgate")!=-1)
			pkgname = "Mgate";
		else if(pkgname.indexOf("vmax")!=-1)
			pkgname = "VMAX_HD";
		else if(pkgname.indexOf("vonnic")!=-1)
			pkgname = "Microcam";
		else if(pkgname.indexOf("y3k")!=-1)
			pkgname = "Xvision";
		else if(pkgname.indexOf("impaq")!=-1)
			pkgname = "impaq";
		else if(pkgname.indexOf("nvrxmanager")!=-1)
			pkgname = "NVRX_Manager";
		else if(pkgname.indexOf("tordetec.nums")!=-1)
			pkgname = "nUMS";
		
		return pkgname;
	}
	
	
}
