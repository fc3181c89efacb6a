/*
 * Fetches a test paper as JSON, parses it into TestResult and compares dotted version strings.
 */
package com.fentera.common.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fentera.api.json.test.TestResult;

/**
 * 
 * 此类完成试卷的下载和解析工作。
 * 
 */
public class TestDownLoadHelper {

	private Context context;
	public TestDownLoadHelper(Context context) {
		this.context=context;
	}

	/**
	 * 下载试卷文件并解析
	 * 
	 * @return
	 * @throws Exception 
	 */
	public TestResult getTestJson(String url) throws Exception {
		HttpHelper httpHelper = new HttpHelper();
		// httpGet returns null for any status other than 200, and that null is what gets parsed.
		String json = httpHelper.httpGet(url, null);
		TestResult result = JSON.parseObject(json, TestResult.class);
		return result;
	}
	/**
	 * 判断升级，本地版本为null时需要升级
	 * @param aserver 服务器版本
	 * @param alocal 本地版本
	 * @return
	 */
	public boolean isNeedUpgrade(String aserver,String alocal) {
		// Segments are compared as integers left to right. For example, server "1.10" against
		// local "1.9" gives 10 > 9, so the result is true. Equal common segments, as in "1.2.1"
		// against "1.2", or a non-numeric segment give false.
		boolean result = true;
		if(alocal!=null)
		{
			try {
				String s[]= aserver.split("\\.");
				String l[]= alocal.split("\\.");
				for (int i=0;i<s.length&&i<l.length;i++)
				{
				    int server=Integer.parseInt(s[i]);
				    int local=Integer.parseInt(l[i]);
					if (server>local) return result;
					if (server<local) return false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			result = false;
		}
		return result;
	}

}
