/*
 * Base for HTTP service classes. The server URL is read once from PublicConfig in the constructor,
 * and callApi sends a GET to that URL plus a request path, with the given parameters.
 */
package com.fentera.service;

import android.content.Context;

import com.fentera.common.config.PublicConfig;
import com.fentera.common.helper.HttpHelper;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class BaseService {
	
	private String serverUrl;

	public BaseService(Context context){
		serverUrl = PublicConfig.getInstanse(context).getServerUrl();
	}
	
	protected String callApi(String requestPath, Map<String, Object> params) throws ClientProtocolException, IOException{
		
		HttpHelper httpHelper = new HttpHelper();

		String url = serverUrl + "/" + requestPath;
		String result = httpHelper.httpGet(url, params);
		return result;
	}
}
