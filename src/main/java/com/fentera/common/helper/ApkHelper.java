/*
 * Snapshots the installed packages and their version names at construction, then answers install
 * and upgrade questions from that snapshot and launches or installs apps. The snapshot is taken
 * once per instance; reset drops the singleton so the next getInstanse rescans packages.
 */
package com.fentera.common.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ApkHelper {

	private static ApkHelper _instanse;
	
	private Context context;
	/**
	 * Static map from package name to versionName, replaced whenever a new instance is built.
	 */
	private static HashMap<String, String> installApks;
	public static ApkHelper getInstanse(final Context context){
		if(_instanse == null)
			_instanse = new ApkHelper(context);
		
		return _instanse;
	}
	public static void reset(){
		_instanse = null;
	}
	private ApkHelper(final Context context){
		this.context = context;
		installApks = new HashMap<String, String>();
		List<PackageInfo> pinfo = context
				.getPackageManager().getInstalledPackages(0);
		
		if(pinfo != null){
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				String vs = pinfo.get(i).versionName;
				installApks.put(pn, vs);
			}
		}
	}
	
	public Boolean isInstall(String packageName){
		return installApks.containsKey(packageName);
	}
	
	/**
	 * Compares dot-separated parts numerically, stopping at the first difference or at the shorter
	 * length. Example: new "1.2.10" against installed "1.2.9" gives 9<10, so true; "1.2" against
	 * "1.2.1" compares two equal parts, so false. Expects the package to be installed and every
	 * part to be numeric; otherwise split or parseInt throws.
	 */
	public Boolean isNeedUpgrade(String packageName, String newVersion){
		String oldVersion = installApks.get(packageName);
		Boolean b = false;
		String[] ns = newVersion.split("\\.");
		String[] cs = oldVersion.split("\\.");
		for(int i = 0; i < ns.length && i < cs.length; i++){
			int n = Integer.parseInt(ns[i]);
			int c = Integer.parseInt(cs[i]);
			if(c<n){
				b = true;
				break;
			}else if(c>n){
				// 已安装版本更高
				break;
			}
		}
		return b;
	}
	
	public String getVersion(String packageName){
		return installApks.get(packageName);
	}

	public void startGameApp(String appKey, int userId)
	{
		Intent intent = new Intent();    
		intent.putExtra("userId", userId);
		intent.putExtra("appKey", appKey);
		
		// Targets the fixed activity com.fentera.auth.MainActivity inside package appKey, passing
		// userId and appKey as extras.
		ComponentName cn = new ComponentName(appKey, "com.fentera.auth.MainActivity");
		intent.setComponent(cn);
		context.startActivity(intent);
	}
	
	public void startAPP(String appPackageName){
	    try{
	        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
	        context.startActivity(intent);
	    }catch(Exception e){
	            // Any exception from launching is shown as a long toast instead of being thrown.
	            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}
	
	public void install(String localFilePath){
		Intent intent = new Intent(); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(localFilePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
