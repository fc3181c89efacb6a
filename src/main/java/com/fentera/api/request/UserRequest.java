/*
 * Builds parameter maps for the server's user endpoints and hands them to the transport inherited
 * from AsyncRequest. Methods that return a model call httpGet or httpPost directly and turn the
 * response string into a JSON model with a new Gson each time. Callback methods instead pass the
 * path, the map and the result class to request and return nothing. The stored context lets the
 * login and registration calls attach the PushManager client id. The avatar upload skips the
 * inherited helpers and builds its own multipart POST.
 */
package com.fentera.api.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.ChangePasswordJson;
import com.fentera.api.json.system.VoucherJson;
import com.fentera.api.json.user.MeCenterJson;
import com.fentera.api.json.user.MessageCountJson;
import com.fentera.api.json.user.PlanJson;
import com.fentera.api.json.user.PlanResult;
import com.fentera.api.json.user.SearchJson;
import com.fentera.api.json.user.UserCenterJson;
import com.fentera.api.json.user.UserJson;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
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

public class UserRequest extends AsyncRequest {
	/**
	 * Kept for the PushManager.getClientid lookups in both signin overloads, register, loginNew
	 * and emailRegister; the superclass receives the same context.
	 */
	private Context _context;
	public UserRequest(Context context) {
		super(context);
		_context = context;
	}

	/**
	 * Synchronous login: the response of /user/login is parsed straight into UserJson, so
	 * malformed JSON surfaces to the caller as a Gson exception.
	 */
	public UserJson signin(String userName, String password) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("username", userName);
		args.put("password", password);
		// The client id is read at call time, so each login sends the push client id current for
		// _context.
		args.put("clientId", PushManager.getInstance().getClientid(_context));
		String response = httpGet("/user/login", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);

		return data;
	}

	/**
	 * Sends the same parameters as the synchronous signin, but the inherited request delivers the
	 * UserJson to callback instead of returning it.
	 */
	public void signin(String userName, String password, AsyncRequestCallback<UserJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("username", userName);
		args.put("password", password);
		args.put("clientId", PushManager.getInstance().getClientid(_context));
		request("/user/login", args, callback, UserJson.class);
	}

	/**
	 * @param token
	 * @param userId
	 * @param id     要查看的用户ID
	 * @return
	 */
	public UserJson get(String token, Integer userId, Integer id) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		// Both ids are sent as strings; concatenation turns a null Integer into the text "null"
		// rather than throwing.
		args.put("userId", "" + userId);
		args.put("id", "" + id);
		String response = httpGet("/user/get", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);

		return data;
	}

	/**
	 * Upload Uhead
	 *
	 * @param bitmap
	 * @param token
	 * @param userId
	 * @param targetId
	 * @return
	 * @throws Exception
	 */
	public String uploadUhead(Bitmap bitmap, String token, Integer userId, int targetId) throws Exception {
		// A new DefaultHttpClient is built for each upload, so the 20 s connect and read timeouts
		// set below apply only to this request.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		// 设定网络超时时间
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		// String.format fills the three %s slots in order; for example userId 5, token "abc" and
		// targetId 9 end the URL with userId=5&token=abc&targetId=9.
		String url = this.getUrl("/user/uploadUhead?userId=%s&token=%s&targetId=%s");
		url = String.format(url, userId, token, targetId);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Scales to exactly 200x200 with filtering and ignores the source aspect ratio, so a
		// non-square photo is stretched.
		Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Encodes the image as JPEG at quality 100 in memory; the bytes become the head part with
		// file name uhead.jpg.
		bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		// The same three values go into the multipart body as well as the query string.
		entity.addPart("token", new StringBody(token));
		entity.addPart("userId", new StringBody("" + userId));
		entity.addPart("targetId", new StringBody("" + targetId));
		entity.addPart("head", new ByteArrayBody(data, "uhead.jpg"));
		httpPost.setEntity(entity);
		HttpResponse response = httpClient.execute(httpPost, localContext);
		// The raw body is returned unparsed, whatever the HTTP status, and network failures
		// propagate as the declared Exception.
		String json = EntityUtils.toString(response.getEntity());
		return json;
	}

	public UserJson signup(String userName, Integer type, String password, String repassword, String smsKey, String smsCode) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("name", userName);
		args.put("password", password);
		// type must be non-null because toString is called on it.
		args.put("type", type.toString());
		args.put("smsKey", smsKey);
		args.put("smsCode", smsCode);

		String response = httpGet("/user/register", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);

		return data;
	}

	/**
	 * 注册
	 *
	 * @param userName
	 * @param type
	 * @param password
	 * @param repassword
	 * @param nickName
	 * @return
	 */
	public UserJson signup(String userName, Integer type, String password, String repassword, String smsKey, String smsCode, String nickName) {
		Map<String, Object> args = new HashMap<>();
		args.put("name", userName);
		args.put("password", password);
		args.put("type", type.toString());
		args.put("smsKey", smsKey);
		args.put("smsCode", smsCode);
		// Sends the same request as the six-argument signup plus a nickname field.
		args.put("nickname", nickName);
		String response = httpGet("/user/register", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);
		return data;
	}

	/**
	 * Full registration: unlike the signup overloads, type, birthday and the region ids go into
	 * the map as boxed numbers rather than strings, and the push client id is attached.
	 */
	public UserJson register(Integer type, String userName, String password, String gestureCode, String smsCode, String smsKey, String role, long birthday, String groupName, String xNickname, int region, int city, int county) {
		String nickname = xNickname;
		// A null nickname becomes an empty string, so the map never holds null for it, and an
		// empty one stays empty.
		if (nickname == null || nickname.equals("")) {
			nickname = "";
		}
		Map<String, Object> args = new HashMap<>();
		args.put("name", userName);
		args.put("password", password);
		args.put("type", type);
		args.put("smsKey", smsKey);
		args.put("smsCode", smsCode);
		args.put("nickname", nickname);
		args.put("gesturePass", gestureCode);
		// role is sent under the key identity and groupName under accountName.
		args.put("identity", role);
		args.put("birthday", birthday);
		args.put("accountName", groupName);
		args.put("clientId", PushManager.getInstance().getClientid(_context));
		args.put("regionId", region);
		args.put("cityId", city);
		args.put("countryId", county);

		String response = httpGet("/user/register", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);
		return data;
	}

	/**
	 * @param token
	 * @param userId
	 * @param targetId 登录用户，为当前登录用户的ID
	 * @param name     需要更改字段名称
	 * @param value    更改字段内容
	 * @return
	 */
	public BaseJson<Object> update(String token, Integer userId, Integer targetId, String name, String value) {
		// Single-field update: name becomes the parameter key itself, so name "nickname" with
		// value "Tom" sends nickname=Tom alongside token, userId and targetId. A name equal to one
		// of those three keys overwrites that entry.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("targetId", targetId);
		args.put(name, value);
		String response = httpGet("/user/update", args);
		Gson gson = new Gson();
		// Parsing with the raw BaseJson class means any field typed by its parameter gets Gson's
		// default types, such as maps, lists and doubles.
		BaseJson<Object> data = gson.fromJson(response, BaseJson.class);

		return data;
	}

	/**
	 * Updates identity, gesture password, nickname, the birthDate string and the three region ids
	 * in a single /user/update call.
	 */
	public BaseJson<Object> update(String token, Integer userId, Integer targetId, String identity, String gesturePass, String nickname, String birthday, int regionId, int cityId, int countyId) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("targetId", targetId);
		args.put("gesturePass", gesturePass);
		args.put("identity", identity);
		args.put("nickname", nickname);
		args.put("birthDate", birthday);
		args.put("regionId", regionId);
		args.put("cityId", cityId);
		args.put("countyId", countyId);
		String response = httpGet("/user/update", args);
		Gson gson = new Gson();
		BaseJson<Object> data = gson.fromJson(response, BaseJson.class);

		return data;
	}

	/**
	 * Updates personal details; sex is sent as gender and live as liveArea.
	 */
	public BaseJson<Object> update(String token, Integer userId, Integer targetId, String nick, String realName,
	                               Integer sex, String dateTime, int regionId, int cityId, int countyId, String live) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("targetId", targetId);
		args.put("nickname", nick);
		args.put("realName", realName);
		args.put("gender", sex);
		args.put("birthDate", dateTime);
		args.put("regionId", regionId);
		args.put("cityId", cityId);
		args.put("countyId", countyId);
		args.put("liveArea", live);
		String response = httpGet("/user/update", args);
		Gson gson = new Gson();
		BaseJson<Object> data = gson.fromJson(response, BaseJson.class);
		return data;
	}

	/**
	 * 单独修改所属城市
	 *
	 * @param token
	 * @param userId
	 * @param targetId
	 * @param region
	 * @param city
	 * @param county
	 * @return
	 */
	public BaseJson<Object> updateCityForUser(String token, Integer userId, Integer targetId, int region, int city, int county) {
		// Only the region fields change; it uses the same /user/update endpoint as the update
		// overloads.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("targetId", targetId);
		args.put("regionId", region);
		args.put("cityId", city);
		args.put("countyId", county);
		String response = httpGet("/user/update", args);
		Gson gson = new Gson();
		BaseJson<Object> data = gson.fromJson(response, BaseJson.class);
		return data;
	}

	/**
	 * Login by numeric user id against /user/login.userId; unlike signin, no push client id is
	 * sent.
	 */
	public UserJson signinByUid(Integer userId, String password) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("userId", "" + userId);
		args.put("password", password);
		String response = httpGet("/user/login.userId", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);

		return data;
	}

	/**
	 * mood must be non-null because toString is called on it.
	 */
	public BaseJson<?> mood(String token, String userId, Integer mood) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("mood", mood.toString());
		String response = httpGet("/user/mood", args);
		Gson gson = new Gson();
		// The body is parsed as UserJson and returned through the wider BaseJson<?> type, which it
		// must extend to compile.
		UserJson data = gson.fromJson(response, UserJson.class);

		return data;
	}

	public ChangePasswordJson resetPassword(String token, String userId, String password, String newPassword) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		// The current password is sent as oriPassword and the new one as newPassword, with no
		// comparison made locally.
		args.put("oriPassword", password);
		args.put("newPassword", newPassword);
		String response = httpGet("/user/resetPassword", args);
		Gson gson = new Gson();
		ChangePasswordJson data = gson.fromJson(response, ChangePasswordJson.class);

		return data;
	}

	/**
	 * 搜索好友
	 *
	 * @param token
	 * @param userId
	 * @param keyword
	 * @param nowPage
	 * @param pageNum
	 * @return
	 */
	public SearchJson search(String token, int userId, String keyword, Integer nowPage, Integer pageNum) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("keyword", keyword);
		// Paging values go out as strings: nowPage 1 and pageNum 20 send "1" and "20", and a null
		// sends "null".
		args.put("nowPage", "" + nowPage);
		args.put("pageNum", "" + pageNum);
		String response = httpGet("/buddy/search", args);
		Gson gson = new Gson();
		SearchJson data = gson.fromJson(response, SearchJson.class);
		return data;
	}

	public PlanJson getPlan(String token, String userId, String targetUserId) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		// targetUserId is sent under the key planId.
		args.put("planId", targetUserId);
		String response = httpGet("/user/getPlan", args);
		Gson gson = new Gson();
		PlanJson data = gson.fromJson(response, PlanJson.class);
		return data;
	}

	public BaseJson savePlan(String token, String userId, String targetUserId, PlanResult plan) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		args.put("userId", userId);
		args.put("planId", targetUserId);
		// fastjson serialises the whole plan into one string parameter, userPlan, which httpPost
		// sends.
		String userPlan = JSON.toJSONString(plan);
		args.put("userPlan", userPlan);
		String response = httpPost("/user/savePlan", args);
		Gson gson = new Gson();
		return null;
	}

	/**
	 * 用户个人中心
	 *
	 * @param requestToken
	 * @param userToken
	 * @param userId
	 * @param targetId
	 * @param callback
	 */
	public void centerRequest(String requestToken, String userToken, String userId, String targetId, AsyncRequestCallback<UserCenterJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		// userToken is sent under the key token; the UserCenterJson result reaches callback
		// through request.
		args.put("token", userToken);
		args.put("userId", userId);
		args.put("targetId", targetId);
		request("/user/center", args, callback, UserCenterJson.class);
	}

	/**
	 * Login through /user/loginNew; loginType and client are sent as given, alongside the push
	 * client id.
	 */
	public UserJson loginNew(String account, String password, int loginType, int client) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("account", account);
		args.put("password", password);
		args.put("loginType", loginType);
		args.put("client", client);
		args.put("clientId", PushManager.getInstance().getClientid(_context));
		String response = httpGet("/user/loginNew", args);
		Gson gson = new Gson();
		UserJson data = gson.fromJson(response, UserJson.class);

		return data;
	}

	/**
	 * 验证手机号码
	 *
	 * @param phoneNum
	 * @return
	 */
	public BaseJson<Object> phoneCheck(String phoneNum) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phoneNum", phoneNum);
		String response = httpGet("/user/phonecheck", args);
		Gson gson = new Gson();
		// The check result comes back as a BaseJson parsed with the raw class, so its status
		// fields tell the caller the outcome.
		BaseJson<Object> data = gson.fromJson(response, BaseJson.class);
		return data;
	}
	/**
	 * 验证用户名
	 */
	public void nameCheck(String userName, AsyncRequestCallback<BaseJson> callback){
		Map<String,Object> args = new HashMap<String,Object>();
		// The name is sent under the key userName.
		args.put("userName",userName);
		request("/user/register.namecheck",args,callback, BaseJson.class);
	}

	/**
	 * 验证邮箱
	 */
	public void emailCheck(String userName, AsyncRequestCallback<BaseJson> callback){
		Map<String,Object> args = new HashMap<String,Object>();
		// The parameter called userName carries the address and is sent under the key email.
		args.put("email",userName);
		request("/user/emailcheck",args,callback, BaseJson.class);
	}

	/**
	 * 获取优惠券
	 */
	public void getVouchers(String userToken, int userId, AsyncRequestCallback<VoucherJson> callback){
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("token",userToken);
		args.put("userId",userId);
		request("/user/vouchers",args,callback, VoucherJson.class);
	}

	/**
	 * 获取分享地址
	 */
	public void getShareUrl(String userToken, int userId, AsyncRequestCallback<BaseJson> callback){
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("token",userToken);
		args.put("userId",userId);
		request("/user/shareUrl",args,callback, BaseJson.class);
	}

	/**
	 * 用户个人数据
	 */
	public void getMeData(String userToken, int userId,int targetId,int timeUnit,AsyncRequestCallback<MeCenterJson> callback){
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("token",userToken);
		args.put("userId",userId);
		args.put("targetId",targetId);
		// targetId and timeUnit are passed through unchanged.
		args.put("timeUnit",timeUnit);
		request("/user/me",args,callback, MeCenterJson.class);
	}

	/**
	 * 用户邮箱注册
	 */
	public void emailRegister(String email, String password, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> args = new HashMap<>();
		args.put("email", email);
		args.put("password", password);
		// client is fixed at 31 here, whereas loginNew takes it from the caller.
		args.put("client", 31);
		args.put("clientId", PushManager.getInstance().getClientid(_context));
		request("/user/emailRegister", args, callback, BaseJson.class);
	}

	/**
	 * 更新配置(pushMessage)
	 */
	public void upDataPushmessageConfig(String userToken, int userId,int pushMessage, AsyncRequestCallback<BaseJson> callback) {
		Map<String, Object> args = new HashMap<>();
		args.put("token", userToken);
		args.put("userId", userId);
		// pushMessage is sent as the integer given.
		args.put("pushMessage",pushMessage);
		request("/user/updateConfig",args,callback,BaseJson.class);
	}

	/**
	 * 获取未读消息条数
	 */
	public void getMessageCount(String userToken, int userId,AsyncRequestCallback<MessageCountJson> callback){
		Map<String,Object> args = new HashMap<>();
		args.put("token",userToken);
		args.put("userId",userId);
		request("/user/newMsgCount",args,callback,MessageCountJson.class);
	}

	/**
	 * 设置备注
	 * @param remark
	 */
	public void setRemark(String userToken, int userId, int targetId, String remark, AsyncRequestCallback<BaseJson> callback){
		Map<String,Object> args = new HashMap<>();
		args.put("token",userToken);
		args.put("userId",userId);
		args.put("targetId",targetId);
		// remark is sent as given, so an empty string is sent as empty.
		args.put("remark",remark);
		request("/user/setRemark",args,callback,BaseJson.class);
	}
}
