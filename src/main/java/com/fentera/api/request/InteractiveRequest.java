/*
 * Fetches the interactive game list through one shared instance, created on the first getInstance
 * call. It extends AccountRequest, so the account methods are also reachable through that
 * instance.
 */
package com.fentera.api.request;

import android.content.Context;

import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.evaluation.InteractiveJson;

import java.util.HashMap;
import java.util.Map;

public class InteractiveRequest extends AccountRequest {

	private Context _context;
	private static InteractiveRequest _interactiveRequest;

	private InteractiveRequest(Context context) {
		super(context);
		this._context = context;
	}

	public static InteractiveRequest getInstance(Context context) {
		// Once the instance exists, later contexts are ignored.
		if (_interactiveRequest == null) {
			_interactiveRequest = new InteractiveRequest(context);
		}
		return _interactiveRequest;
	}

	/**
	 * 
	 * @param requestToken
	 * @param userToken
	 * @param userId
	 * @param callback
	 */
	public void gameList(String requestToken, String userToken, String userId, AsyncRequestCallback<InteractiveJson> callback) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		this.request("/interactive/gameList", arg, callback, InteractiveJson.class);
	}

}
