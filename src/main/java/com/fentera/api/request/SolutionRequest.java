/*
 * Builds calls to the solution endpoints. Each method puts the user token under "token", adds its
 * own fields to a fresh map, and hands the path, map, callback and expected JSON class to the
 * inherited request. The one exception is the second postSubmit, which calls httpGet and returns
 * its raw string. One shared instance is created lazily by getInstance and reused by every later
 * caller.
 */
package com.fentera.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.evaluation.ProgramJson;
import com.fentera.api.json.evaluation.SolutionValueJson;
import com.fentera.api.json.test.DailyTestJson;
import com.fentera.api.json.test.ReportJson;
import com.fentera.api.json.test.TestPayTypeJson;
import com.fentera.api.json.test.TestReportListJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolutionRequest extends AsyncRequest {
	/**
	 * Holds the single instance and is filled on the first getInstance call.
	 */
	private static SolutionRequest _solutionRequest;
	private Context _context;

	/**
	 * Only the Context from the very first call is stored. Later calls return the existing
	 * instance and drop their context argument.
	 */
	public static SolutionRequest getInstance(Context context) {
		if (_solutionRequest == null) {
			_solutionRequest = new SolutionRequest(context);
		}
		return _solutionRequest;
	}

	private SolutionRequest(Context context) {
		super(context);
		_context = context;
	}

	public void getProgram(String requestToken, String userToken, String userId,
			AsyncRequestCallback<ProgramJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
        args.put("userId",userId);
		request("/solution/get",args, callback,
				ProgramJson.class);
	}

	public void getExamination(String requestToken, String userToken, String userId,String solutionId,
			AsyncRequestCallback<SolutionValueJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
        args.put("userId",userId);
        args.put("solutionId", solutionId);
		request("/solution/start",args, callback,
				SolutionValueJson.class);
	}

	public void getExaminationNew(String requestToken, String userToken,
			String userId, String taskId,
			AsyncRequestCallback<SolutionValueJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
        args.put("userId",userId);
        args.put("taskId", taskId);
		request("/solution/startNew",args, callback,
				SolutionValueJson.class);
	}

	public void getDailySolution(String requestToken, String userToken, String userId,
			String targetId,String taskTime, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
        args.put("userId",userId);
        args.put("targetId",targetId);
        args.put("taskTime", taskTime);
		request("/solution/dailySolution", args, callback,
				BaseJson.class);
	}

	/**
	 * answers is sent exactly as the caller serialized it. Compare submitPart, which builds the
	 * answers string itself from one time/data pair.
	 */
	public void postSubmit(String requestToken, String userToken, String userId, 
			String solutionId,String useTime,String id,String spId,String name,String tel,
			String taskId,String answers,AsyncRequestCallback<ReportJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("solutionId", solutionId);
        args.put("userId",userId);
        args.put("useTime",useTime);
        args.put("id", id);
        args.put("spId",spId);
        args.put("name",name);
        args.put("tel",tel);
        args.put("taskId",taskId);
        args.put("answers", answers);
        
		request("/solution/submit", args, callback,
				ReportJson.class);
	}

	/**
	 * Exists only so fastjson can turn a time/data pair into a JSON object. The public fields time
	 * and data become the keys.
	 */
	class Answer {
		public Answer(String time, String data) {
			this.time = time;
			this.data = data;
		}

		public String time;
		public String data;
	}
	
	/**
	 * Blocking variant of the submit call. It also sends client, model and osVersion, and returns
	 * whatever string httpGet gives back without parsing it, so the caller must decode the reply
	 * itself.
	 */
	public String postSubmit(String requestToken, String userToken,
			String userId, int client, String model, String osVersion,
			String solutionId, String useTime, String id, String spId,
			String name, String tel, String taskId, String answers) {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("solutionId", solutionId);
		args.put("userId", userId);
		args.put("client", client);
		args.put("model", model);
		args.put("osVersion", osVersion);
		args.put("useTime", useTime);
		args.put("id", id);
		args.put("spId", spId);
		args.put("name", name);
		args.put("tel", tel);
		args.put("taskId", taskId);
		args.put("answers", answers);
		
		return httpGet("/solution/submit", args);
	}

	public void getDailyTestList(String requestToken, String userToken,
			String userId, String taskId,
			AsyncRequestCallback<DailyTestJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("userId", userId);
		args.put("taskId", taskId);
		request("/solution/dailyList", args, callback, DailyTestJson.class);
	}
	
	public void getReport(String requestToken, String userToken, String userId,String taskId,AsyncRequestCallback<ReportJson> callback){
		Map<String, Object> args = new HashMap<String,Object>();
		args.put("token", userToken);
		args.put("userId", userId);
		args.put("taskId", taskId);
		request("/solution/showReport",args,callback,ReportJson.class);
	}
	
	public void submitPart(String requestToken, String userToken, String userId,String taskId,String subId,
			String time,String data,AsyncRequestCallback<BaseJson> callback){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("userId", userId);
		args.put("taskId", taskId);
		args.put("subId", subId);
		// Wraps the single pair in a list so the server always gets an array. For example, time
		// "12" and data "a" give a one-element JSON array whose object has a time key "12" and a
		// data key "a".
		List<Answer> answers=new ArrayList<SolutionRequest.Answer>();
		answers.add(new Answer(time,data));
		String anwerstr = JSON.toJSONString(answers);
		args.put("answers", anwerstr);		
		request("/solution/submitPart", args, callback, BaseJson.class);
	}
	
	
	/**
	 * The ids come in as int and are boxed into the map, while most other methods here pass ids as
	 * strings.
	 */
	public void getReportList(String userToken, int userId,
			int targetId, AsyncRequestCallback<TestReportListJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
    	args.put("userId",userId);
    	args.put("targetId", targetId);
    	request("/solution/reportList",args, callback,
				TestReportListJson.class);
	}
	
	public void getSelectType(String userToken,int userId,
            int taskId, AsyncRequestCallback<TestPayTypeJson> callback){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
    	args.put("userId",userId);
    	// client is always sent as 31 here, whereas the blocking postSubmit takes client from its
    	// caller.
    	args.put("client", 31);
    	args.put("taskId", taskId);
		request("/solution/selectPayType", args, callback,
				TestPayTypeJson.class);
	}


}
