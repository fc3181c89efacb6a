/*
 * Decides whether the installed app is older than the version a server reports. getNewVersion
 * fetches JSON with HttpHelper and reads its version field through Gson. isNeedUpdate compares
 * that value against the installed versionName from getOldVersion, and isNeedUpgrade chains the
 * two.
 */
package com.fentera.common.helper;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 *
 * 本应用升级服务类。
 * 
 */
public class UpgradeHelper {
	//安装状态
	public static final int NONE_INSTALL = 1;//无安装版
	public static final int OLD_VERSION = 2;//有待更新的旧版

	public static final int LAST_VERSION = 3;//最新的版本

	private Context context;

	public UpgradeHelper(Context context) {
		this.context = context;
	}

	public Boolean isNeedUpgrade(String url) throws Exception {
		String newVersion = getNewVersion(url);
		return isNeedUpdate(newVersion);
	}
	/**
	 * 判断升级
	 * 
	 * @param aserver 服务器版本
	 * @return boolean
	 */
	public boolean isNeedUpdate(String aserver) {
		boolean result = false;
		// Compares dotted segments as integers until one differs. For example, installed "2.3"
		// against server "2.10" is true, while "2.0" against "2.0.1" is false because only common
		// segments are compared.
		String s[]= aserver.split("\\.");
		String alocal = getOldVersion();
		String l[]= alocal.split("\\.");
		for (int i=0;i<s.length&&i<l.length;i++)
		{
			int server =Integer.parseInt(s[i]);
			int local =Integer.parseInt(l[i]);
			if (local<server) {
				result = true;
				break;
			}
			if (local>server) break;
		}
		return result;
	}

	public UpgradeJson getUpgradeJson(String url) throws Exception {
		HttpHelper httpHelper = new HttpHelper();
		String json = httpHelper.httpGet(url, null);
		Gson gson = new Gson();
		UpgradeJson uJson = gson.fromJson(json, UpgradeJson.class);
		return uJson;
	}

	/**
	 * 将JSON字符串对象转换为版本号字符串 以便比对新旧版本
	 * 
	 * @param url
	 * @return
	 */
	public String getNewVersion(String url) throws Exception {
		HttpHelper httpHelper = new HttpHelper();
		String json = httpHelper.httpGet(url, null);
		Gson gson = new Gson();
		UpgradeJson uJson = gson.fromJson(json, UpgradeJson.class);
		return uJson.version;
	}
	/**
	 * 获取本应用旧版的版本号
	 * 
	 * @return
	 */
	public String getOldVersion() {
		// Any lookup failure is swallowed and the empty string is returned.
		String oldVersion = "";
		try {
			String pkName = context.getPackageName();
			oldVersion = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		}catch (Exception ex) {
		}
		return oldVersion;
	}

	/**
	 * Gson fills these fields by their exact names, so JSON keys such as download_url must match.
	 */
	public class UpgradeJson implements Serializable{
		private static final long serialVersionUID = 1L;
		public String version;// 服务器端返回的最新版本
		public String download_url;// 下载链接
		public boolean force_upgrade;
		public String description;
		public boolean serverStatus;//返回状态，是否成功
		public String status_description;
	}
}
