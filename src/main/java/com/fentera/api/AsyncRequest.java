/*
 * Sends HTTP GET and form POST requests to a server whose base address comes from PublicConfig,
 * and either returns the raw response text or hands parsed JSON to a callback. request and post
 * run httpGet or httpPost on an AsyncTask background thread. On the UI thread they then parse the
 * body with Gson into the caller's BaseJson subclass and call onSuccess or onError. api, httpGet
 * and httpPost prefix BASE_URL to any URL not starting with "http"; getUrl prefixes it
 * unconditionally. Both HTTP helpers log failures and return null for a non-200 status or any
 * exception, so their callers see a failure only as a null body.
 */
package com.fentera.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.fentera.api.json.BaseJson;
import com.fentera.common.config.PublicConfig;
import com.fentera.common.util.ApiUtils;
import com.fentera.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AsyncRequest 
{
    /**
     * Read once in the constructor and never reassigned, so a later server-address change in
     * PublicConfig needs a new AsyncRequest.
     */
    private String BASE_URL;
    private Context context;
	
    public AsyncRequest(Context context)
    {
        BASE_URL = PublicConfig.getInstanse(context).getServerUrl();
        this.context = context;
    }
    
    /**
     * Fills positional placeholders, then fetches synchronously on the calling thread with no
     * query map. Example: api("user/?/info", 42) becomes BASE_URL + "user/42/info" before the GET.
     * Returns null on failure, as httpGet does.
     */
    protected String api(String url, Object... args)
    {
    	if(!url.startsWith("http"))
    	{
    		url = BASE_URL + url;
    	}
    	// every "?" placeholder is filled in order from args
    	url = url.replaceAll("\\?", "%s");
    	return httpGet(String.format(url, args), null);
    }
    
    /**
     * Starts a GET on a new AsyncTask and returns at once; the callback runs later on the UI
     * thread. Every failure path, including an envelope that ApiUtils does not judge successful,
     * reaches onError with code -1.
     */
    public void request(final String url, final Map<String, Object> args, final AsyncRequestCallback callback, final Class<? extends BaseJson> cls)
    {
    	new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... params) {
				return httpGet(url, args);
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					Gson gson = new Gson();
					// Parses into the caller-supplied class cls; malformed JSON throws and is
					// reported through onError by the catch below.
					BaseJson json = gson.fromJson(result, cls);
					if (ApiUtils.isSuccessed(json))
					{
						callback.onSuccess(json);
					}
					else
					{
						callback.onError(-1, ApiUtils.getMsg(json));
					}
				} catch (Exception e) {
					// An exception with a null or empty message is replaced by a fixed fallback
					// text, so onError gets a non-empty message here; post does not substitute
					// one.
					String msg = StringUtils.isNullOrEmpty(e.getMessage()) ? 
								"数据操作出错，请联系客服处理！" : e.getMessage();
					callback.onError(-1, msg);
				}
			};    		
    	}.execute();
    }

	/**
	 * Same flow as request, but args are sent as a UTF-8 form body through httpPost instead of a
	 * query string.
	 */
	public void post(final String url, final Map<String, Object> args, final AsyncRequestCallback callback, final Class<? extends BaseJson> cls) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return httpPost(url, args);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					Gson gson = new Gson();
					BaseJson json = gson.fromJson(result, cls);
					if (ApiUtils.isSuccessed(json)) {
						callback.onSuccess(json);
					} else {
						callback.onError(-1, ApiUtils.getMsg(json));
					}
				} catch (Exception e) {
					// Unlike request, this passes e.getMessage() through even when it is null or
					// empty.
					callback.onError(-1, e.getMessage());
				}
			}
		}.execute();
	}
	
    /**
     * Blocks the calling thread until the response arrives. A body is returned only for status
     * 200; any other status or exception is logged and the method returns null.
     */
    protected String httpGet(String url, Map<String, Object> args)
    {
    	String jsonResult = null;
    	try 
    	{
    		if(!url.startsWith("http"))
    		{
    			url = BASE_URL + url;
    		}
    		
			// createUrl appends args as an encoded query string; a null map leaves the URL
			// unchanged.
			String serverUrl = createUrl(url, args);
			HttpGet httpRequest = new HttpGet(serverUrl);	//建立HTTP Get联机
			// A new client is built for every call, so no connection state is shared between
			// requests.
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);//建立HTTP Get联机,若联机成功,则将回应信息存入. 如果发生错误,可能为_超时关闭联机
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				jsonResult = EntityUtils.toString(httpResponse.getEntity());
				 // Logs the full body at debug level, with the URL as the log tag.
				 Log.d(url, jsonResult);
			}
			else
			{
				Log.e("request url: " + url + ", arg: " + String.valueOf(httpResponse.getStatusLine().getStatusCode()), httpResponse.toString());
			}
    	} 
    	catch (Exception e) 
    	{
    		Log.e("Exception:url="+url, e.toString());
    	}
    	return jsonResult;
    }
    
    /**
     * Blocking form POST. args must be non-null: a null map throws at the iteration below, and
     * that exception is caught, logged and turned into a null return.
     */
    protected String httpPost(String url, Map<String, Object> args)
    {
    	String jsonResult = null;
    	try 
    	{
    		if(!url.startsWith("http"))
    		{
    			url = BASE_URL + url;
    		}
			//建立一个NameValuePair数组，用于储存欲传送的参数		
			//添加参数 		
    		List<NameValuePair> nvp = new ArrayList<NameValuePair>(); 
    		Iterator iter = args.entrySet().iterator(); 
    		while (iter.hasNext()) { 
    		    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next(); 
    		    // String.valueOf turns a null value into the text "null", which is then sent as a
    		    // form value.
    		    nvp.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
    		} 
    		
			//建立UrlEncodedFormEntity对象
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvp, "UTF-8");
			
			//建立HttpPost对象，参数为String类型的Url
			HttpPost httpPost = new HttpPost(url);
			
			//设定HTTP Request所使用的HTTP Entity
			httpPost.addHeader("charset", "UTF-8");
			httpPost.setEntity(requestHttpEntity);
			
			//取得HTTP response
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			//若状态码为200 ok
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				//取出回应字串
				jsonResult = EntityUtils.toString(httpResponse.getEntity());
				// Success is logged at error level with the status code glued to the body, e.g.
				// "200{...}".
				Log.e(url, httpResponse.getStatusLine().getStatusCode() + jsonResult);
			}
			else
			{
				// For a non-200 response only the status code is logged; the body is discarded and
				// null is returned.
				Log.e("\u95bf\u6b12\ue1e4\u942e\ufffd", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
			}
		} 
    	catch (Exception e)
		{
    		Log.e("Exception", e.toString());
		}
    	return jsonResult;
    }
    
    /**
     * Prefixes BASE_URL with no check for an absolute URL, unlike api, httpGet and httpPost.
     */
    protected String getUrl(String method)
    {
    	return BASE_URL + method;
    }
    
    /**
     * Appends "?" and then key=value& for each entry, UTF-8 encoding only the values; keys are
     * inserted raw and follow the map's iteration order. Example: {"id": 5} turns "a/b" into
     * "a/b?id=5&". An empty non-null map yields "a/b?".
     */
    private static String createUrl(String url, Map<String, Object> args) throws UnsupportedEncodingException
    {
         if (args != null)
         {
              url += "?";
              for (String key : args.keySet())
              {
                  // The ""+ concatenation turns a null value into "null" before it is encoded.
                  url += key + "=" + URLEncoder.encode(""+args.get(key), "utf-8") + "&"; 
              }
         }
         return url;
    }
    
    /**
     * Reads the entity line by line, joins the lines without separators and prints the result to
     * standard output. A null response returns at once; a read error prints a stack trace.
     */
    private void showResponseResult(HttpResponse response)
    {  
        if (null == response)  
        {  
            return;  
        }     
        HttpEntity httpEntity = response.getEntity();  
        try  
        {  
            InputStream inputStream = httpEntity.getContent();  
            BufferedReader reader = new BufferedReader(new InputStreamReader(  
                    inputStream));  
            String str = "";  
            String result = "";  
            while (null != (str = reader.readLine()))  
            {  
                result += str;  
            }  
            System.out.println(result);  
        }   
        catch (Exception e)  
        {  
            e.printStackTrace();  
        }  
    }  
}
