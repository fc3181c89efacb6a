/*
 * Wraps the training-plan endpoints: daily tasks and results, the game list, fetching, saving,
 * adding, copying and deleting plan details, and course records. Each method builds a new map with
 * the user token under token plus the ids. savePlan, addPlan and addDetail pass it to post; the
 * rest pass it to request. Each call also supplies a callback and the class the reply is parsed
 * into. Plan, TrainingSolution and Formulate arguments are turned into JSON text with fastjson and
 * sent as one parameter. Unlike CenterNewRequest, instances come from the public constructor.
 */
package com.fentera.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.IntegerJson;
import com.fentera.api.json.training.DailyResultJson;
import com.fentera.api.json.training.Formulate;
import com.fentera.api.json.training.Plan;
import com.fentera.api.json.training.TrainingGameRecordJson;
import com.fentera.api.json.training.TrainingRecordJson;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.TrainingSolutionJson;
import com.fentera.api.json.training.UserPlanJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 新版训练网络请求
 * 
 * 
 */
public class NewTrainingRequest extends AsyncRequest {

	private Context _context;
	private static NewTrainingRequest _newTrainingRequest;

	public NewTrainingRequest(Context context) {
		super(context);
		this._context = context;
	}

	/**
	 * 每日任务
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param callback
	 */
	public void getDailyTask(String requestToken, String userToken, String userId, String targetId, String taskTiem, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		// taskTiem is sent under the key taskTime. Unlike CenterNewRequest.getDailyTask, the reply
		// is parsed only as BaseJson.
		arg.put("taskTime", taskTiem);
		this.request("/training/dailyTask", arg, callback, BaseJson.class);
	}

	/**
	 * 获取游戏列表
	 * 
	 * @param userToken
	 * @param userId
	 * @param callback
	 */
	public void getGameList(String requestToken, String userToken, String userId, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		// The method name says game list, but the endpoint is /training/abilityList.
		this.request("/training/abilityList", arg, callback, BaseJson.class);
	}

	/**
	 * 获取训练方案
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param week
	 * @param callback
	 */
	public void getPlan(String userToken, Integer userId, Integer targetId, Integer week, AsyncRequestCallback<UserPlanJson> callback) {
		Map<String, Object> data = new HashMap<String, Object>();
		// 加入基础信息
		data.put("token", userToken);
		data.put("userId", userId);
		data.put("targetId", targetId);
		// week is sent as a boxed Integer; the reply comes from the V6 plan endpoint as
		// UserPlanJson.
		data.put("week", week);
		this.request("/training/getPlanV6", data, callback, UserPlanJson.class);
	}

	/**
	 * 保存修改的方案
	 * 
	 * @param userToken
	 * @param userId
	 * @param plan
	 * @param callback
	 */
	public void savePlan(String userToken, Integer userId, Plan plan, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> data = new HashMap<String, Object>();
		// 加入基础信息
		data.put("token", userToken);
		data.put("userId", userId);
		// fastjson flattens the whole Plan into one JSON string under planJson, and post carries
		// it, so the plan reaches the server as a single text value.
		data.put("planJson", JSON.toJSONString(plan));
		this.post("/training/savePlan", data, callback, BaseJson.class);
	}

	/**
	 * 删除指定方案
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param detailId
	 * @param callback
	 */
	public void deleteSoluton(String requestToken, String userToken, int userId, int targetId, int detailId, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		arg.put("detailId", detailId);
		this.request("/training/deleteDetail", arg, callback, BaseJson.class);
	}

	/**
	 * 添加一种新的训练方案 因为是全新的不用copydetailid
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param callback
	 */
	public void addPlan(String userToken, int userId, int targetId, TrainingSolution addSolution, AsyncRequestCallback<IntegerJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		// The new detail is sent whole as JSON text under detailJson, with no copyDetailId.
		// addDetail below uses the same endpoint with copyDetailId and name instead, and both
		// expect an IntegerJson reply.
		arg.put("detailJson", JSON.toJSONString(addSolution));
		this.post("/training/addDetail", arg, callback, IntegerJson.class);
	}

	/**
	 * 不用于新建，而是复制
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param copyDetailId
	 * @param name
	 * @param callback
	 */
	public void addDetail(String userToken, int userId, int targetId, int copyDetailId, String name, AsyncRequestCallback<IntegerJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		// This variant hits the same /training/addDetail endpoint as addPlan, but it sends the id
		// of the detail to copy plus the new name instead of a JSON body.
		arg.put("copyDetailId", copyDetailId);
		arg.put("name", name);
		this.post("/training/addDetail", arg, callback, IntegerJson.class);
	}

	/**
	 * 所有训练相关详情
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param callback
	 */
	public void getDailyResult(String requestToken, String userToken, int userId, int targetId, String taskTime, AsyncRequestCallback<DailyResultJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		arg.put("taskTime", taskTime);
		// Same endpoint as CenterNewRequest.getDailyResult, but the ids are ints and the reply is
		// parsed as DailyResultJson.
		this.request("/training/dailyResult", arg, callback, DailyResultJson.class);
	}

	/**
	 * 新的api设置的提示和方法
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param taskTime
	 * @param callback
	 */
	public void getDailyResultNew(String userToken, int userId, int targetId, String taskTime, AsyncRequestCallback<TrainingGameRecordJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		arg.put("taskTime", taskTime);
		// Calls the dailyResultNew endpoint and parses the reply as TrainingGameRecordJson.
		this.request("/training/dailyResultNew", arg, callback, TrainingGameRecordJson.class);
	}

	/**
	 * 更改定向功能
	 * 
	 * @param userToken
	 * @param callback
	 */
	public void formulate(String userToken, int userId, Formulate formulate, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		// Formulate goes out as JSON text under formulateJson through request. addPlanV6 sends the
		// same key to /training/addV6 and gets a TrainingSolutionJson back instead of BaseJson.
		arg.put("formulateJson", JSON.toJSONString(formulate));
		this.request("/training/formulate", arg, callback, BaseJson.class);
	}

	/**
	 * 添加可选课程
	 * 
	 * @param userToken
	 * @param userId
	 * @param formulate
	 * @param callback
	 */
	public void addPlanV6(String userToken, int userId, Formulate formulate, AsyncRequestCallback<TrainingSolutionJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("formulateJson", JSON.toJSONString(formulate));
		this.request("/training/addV6", arg, callback, TrainingSolutionJson.class);
	}

	/**
	 * 获取最近一次训练的能力数组
	 * 
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param loadType
	 *            1:可选课程 2:收藏课程
	 * @param callback
	 */
	public void getTraningRecords(String userToken, int userId, int targetId, int loadType, AsyncRequestCallback<TrainingRecordJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("targetId", targetId);
		// loadType is not checked here, so any value beyond the ones listed above reaches the
		// server unchanged.
		arg.put("loadType", loadType);
		this.request("/training/trainingCourse", arg, callback, TrainingRecordJson.class);
	}
}
