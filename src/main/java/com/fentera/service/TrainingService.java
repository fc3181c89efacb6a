/*
 * Calls two training endpoints through callApi, each with the token, the user id and one extra
 * parameter, and parses the reply into TrainingCenterJson with Gson.
 */
package com.fentera.service;

import android.content.Context;

import com.google.gson.Gson;
import com.fentera.api.json.TrainingCenterJson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 该service主要封装训练中心所需服务接口处理函数，
 * 获取相应UI显示所需数据。
 * 
 */
public class TrainingService extends BaseService{

	public TrainingService(Context context) {
		super(context);
	}

	/**
	 * 按能力分组获取训练中心列表
	 * @param userToken
	 * @param userId
	 * @param localGameIds
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public TrainingCenterJson getTrainingCenterJson(String userToken, String userId, String localGameIds) throws ClientProtocolException, IOException{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("userId", userId);
		params.put("localGameIds", localGameIds);
		
		String json = callApi("training/center", params);
		Gson gson = new Gson();
		// A new Gson is made on each call; the reply's keys must match TrainingCenterJson's field
		// names.
		TrainingCenterJson trainingCenter = gson.fromJson(json, TrainingCenterJson.class);
		return trainingCenter;
	
	}

	/**
	 * Same flow as getTrainingCenterJson, but with an abId parameter sent to
	 * training/listGameByAbility. Both methods share the reply type, so changes to
	 * TrainingCenterJson affect both. Network and I/O errors propagate to the caller.
	 */
	public TrainingCenterJson getTrainingCenterJsonByAbId(String userToken, String userId, String abId) throws ClientProtocolException, IOException{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("userId", userId);
		params.put("abId", abId);
		
		String json = callApi("training/listGameByAbility", params);
		Gson gson = new Gson();
		TrainingCenterJson trainingCenter = gson.fromJson(json, TrainingCenterJson.class);
		return trainingCenter;
	
	}
	
	
	
}
