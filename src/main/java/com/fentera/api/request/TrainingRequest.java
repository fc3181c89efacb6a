/*
 * Calls training endpoints. center and listGameByAbility wait on httpGet and parse the reply with
 * Gson into TrainingCenterJson, while ablityList and updatePlan pass a map and callback to the
 * inherited request. The short updatePlan unpacks a TrainingSolution into the long form, which
 * turns the config into JSON text before sending.
 */
package com.fentera.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.AblityListJson;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.TrainingCenterJson;
import com.fentera.api.json.training.TraingConfig;
import com.fentera.api.json.training.TrainingSolution;

import java.util.HashMap;
import java.util.Map;

public class TrainingRequest extends AsyncRequest {
	public TrainingRequest(Context context) {
		super(context);
	}

	public TrainingCenterJson center(String userToken, String userId,String localGameIds) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("userId", userId);
		args.put("localGameIds", localGameIds);

		String response = httpGet("/training/center", args);
		Gson gson = new Gson();
		TrainingCenterJson data = gson.fromJson(response,
				TrainingCenterJson.class);
		return data;
	}

	public TrainingCenterJson listGameByAbility(String userToken,
			String userId, Integer ablityId) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("userId", userId);
		// Appending "" sends the ability id as text. For example, 7 becomes "7", and a null id
		// becomes "null".
		args.put("abId", ablityId + "");

		String response = httpGet("/training/listGameByAbility", args);
		Gson gson = new Gson();
		TrainingCenterJson data = gson.fromJson(response,
				TrainingCenterJson.class);
		return data;
	}

	public void ablityList(AsyncRequestCallback<AblityListJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		// userId is always sent as 0 by this overload.
		args.put("userId", 0);
		request("/training/abilityList", args, callback, AblityListJson.class);
	}

	public void ablityList(String token, Integer userId, AsyncRequestCallback<AblityListJson> callback) {
		// Delegates to the callback-only overload, so the request it sends carries userId 0.
		ablityList(callback);
	}

	/**
	 * 保存某天（week）计划中的方案：planId 为 week，默认方案为该方案
	 */
	public void updatePlan(String token, int userId, int targetId, int week, int type,
			TrainingSolution detail, AsyncRequestCallback<BaseJson> callback) {
		// week becomes planId, and the solution's id becomes defaultDetailId. For example, week 3
		// with a solution of id 12 sends planId 3 and defaultDetailId 12. A null detail throws
		// before anything is sent.
		updatePlan(token, userId, targetId, type, week, detail.getId(), detail.getConfig(), callback);
	}

	public void updatePlan(String token, int userId, int targetId, int type,
			int planId, int defaultDetailId,
			TraingConfig traingConfig,
			AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("targetId", targetId);
		args.put("type", type);
		args.put("planId", planId);
		args.put("defaultDetailId", defaultDetailId);
		// The config object is flattened to a JSON string with fastjson so it fits in a single map
		// entry.
		args.put("configJson", JSON.toJSONString(traingConfig));
		request("/training/updatePlanV6", args, callback, BaseJson.class);
	}
}
