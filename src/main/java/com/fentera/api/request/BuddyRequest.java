/*
 * Wraps the friend endpoints: listing friends, liking, matching contacts by phone number, and
 * adding, answering and deleting friend requests. Each of these builds an argument map and hands
 * it to the inherited request or post, along with a callback and a result class. uploadCover is
 * the exception: it builds its own multipart POST with the Apache HTTP client, sends a JPEG of the
 * bitmap and returns the raw response text on the calling thread. Methods that act on another user
 * send that user's id under targetId.
 */
package com.fentera.api.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.BuddiesResultJson;
import com.fentera.api.json.buddy.MatchResultJson;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 朋友功能网络请求
 * 
 * 
 */
public class BuddyRequest extends AsyncRequest {

	public BuddyRequest(Context context) {
		super(context);
	}

	/**
	 * 获取朋友信息
	 * 
	 * @param userToken
	 * @param userId
	 * @param callback
	 */
	public void getBuddies(String userToken, int userId, AsyncRequestCallback<BuddiesResultJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		this.request("/buddy/list", arg, callback, BuddiesResultJson.class);
	}

	/**
	 * 发表赞
	 * 
	 * @param userToken
	 * @param userId
	 * @param touchedId
	 * @param callback
	 */
	public void touchLike(String userToken, int userId, int touchedId, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		// touchedId is sent under the key targetId, the same key buddyAdd, acceptBuddyMsg and
		// buddyDelete use.
		arg.put("targetId", touchedId);
		this.request("/buddy/like", arg, callback, BaseJson.class);
	}

	/**
	 * 通过手机号匹配查找好友
	 * 
	 * @param userToken
	 * @param userId
	 * @param list
	 * @param callback
	 */
	public void getMatch(String userToken, int userId, List<String> list, AsyncRequestCallback<MatchResultJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		// fastjson turns the list into JSON array text, so a list of "a" and "b" is sent as
		// ["a","b"] and an empty list as [], all inside the single parameter phones.
		arg.put("phones", JSON.toJSONString(list));
		// Goes through post, not request; the reply is parsed as MatchResultJson.
		this.post("/buddy/match", arg, callback, MatchResultJson.class);
	}

	/**
	 * 上传封面
	 * 
	 * @param bitmap
	 * @param userToken
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String uploadCover(Bitmap bitmap, String userToken, Integer userId) throws Exception {
		/** 一些配置 */
		HttpClient httpClient = new DefaultHttpClient();
		// A new client and context are created for every upload, so no connection or cookie state
		// carries over between calls.
		HttpContext localContext = new BasicHttpContext();
		// 超时设置
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		/** 请求地址 */
		String _url = getUrl("/buddy/uploadCover?userId=%s&token=%s");
		_url = String.format(_url, userId, userToken);
		HttpPost httpPost = new HttpPost(_url);

		/** 开始传输 */
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at quality 100, and the whole image is held in memory as
		// one byte array before sending.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		// token and userId are repeated as form parts beside the query string. The image part is
		// named cover, with file name ucover.jpg.
		entity.addPart("token", new StringBody(userToken));
		entity.addPart("userId", new StringBody("" + userId));
		entity.addPart("cover", new ByteArrayBody(data, "ucover.jpg"));
		httpPost.setEntity(entity);
		// execute blocks the calling thread. On Android this must not be the main thread, where
		// network access throws NetworkOnMainThreadException.
		HttpResponse response = httpClient.execute(httpPost, localContext);
		// The status code is not inspected, so an error body comes back as text just like a
		// success body, and the caller parses the JSON itself.
		String resultStr = EntityUtils.toString(response.getEntity());
		return resultStr;
	}

	/**
	 * 添加朋友
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetUserId
	 * @param callback
	 */
	public void buddyAdd(String userToken, int userId, int targetUserId, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetUserId);
		this.request("/buddy/add", arg, callback, BaseJson.class);
	}

	/**
	 * 接收朋友状态
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetUserId
	 * @param response
	 * @param messageId
	 * @param callback
	 */
	public void acceptBuddyMsg(String userToken, int userId, int targetUserId, int response, int messageId, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetUserId);
		arg.put("response", response);
		arg.put("messageId", messageId);
		// Answers go to /buddy/respAdd, beside /buddy/add, which sends the original request.
		this.request("/buddy/respAdd", arg, callback, BaseJson.class);
	}

	/**
	 * 删除朋友，双方都要删除
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetUserId
	 * @param callback
	 */
	public void buddyDelete(String userToken, int userId, int targetUserId, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		// Uses the same token, userId and targetId keys as buddyAdd, so both sides of a friendship
		// are addressed by the pair of ids.
		arg.put("targetId", targetUserId);
		this.request("/buddy/del", arg, callback, BaseJson.class);
	}

}
