/*
 * Fetches notification counts and paged system and invitation messages, and clears messages. Each
 * call runs synchronously: a map of token and user id, plus paging numbers where needed, goes to
 * the inherited httpGet. A new Gson then parses the returned text into the result class, and the
 * calling thread waits throughout.
 */
package com.fentera.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.fentera.api.AsyncRequest;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.notification.InvitesJson;
import com.fentera.api.json.notification.PollingJson;
import com.fentera.api.json.notification.SystemJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知、消息、提醒请求
 * 
 */
public class NotificationRequest extends AsyncRequest {

	public NotificationRequest(Context context) {
		super(context);
	}

	/**
	 * 轮询请求通知、消息、提醒的数量
	 * 
	 * @param token
	 * @param userId
	 * @return
	 */
	public PollingJson polling(String token, String userId) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		args.put("token", token);
		args.put("userId", userId);

		String responseBodyStr = this.httpGet("/notification/polling", args);
		// 通过gson转为json
		Gson gson = new Gson();
		// Gson gives null for a null or empty body, so callers must tolerate a null result.
		PollingJson data = gson.fromJson(responseBodyStr, PollingJson.class);
		return data;
	}

	/**
	 * 请求系统消息
	 * 
	 * @param token
	 * @param userId
	 * @param nowPage
	 * @param pageNum
	 */
	public SystemJson system(String token, String userId, Integer nowPage, Integer pageNum) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		args.put("token", token);
		args.put("userId", userId);
		// toString turns the page numbers into text, so page 2 with 20 per page sends "2" and
		// "20". A null Integer throws NullPointerException here.
		args.put("nowPage", nowPage.toString());
		args.put("pageNum", pageNum.toString());

		String responseBodyStr = this.httpGet("/notification/system", args);
		// 通过gson转为json
		Gson gson = new Gson();
		SystemJson data = gson.fromJson(responseBodyStr, SystemJson.class);
		return data;
	}

	/**
	 * 请求邀请消息
	 * 
	 * @param token
	 * @param userId
	 * @param nowPage
	 * @param pageNum
	 */
	public InvitesJson invites(String token, String userId, Integer nowPage, Integer pageNum) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		args.put("token", token);
		args.put("userId", userId);
		// Paging works as in system: the numbers become decimal text, and a null throws.
		args.put("nowPage", nowPage.toString());
		args.put("pageNum", pageNum.toString());

		String responseBodyStr = this.httpGet("/notification/invites", args);
		// 通过gson转为json
		Gson gson = new Gson();
		InvitesJson data = gson.fromJson(responseBodyStr, InvitesJson.class);
		return data;
	}

	/**
	 * 消息清除
	 * 
	 * @param token
	 * @param userId
	 * @return
	 */
	public BaseJson<?> clear(String token, String userId) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		args.put("token", token);
		args.put("userId", userId);

		String responseBodyStr = this.httpGet("/notification/clear", args);
		// 通过gson转为json
		Gson gson = new Gson();
		// Parsing into the raw BaseJson class leaves the payload type unbound. Any generic payload
		// field is therefore filled with Gson's plain map, list, string or number values.
		BaseJson<?> data = gson.fromJson(responseBodyStr, BaseJson.class);
		return data;
	}

}
