/*
 * Resolves the app's server, upgrade and download URLs from string resources and serves them
 * through a process-wide singleton. The constructor picks the beta or alpha resource set from
 * version_name, then stamps the evaluation download URL with the current hour. getInstanse builds
 * the instance on its first call with the Context it is given; later calls ignore their Context
 * and return the same values.
 */
package com.fentera.common.config;

import android.content.Context;

import com.fentera.androidapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PublicConfig {

	private static PublicConfig _instanse;
	/**
	 * Only "Beta" selects the beta_* resources; any other value makes the constructor read the
	 * alpha_* set.
	 */
	private String version_name = "Beta";
	private String server_url;
	private String upgrade_url;
	private String download_url;
	private String eval_download_url;
	private String eval_test_download_url_head; 
	
	private PublicConfig(Context context){
		if(version_name.equals("Beta")){
			server_url = context.getResources().getString(R.string.beta_server_url);
			upgrade_url = context.getResources().getString(R.string.beta_upgrade_url);
			download_url = context.getResources().getString(R.string.beta_download_url);
			eval_download_url = context.getResources().getString(R.string.beta_eval_download_url);
		}else{
			server_url = context.getResources().getString(R.string.alpha_server_url);
			upgrade_url = context.getResources().getString(R.string.alpha_upgrade_url);
			download_url = context.getResources().getString(R.string.alpha_download_url);
			eval_download_url = context.getResources().getString(R.string.alpha_eval_download_url);
		}
		
		/**
		 * 记录当前时间的小时数
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		// Appends ?r= plus a yyyyMMddHH stamp, so the URL differs from hour to hour; since the
		// singleton is built once, the stamp is the hour of the first getInstanse call.
		eval_download_url += "?r="+sdf.format(new Date());
		eval_test_download_url_head = context.getResources().getString(R.string.eval_test_download_url_head);
	}

	public static PublicConfig getInstanse(Context context){
		if(_instanse == null)
			_instanse = new PublicConfig(context);

		return _instanse;
	}

	public String getServerUrl() {
		return server_url;
	}

	public String getUpgradeUrl() {
		return upgrade_url;
	}

	public String getVersionName(){
		return version_name;
	}
	
	public String getDownloadUrl(){
		return download_url;
	}
	
	public String getEvalDownloadUrl(){
		return eval_download_url;
	}
	
	public String getEvalTestDownloadUrlHead(){
		return eval_test_download_url_head;
	}
}
