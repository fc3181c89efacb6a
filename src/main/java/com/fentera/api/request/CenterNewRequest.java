/*
 * Training-center calls held in one shared instance: getInstance creates it on first use and
 * returns the same object afterwards. Each method puts the user token, user id and any target or
 * time fields into a map. It then passes the map to the inherited request with a callback and a
 * result class, and returns nothing.
 */
package com.fentera.api.request;

import android.content.Context;

import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.CenterNewJson;
import com.fentera.api.json.training.DailyTaskResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 新版训练中心
 * 
 *
 */
public class CenterNewRequest extends AsyncRequest {

	/**
	 * Set by the constructor, so with the singleton it holds the context from the first
	 * getInstance call.
	 */
	private Context _context;
	private static CenterNewRequest _centerNewRequest;

	private CenterNewRequest(Context context) {
		super(context);
		this._context = context;
	}

	public static CenterNewRequest getInstance(Context context) {
		// Only the first caller's context is used; later calls ignore their argument and get the
		// existing instance.
		if (_centerNewRequest == null) {
			_centerNewRequest = new CenterNewRequest(context);
		}
		return _centerNewRequest;
	}

	public void getCenterNew(String userToken, String userId, AsyncRequestCallback<CenterNewJson> callback) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		// Uses the V6 center endpoint; the ids are sent as the strings the caller passed.
		this.request("/training/centerV6", arg, callback, CenterNewJson.class);
	}

	/**
	 * 获取每日训练结果
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param callback
	 */
	public void getDailyResult(String requestToken, String userToken, String userId, String targetId, String taskTime, AsyncRequestCallback callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		arg.put("taskTime", taskTime);
		// The callback is untyped and the reply is parsed as BaseJson, so any specific payload
		// must be read from it by the caller.
		this.request("/training/dailyResult", arg, callback, BaseJson.class);
	}

	/**
	 * 历史训练数据
	 * 
	 * @param userToken
	 * @param userId
	 * @param callback
	 */
	public void getTimeLine(String requestToken, String userToken, String userId, String startTime, AsyncRequestCallback callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("startTime", startTime);
		this.request("/training/resultTimeLine", arg, callback, BaseJson.class);
	}
	
	/**
	 * 获取器官任务数据
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param callback
	 */
	public void getDailyTask(String requestToken, String userToken, String userId, String targetId, String date, AsyncRequestCallback<DailyTaskResult> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		// The date argument is sent under the key taskTime, the same key getDailyResult uses. The
		// reply is parsed as DailyTaskResult rather than BaseJson.
		arg.put("taskTime", date);
		this.request("/training/dailyTask", arg, callback, DailyTaskResult.class);
	}

}
