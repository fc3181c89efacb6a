/*
 * Holds a Context so that each method can build a DatabaseHelper on demand. UserServiceImpl passes
 * sign-in user fields to saveOrUpdate as ContentValues keyed by column-style names.
 */
package com.fentera.service;

import android.content.ContentValues;
import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;

import java.util.HashMap;

/**
 * 登录用户对象
 * 
 */
public class SigninUserContext {

	/**
	 * Used only to construct DatabaseHelper instances.
	 */
	private Context context;

	/**
	 * SigninUser对象构造函数
	 * @param context 
	 */
	public SigninUserContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 新增或更新一个 登录用户 对象
	 * @param signinUser 
	 */
	public void saveOrUpdate(ContentValues signinUser)
	{
		DatabaseHelper dbHepler = new DatabaseHelper(context);
	}
	
	
	/**
	 * 获取一个用户对象
	 * @param account 
	 */
	public HashMap<String, Object> getSigninUser(String account)
	{
		DatabaseHelper dbHepler = new DatabaseHelper(context);
		
		return null;
	}
	
	
	
}
