/*
 * Keeps the signed-in account, its member users, auth records and last sign-in history in local
 * DAOs, behind one lazily built instance. saveSigninAuth wipes the users, accounts and auth
 * records, then saves the account and members from the server reply, then writes a sign-in auth
 * row. saveUserAuth marks which member is being operated on, so the signed-in user and the
 * operated user can differ. removeUser calls the account and user request classes and, on success,
 * refreshes the member list from a fresh user reply.
 */
package com.fentera.service;

import android.content.Context;
import android.util.Log;

import com.fentera.api.json.BaseJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.constant.AccountConstant;
import com.fentera.dao.AccountDao;
import com.fentera.dao.SigninHistoryDao;
import com.fentera.dao.UserAuthDao;
import com.fentera.dao.UserDao;
import com.fentera.po.Account;
import com.fentera.po.SigninHistory;
import com.fentera.po.User;
import com.fentera.po.UserAuth;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class AuthorizeServiceImpl implements AuthorizeService{

	private static AuthorizeServiceImpl authorizeServiceImpl;
	private UserAuthDao userAuthDao;
	private SigninHistoryDao signinHistoryDao;
	private UserDao userDao;
	private AccountDao accountDao;
	private Context context;
	private String accountName;
	
	
	private AuthorizeServiceImpl(Context context) {
		super();
		this.userAuthDao = new UserAuthDao(context);
		this.userDao = new UserDao(context);
		this.signinHistoryDao = new SigninHistoryDao(context);
		this.accountDao = new AccountDao(context);
		this.context = context;
	}

	/**
	 * Builds the instance on the first call only. The context passed on later calls is ignored, so
	 * every caller shares the DAOs made from the first context.
	 */
	public static AuthorizeServiceImpl getInstance(Context context){
		if(authorizeServiceImpl == null)
			authorizeServiceImpl = new AuthorizeServiceImpl(context);
		return authorizeServiceImpl;
	}
	
	
	/**
	 * 获取当前操作的用户对象
	 * @return
	 */
	public User getCurrentMenber() {
		// Looks up the user behind the current (operated) auth record, the same result as
		// getCurrentUser, and returns null when there is no such record.
		UserAuth userAuth = getUserAuth();
		if(userAuth == null)
			return null;
		return userDao.getByUserId(userAuth.getUserId());
	}

	/**
	 * 获取当前登录用户的身份验证对象
	 */
	public UserAuth getSigninAuth() {
		return userAuthDao.getSigninAuth();
	}
	
	/**
	 * 获取当前操作用户的身份验证对象
	 */
	public UserAuth getUserAuth() {
		return userAuthDao.getUserAuth();
	}
	
	/**
	 * 获取当前操作的用户对象（如果为管理用户，则返回操作的子用户对象）
	 */
	public User getCurrentUser()
	{
		User user = null;
		UserAuth userAuth = this.getUserAuth();
		if(userAuth != null){
			user = userDao.getByUserId(userAuth.getUserId());
		}
		return user;
	}
	
	/**
	 * 获取当前登录用户对象
	 * @return
	 */
	public User getSigninUser()
	{
		User user = null;
		UserAuth userAuth = this.getSigninAuth();
		if(userAuth != null){
			user = userDao.getByUserId(userAuth.getUserId());
		}
		return user;
	}
	
	
	
	/**
	 * 获取当前用户的子账号
	 * @return
	 */
	public List<User> getMemberList()
	{
		List<User> users;
		try{
			
			// Any exception from the DAO is caught and turned into an empty list, so callers see
			// no failure here.
			users = userDao.getList();
		}catch(Exception e){
			users = new ArrayList<User>();
		}
		return users;
	}
	
	/**
	 * 设置当前（可操作）的用户对象
	 * @param userId
	 */
	public void setCurrentUser(Integer userId)
	{
		Log.d("登录用户", ""+userId);
		userAuthDao.setCurrentUser(userId);
	}
	
	
	/**
	 * 获取最后一次登录的历史记录
	 */
	public SigninHistory getLastHistory() {
		
		
		return signinHistoryDao.getCurrentHistory();
	}
	

	/**
	 * 保存登录认证信息
	 */
	public void saveSigninAuth(UserJson json, String signinName, String signinPwd) {
		// Clearing must come first, because saveMemberListByJson below writes into these same
		// stores and clearing after it would remove the new members.
		userDao.clear();
		accountDao.clear();
		userAuthDao.clear();
		saveMemberListByJson(json);
		saveSigninAuth(json.getResult().getUser().getId(),json.getResult().getToken(),signinName,signinPwd);
	}
	


	/**
	 * 保存操作用户信息
	 * @param json
	 */
	public void saveUserAuth(UserJson json) {
		saveUserAuth(json.getResult().getUser().getId(),json.getResult().getToken());
	}	

	
	/**
	 * 获取帐号类型
	 * @param account
	 * @return
	 */
	public Integer getAccountType(String account) {
		//邮件验证正则
		String email = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
		//手机号码验证正则
		String phone = "^1[3-8]\\d{9}$";
		
		// Phone is tried first: a 1, then a digit 3-8, then nine digits, eleven in all, so
		// 13812345678 gives ACCOUNT_PHONE. Only non-phone strings are tested as email, and a
		// string matching neither, such as abc, gives ACCOUNT_UDEFINE.
		Pattern regexPhone = Pattern.compile(phone);
		Pattern regexEmail = Pattern.compile(email);
		Boolean isPhone = regexPhone.matcher(account).matches();
		if(isPhone){
			return AccountConstant.ACCOUNT_PHONE;
		}else{
			Boolean isEmail = regexEmail.matcher(account).matches();
			if(isEmail)
				return AccountConstant.ACCOUNT_EMAIL;
			else	
				return AccountConstant.ACCOUNT_UDEFINE;
		}
	}
	
	
	/**
	 * Builds a fresh auth row marked as sign-in (isSignin 1) but not current (isCurrent 0). The
	 * auth store is cleared again right before saveOrUpdate matches on the userId column.
	 */
	private void saveSigninAuth(Integer userId, String userToken, String signinName, String signinPwd){
		UserAuth userAuth = new UserAuth();
		userAuth.setUserId(userId);
		userAuth.setUserToken(userToken);
		userAuth.setUserName(signinName);
		userAuth.setPassword(signinPwd);
		userAuth.setIsCurrent(0);
		userAuth.setIsSignin(1);
		userAuthDao.clear();
		userAuthDao.saveOrUpdate(userAuth,"userId", userId);
	}
	
	
	/**
	 * Reuses this user's existing auth row when there is one, so fields set at sign-in such as
	 * name, password and isSignin are kept and only the token and isCurrent change. setCurrentUser
	 * then tells the DAO which user is current.
	 */
	private void saveUserAuth(Integer userId, String auth){
		UserAuth auth1 = userAuthDao.getByUserId(userId);
		if(auth1 == null){
			auth1 = new UserAuth();
		};
		auth1.setUserId(userId);
		auth1.setUserToken(auth);
		auth1.setIsCurrent(1);
		userAuthDao.saveOrUpdate(auth1,"userId", userId);
		setCurrentUser(userId);
	}

	/**
	 * 保存账号会员列表
	 * @param json
	 */
	public void saveMemberListByJson(UserJson json) {
		// The account's own user is saved with the account id first. The loop skips the member
		// whose id equals that user's, so it is not written twice, and stamps every other member
		// with the same account id.
		Account account = json.getResult().getAccount();
		User accoutUser = json.getResult().getUser();
		accoutUser.setAccountId(account.getId());
		userDao.saveOrUpdate(accoutUser);
		accountDao.saveOrUpdate(account);
		for(User member:account.getMembers()){
			if(!(member.getId().equals(accoutUser.getId()))){
				member.setAccountId(account.getId());
				userDao.saveOrUpdate(member);
			}
		}
	}

	
	/**
	 * 保存登录历史信息和当前用户状态
	 * @param signinName
	 * @param signinPwd
	 */
	public void saveHistory(String signinName, String signinPwd) {
		SigninHistory history  = new SigninHistory();
		history.setUserName(signinName);
		history.setPassword(signinPwd);
		// Stored as whole seconds since the epoch: 1700000000123 ms becomes 1700000000.
		history.setCreatedTime((int) (new Date().getTime()/1000));
		signinHistoryDao.clear();
		signinHistoryDao.save(history); 
	}
	
	public void updateMemberInfo(User user){
		userDao.saveOrUpdate(user);
	}
	
	
	/**
	 * 移除指定的用户
	 * @param userId 用户编号
	 * @return 移除结果（null:成功,其他为报错信息）
	 */
	public String removeUser(Integer userId){
		// The first check requires the operated user to be the signed-in user. The second lets a
		// non-admin (isAdmin not 1) remove only themselves. Both getSigninUser and getCurrentUser
		// must return a user here.
		String ret = null;
		User signinUser = this.getSigninUser();
		User currentUser = this.getCurrentUser();
		UserAuth signinUserAuth = this.getSigninAuth();
		UserAuth currentUserAuth = this.getUserAuth();
		if(!currentUser.getId().equals(signinUser.getId())){
			ret = "您有没有权限进行此操作";
		}else if(!currentUser.getIsAdmin().equals(1) && !currentUser.getId().equals(userId)){
			ret = "您有没有权限进行此操作";
		}else{
			BaseJson info;
			UserJson json;
			AccountRequest request = new AccountRequest(context);
			UserRequest userRequest = new UserRequest(context);
			// Removing oneself uses quit with the operated user's token; on success the member
			// list is refetched and the operated user is reset to the signed-in one. Removing
			// another member uses kick with the signed-in token and only refreshes the member
			// list.
			if(signinUser.getId().equals(userId)){
				info = request.quit(currentUserAuth.getUserToken(), signinUser.getAccountId(), userId);
				if(info.getCode().equals(0)){
					json = userRequest.get(currentUserAuth.getUserToken(), currentUser.getId(), currentUserAuth.getUserId());
					this.saveMemberListByJson(json);
					this.setCurrentUser(signinUser.getId());
				}else{
					ret = info.getMsg();
				}
			}else{
				info = request.kick(signinUserAuth.getUserToken(), signinUserAuth.getUserId(), signinUser.getAccountId(), userId);
				if(info == null)
					return "踢出失败";
				else if(info.getCode().equals(0)){
					json = userRequest.get(currentUserAuth.getUserToken(), currentUser.getId(), currentUserAuth.getUserId());
					this.saveMemberListByJson(json);
				}else{
					ret = info.getMsg();
				}
				
			}
		}
		
		return ret;
	}
	
	
	/**
	 * 退出登录
	 */
	public void logout(){
		// Only auth records are cleared; stored users, accounts and history stay. A new
		// UserAuthDao is used here rather than the field.
		UserAuthDao authDao = new UserAuthDao(context);
		authDao.clear();
	}

	
	
	
	/**
	 * 获取当前账号的名称
	 */
	public String getAccoutName(){
		return accountName;
	}
	
	
	/**
	 * 获取当前账号
	 */
	public Account getAccount(){
		AccountDao accountDao = new AccountDao(context);
		return accountDao.get();
	}


	@Override
	public User getAdminUser() {
		return userDao.getAdminUser();
	}


	@Override
	public void setAccountName(String accoutName) {
		this.accountName = accoutName;
	}

}
