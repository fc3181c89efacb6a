/*
 * Calls system and account endpoints. Most methods build a parameter map, call httpGet, and turn
 * the returned string into a JSON class with a fresh Gson, handing the result straight back to the
 * caller. resetForgetPass and validPhone instead pass the map and a callback to the inherited
 * request. The constructor is public, so each caller creates its own instance.
 */
package com.fentera.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.provinces.Provinces;
import com.fentera.api.json.system.BindPhoneJson;
import com.fentera.api.json.system.SendSmsJson;
import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.json.system.VerifyJson;
import com.fentera.api.json.user.UserJson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemRequest extends AsyncRequest {
	public SystemRequest(Context context) {
		super(context);
	}

	public SendSmsJson sendSms(String mobile) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("mobile", mobile);

		String response = httpGet("/system/sendSms", args);
		Gson gson = new Gson();
		// Gson returns null when the response string is null and throws on malformed JSON. Callers
		// therefore need to handle both outcomes.
		SendSmsJson data = gson.fromJson(response, SendSmsJson.class);
		return data;
	}

	public SendSmsJson findPassword(String type, String isPhoneNotEmail) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("type", type);
		// The second argument goes to the server under the key "value", not under its parameter
		// name.
		args.put("value", isPhoneNotEmail);

		String response = httpGet("/system/findPassword", args);
		Gson gson = new Gson();
		SendSmsJson data = gson.fromJson(response, SendSmsJson.class);
		return data;
	}

	public void resetForgetPass(String userName, String smsCode,
			String smsKey,AsyncRequestCallback<VerifyJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		// type is fixed at "1". userName is sent as info and smsKey as value.
		args.put("type", "1");
		args.put("info", userName);
		args.put("value", smsKey);
		args.put("smsCode", smsCode);

		request("/system/resetForgetPass", args, callback, VerifyJson.class);
	}

	// 验证验证码
	public BaseJson<Object> validSmsCode(String phoneNum, String smsCode,
			String smsKey) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phone", phoneNum);
		args.put("smsKey", smsKey);
		args.put("smsCode", smsCode);

		String response = httpGet("/system/validSmsCode", args);
		Gson gson = new Gson();
		// Only the raw BaseJson class is given to Gson, so any generic value inside is read
		// without a concrete type.
		BaseJson<Object> data = gson.fromJson(response, BaseJson.class);
		return data;
	}
    
	public BaseJson resetPassword(int type, String info, String value,
			String smsKey, String smsCode) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("type", type);
		args.put("info", info);
		args.put("value", value);
		args.put("smsKey", smsKey);
		args.put("smsCode", smsCode);

		String response = httpGet("/system/resetPassword", args);
		Gson gson = new Gson();
		BaseJson<?> data = gson.fromJson(response, BaseJson.class);
		return data;
	}

	public BindPhoneJson bindPhone(String token, String userId, String phone,
			String smsCode, String smsKey) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("phone", phone);
		args.put("smsCode", smsCode);
		args.put("smsKey", smsKey);
		String response = httpGet("/system/bindPhone", args);

		Gson gson = new Gson();
		BindPhoneJson data = gson.fromJson(response, BindPhoneJson.class);
		return data;
	}

	public BaseJson<?> sendBindEmail(String token, String userId, String email) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("email", email);
		String response = httpGet("/system/sendBindEmail", args);
		Gson gson = new Gson();
		BaseJson<?> data = gson.fromJson(response, BaseJson.class);
		return data;
	}

	public UserJson addUser(String token, String userId, String accountId,
			String userName, Integer type, String password, String smsKey,
			String smsCode, String nickName) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("accountId", accountId);
		// Appending "" turns the Integer into text. For example, 2 becomes "2", and a null type
		// becomes the string "null".
		args.put("type", type + "");
		args.put("name", userName);
		args.put("nickname", nickName);
		args.put("password", password);
		args.put("smsCode", smsCode);
		args.put("smsKey", smsKey);

		String response = httpGet("/account/addUser", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);
		return data;
	}

	public List<Provinces> getareaConfig() {
		Map<String, Object> args = new HashMap<String, Object>();
		String response = httpGet("/system/areaConfig", args);
		// Stays null if any step below fails, so a missing field, a null response or bad JSON all
		// produce null.
		List<Provinces> list = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			// The province list is expected at result.data. Its string form is then reparsed as an
			// array.
			JSONObject okData = jsonObject.getJSONObject("result");
			String r = okData.getString("data");

			// fastjson maps each array element onto a Provinces object.
			list = JSON.parseArray(r, Provinces.class);
		} catch (Exception e) {
			// a malformed response yields null
		}
		return list;
	}

	public void validPhone(String phone, int type, AsyncRequestCallback<ValidPhoneJson> callback){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phone", phone);
	    // type is boxed as an Integer, unlike addUser, which sends its type as text.
	    args.put("type", type);
	    request("/system/validPhone",args,callback,ValidPhoneJson.class);
	}
}
