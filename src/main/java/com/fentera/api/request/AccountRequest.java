/*
 * Wraps the account, invitation, member, address and price endpoints with one method each; every
 * method builds a fresh argument map and hands it to a method inherited from AsyncRequest. There
 * are two styles. acceptInvite, quit, kick, invite and addUser call httpGet, wait for the body
 * text on the calling thread and parse it with a new Gson into the result class. The other methods
 * return nothing and pass the map, a callback and the expected result class to request or post. No
 * state is kept between calls.
 */
package com.fentera.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.account.AcceptInviteJson;
import com.fentera.api.json.account.AccountMemberJson;
import com.fentera.api.json.account.InviteJson;
import com.fentera.api.json.account.ReceiveInfoJson;
import com.fentera.api.json.account.RefreshResultJson;
import com.fentera.api.json.account.SpacePriceJson;
import com.fentera.api.json.user.UserJson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 帐号基础功能 - 邀请管理 - 用户管理请求
 * 
 */
public class AccountRequest extends AsyncRequest {

	/**
	 * Only forwards the context to AsyncRequest; this class holds no fields of its own.
	 */
	public AccountRequest(Context context) {
		super(context);
	}

	/**
	 * 接收邀请
	 * 
	 * @param token
	 * @param userId
	 * @param inviteId
	 * @param accept
	 * @return
	 */
	public AcceptInviteJson acceptInvite(String token, String userId, String inviteId, String accept) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		// All four values go in exactly as given, so accept is whatever text the caller supplies;
		// nothing is checked before the call.
		args.put("token", token);
		args.put("userId", userId);
		args.put("inviteId", inviteId);
		args.put("accept", accept);

		// httpGet hands back the response body as text, so the caller's thread waits until the
		// network call finishes.
		String responseBodyStr = this.httpGet("/account/acceptInvite", args);
		// 通过gson转为json
		Gson gson = new Gson();
		// Gson returns null for a null or empty body, so callers must be ready for a null result.
		AcceptInviteJson data = gson.fromJson(responseBodyStr, AcceptInviteJson.class);
		return data;
	}

	/**
	 * 帐号信息更新
	 * 
	 * @param requestToken
	 * @param userToken
	 * @param userId
	 * @param accountId
	 * @param name
	 * @param callback
	 */
	public void accountUpdate(String requestToken, String userToken, int userId, int accountId, String name, AsyncRequestCallback<BaseJson> callback) {
		// userToken is what travels under the key token. The ids stay boxed Integers here, while
		// quit and kick convert theirs to text.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("token", userToken);
		data.put("userId", userId);
		data.put("accountId", accountId);
		data.put("name", name);
		// Goes through post rather than request; the outcome arrives later through callback,
		// parsed as BaseJson.
		this.post("/account/update", data, callback, BaseJson.class);
	}

	/**
	 * 退出家庭
	 * 
	 * @param token
	 * @param accountId
	 * @param userId
	 * @return
	 */
	public BaseJson quit(String token, Integer accountId, Integer userId) {
		// 参数
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", token);
		// String concatenation turns the Integer into its decimal text, so 12 becomes "12". A null
		// Integer becomes the text "null" instead of throwing.
		args.put("accountId", "" + accountId);
		args.put("userId", "" + userId);

		String responseBodyStr = this.httpGet("/account/quit", args);
		// 通过gson转为json
		Gson gson = new Gson();
		BaseJson data = gson.fromJson(responseBodyStr, BaseJson.class);
		return data;
	}

	/**
	 * 踢人
	 * 
	 * @param token
	 * @param userId
	 * @param accountId
	 * @param kickId
	 * @return
	 */
	public BaseJson kick(String token, Integer userId, Integer accountId, Integer kickId) {
		// 参数
		Map<String, Object> args = new HashMap<String, Object>();
		// Same shape as quit plus kickId; each Integer is sent as decimal text the same way.
		args.put("token", token);
		args.put("accountId", "" + accountId);
		args.put("userId", "" + userId);
		args.put("kickId", "" + kickId);

		String responseBodyStr = this.httpGet("/account/kick", args);
		// 通过gson转为json
		Gson gson = new Gson();
		BaseJson data = gson.fromJson(responseBodyStr, BaseJson.class);
		return data;
	}

	/**
	 * 邀请好友
	 * 
	 * @param token
	 * @param userId
	 * @param accountId
	 * @param requestId
	 *            被邀请的好友ID
	 * @return
	 */
	public InviteJson invite(String token, Integer userId, Integer accountId, Integer requestId) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		args.put("token", token);
		args.put("userId", "" + userId);
		args.put("accountId", "" + accountId);
		// The single requestId goes out under the plural key userIds as decimal text, so 42
		// becomes "42".
		args.put("userIds", "" + requestId);

		String responseBodyStr = this.httpGet("/account/invite", args);
		// 通过gson转为json
		Gson gson = new Gson();
		InviteJson data = gson.fromJson(responseBodyStr, InviteJson.class);
		return data;
	}

	/**
	 * 增加用户
	 * 
	 * @param token
	 * @param userId
	 * @param accountId
	 * @param nickname
	 *            昵称
	 * @param identity
	 *            身份
	 * @param birthday
	 *            生日
	 * @param gesturePass
	 *            密码
	 * @return
	 */
	public UserJson addUser(String token, Integer userId, Integer accountId, String nickname, String identity, Date birthday, String gesturePass, int regionId, int cityId,
			int countyId) {
		// 参数
		Map<String, Object> args = new HashMap<>();
		args.put("token", token);
		args.put("userId", "" + userId);
		args.put("accountId", "" + accountId);
		// trim drops leading and trailing whitespace, so "  Tom " is sent as "Tom". A null
		// nickname throws NullPointerException here, before any request is made.
		args.put("nickname", nickname.trim());
		args.put("identity", identity);
		// The birthday travels as milliseconds since the Unix epoch in decimal text, so one day
		// after the epoch gives "86400000". A null birthday throws NullPointerException.
		args.put("birthday", "" + birthday.getTime());
		args.put("gesturePass", gesturePass);
		// The three area ids are put in as boxed ints, not as text like userId and accountId
		// above.
		args.put("regionId", regionId);
		args.put("cityId", cityId);
		args.put("countyId", countyId);
		String responseBodyStr = this.httpGet("/account/addUser", args);
		// 通过gson转为json
		Gson gson = new Gson();
		UserJson data = gson.fromJson(responseBodyStr, UserJson.class);
		return data;
	}

	/**
	 *	检查名称是否正确
	 * @param userName
	 * @param callback
	 */
	public void namecheck(String userName, AsyncRequestCallback<BaseJson> callback) {
		// Needs no token or user id; only the name to check is sent, and the answer arrives
		// through callback as BaseJson.
		Map<String, Object> arg = new HashMap<>();
		arg.put("name", userName);
		this.request("/account/namecheck", arg, callback, BaseJson.class);
	}
	
	/**
	 * 获取收货地址
	 * @param token
	 * @param userId
	 * @param callback
	 */
	public void getReceiveInfo(String token, int userId, AsyncRequestCallback<ReceiveInfoJson> callback) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", token);
		arg.put("userId", userId);
		this.request("/account/getRecInfo", arg, callback, ReceiveInfoJson.class);
	}
	
	/**
	 * 保存并设置默认地址
	 * @param token
	 * @param userId
	 * @param accountId
	 * @param id
	 * @param userName
	 * @param mobile
	 * @param area
	 * @param addrDetail
	 * @param selected
	 * @param callback
	 */
	public void saveReceiveInfo(String token, int userId, int accountId, int id, String userName, String mobile, String area, String addrDetail, int selected, AsyncRequestCallback<BaseJson> callback) {
		// Every field of one address, including its id and the selected flag, goes into one map.
		// No value is checked or converted here, and the ints stay boxed Integers.
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", token);
		arg.put("userId", userId);
		arg.put("accountId", accountId);
		arg.put("id", id);
		arg.put("userName", userName);
		arg.put("mobile", mobile);
		arg.put("area", area);
		arg.put("addrDetail", addrDetail);
		arg.put("selected", selected);
		this.request("/account/saveRecInfo", arg, callback, BaseJson.class);
	}

	/**
	 * Sends only the token and user id to /account/spacePrice; the reply arrives through callback
	 * parsed as SpacePriceJson.
	 */
	public void getSpacePrice(String token, int userId, AsyncRequestCallback<SpacePriceJson> callback){
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", token);
		arg.put("userId", userId);
		this.request("/account/spacePrice", arg, callback, SpacePriceJson.class);
	}
	
	/**
	 *	获取能力中心数据
	 * @param token
	 * @param userId
	 * @param callback
	 */
	public void getAccountMenmberInfo(String token, int userId, AsyncRequestCallback<AccountMemberJson> callback){
		// The method name and the endpoint differ: it calls /account/center and parses the reply
		// as AccountMemberJson.
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", token);
		arg.put("userId", userId);
		this.request("/account/center", arg, callback, AccountMemberJson.class);
	}
	
	/**
	 * Sends token, user id and account id; the result arrives through callback as
	 * RefreshResultJson rather than a plain BaseJson.
	 */
	public void accountRefresh(String token, int userId, int accountId, AsyncRequestCallback<RefreshResultJson> callback){
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", token);
		arg.put("userId", userId);
		arg.put("accountId", accountId);
		this.request("/account/refresh", arg, callback, RefreshResultJson.class);
	}

}
