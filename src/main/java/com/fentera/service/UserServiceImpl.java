/*
 * Refreshes the operated user from the server. updateUser reads the current auth from the shared
 * AuthorizeServiceImpl, fetches a UserJson with that token and id, and hands it to updateDatabase.
 * updateDatabase writes sign-in user fields through SigninUserContext only when its flag is true.
 */
package com.fentera.service;

import android.content.ContentValues;
import android.content.Context;

import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.po.User;
import com.fentera.po.UserAuth;

import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl implements UserService {

	
	private Context context;

	
	public UserServiceImpl(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void updateUser() {
		AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(context);
		UserRequest userRequest = new UserRequest(context);
		UserAuth userAuth = authorizeService.getUserAuth();
		// The operated user's id is passed twice, as both the user asked for and the requester.
		// getUserAuth must return a record, or this line throws NullPointerException.
		UserJson json = userRequest.get(userAuth.getUserToken(), userAuth.getUserId(), userAuth.getUserId());
		// With false, the block that builds the sign-in record is skipped.
		updateDatabase(json,false);
	}
	
	
	private void updateDatabase(UserJson userJson, Boolean needUpdateToken){
		List<User> allMemberList = new ArrayList<User>();
		for(User user:userJson.getResult().getAccount().getMembers())
		{
			allMemberList.add(user);
		}
		String newestUserId;
		newestUserId= userJson.getResult().getUser().getId()+"";
		if(needUpdateToken){
			// Copies the reply's profile fields and its token into ContentValues under keys such
			// as userId, token and isAdmin, then passes them to SigninUserContext.saveOrUpdate.
			SigninUserContext sContext = new SigninUserContext(context);
			ContentValues signinUser  = new ContentValues();
			signinUser.put("userId", userJson.getResult().getUser().getId());
			signinUser.put("userName", userJson.getResult().getUser().getName());
			signinUser.put("realName", userJson.getResult().getUser().getRealName());
			signinUser.put("nickName", userJson.getResult().getUser().getNickname());
			signinUser.put("portrait", userJson.getResult().getUser().getAvatarUri());
			signinUser.put("gender", userJson.getResult().getUser().getGender());
			signinUser.put("QQ", userJson.getResult().getUser().getQq());
			signinUser.put("token", userJson.getResult().getToken());
			signinUser.put("address", userJson.getResult().getUser().getPostAddress());
			signinUser.put("postCode", userJson.getResult().getUser().getPostCode());
			signinUser.put("isCity", userJson.getResult().getUser().getIsCity());
			signinUser.put("isAdmin", userJson.getResult().getUser().getIsAdmin());
			sContext.saveOrUpdate(signinUser);	
		}
		
	}

	
}
