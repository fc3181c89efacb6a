/*
 * Integer codes naming steps of sign-in, sign-up, gesture setup, admin verification and
 * training-solution entry; the leading digit groups each flow (1 sign-in through 5 training
 * solution) and every value is distinct.
 */
package com.fentera.common.constant;

public class ActionConstant {

	/**
	 * 登录过程常量
	 */
	public static final int SIGNIN = 10001;
	public static final int SIGNIN_SELECT_USER = 10002;
	
	/**
	 * 注册过程常量
	 */
	public static final int SIGNUP = 20001;
	public static final int SIGNUP_COMPLETE = 20002;
	public static final int SIGNUP_USER_ROLE = 20003;
	public static final int SIGNUP_GESTURE = 20004;
	public static final int SIGNUP_CITY = 20005;
	
	/**
	 * 设置手势密码
	 */
	public static final int SET_GESTURE = 30001;

	/**
	 * 后台管理相关
	 */
	public static final int ADMIN_VERIFY = 40001;
	
	/**
	 *训练方案录入、编辑
	 */
	public static final int TRAINING_SOLUTION_ADD = 50001;
	public static final int TRAINING_SOLUTION_EDIT = 50002;
	public static final int TRAINING_SOLUTION_DURA_EDIT = 50003;
}
