/*
 * Contract for the sign-in session kept on the device, implemented by AuthorizeServiceImpl. It
 * covers reading the signed-in and currently operated users and their auth records, and storing
 * sign-in data, member lists and history. It also classifies an account string, removes a member
 * and logs out.
 */
package com.fentera.service;

import com.fentera.api.json.user.UserJson;
import com.fentera.po.Account;
import com.fentera.po.SigninHistory;
import com.fentera.po.User;
import com.fentera.po.UserAuth;

import java.util.List;

public interface AuthorizeService {
	
	User getAdminUser();
	
	User getCurrentMenber();

	User getCurrentUser();

	UserAuth getSigninAuth();

	UserAuth getUserAuth();
	
	User getSigninUser();

	List<User> getMemberList();
	
	void setCurrentUser(Integer userId);
	
	SigninHistory getLastHistory();
	
	void saveSigninAuth(UserJson json,String userName, String pwd);
	
	void saveUserAuth(UserJson json);
	
	void saveMemberListByJson(UserJson json);

	Integer getAccountType(String account);

	void saveHistory(String signinName, String signinPwd);

	void updateMemberInfo(User realUser);

	/**
	 * Null means success; any other value is an error message.
	 */
	String removeUser(Integer userId);

	void logout();
	
	String getAccoutName();
	
	void setAccountName(String accoutName);
	
	Account getAccount();
	
}
