package com.fentera.common.helper;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 此类完成HTTP请求数据的处理工作。
 * 
 * 
 */
public class HttpHelper {

	/**
	 * 
	 * GET请求，根据Http响应结果，判断响应码状态，如果是"200"（网络请求响应成功) 则返回解析后的响应字符串，
	 * 如果是其它错误码，则记录错误日志并返回null
	 * 
	 * @param params
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpGet(String url, Map<String, Object> params)
			throws ClientProtocolException, IOException {
		// 转化URL
		String serverUrl = createUrl(url, params);
		HttpGet httpGet = new HttpGet(serverUrl); // 创建Get请求
		HttpClient httpClient = new DefaultHttpClient(); // 创建为http客户端
		// A new client is created per call and never shut down.
		HttpResponse httpResponse = httpClient.execute(httpGet); // 给浏览器发送请求并取得响应
		String realResult = null;//实际结果
		if (httpResponse.getStatusLine().getStatusCode() == 200) // 200代表成功
		{
			// 取得Http响应中的内容
			realResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			
		} else {
			// The error body is logged with the URL as the tag.
			Log.e("错误:" + url,
					EntityUtils.toString(httpResponse.getEntity()));
		}
		return realResult;
	}

	/**
	 * Keys and values are appended URL-encoded as UTF-8, and a trailing "&" is always left; for
	 * example {a=1} gives "url?a=1&". A null value becomes the text "null".
	 */
	private String createUrl(String postUrl, Map<String, Object> values) {
		if (values != null) {
			postUrl += "?";
			for (String key : values.keySet()) {
				String value = String.valueOf(values.get(key));
				postUrl += encode(key) + "=" + encode(value) + "&";
			}
		}
		return postUrl;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}	
}
