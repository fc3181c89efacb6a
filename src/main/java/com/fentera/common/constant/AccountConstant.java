package com.fentera.common.constant;

/**
 * Account identity kinds; values 1, 2 and 4 are powers of two.
 */
public class AccountConstant {

	/**
	 * 账户身份认证常量 <br/>
	 * 0->未定义 <br/>
	 * 1->手机号 <br/>
	 * 2->邮箱   <br/>
	 * 4->完整账号信息
	 */
	public static final int ACCOUNT_UDEFINE = 0;
	public static final int ACCOUNT_PHONE = 1;
	public static final int ACCOUNT_EMAIL = 2;
	public static final int ACCOUNT_COMPLETE = 4;
	
}
