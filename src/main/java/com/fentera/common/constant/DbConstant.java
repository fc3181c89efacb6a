/*
 * Holds the database name; the field is static but not final.
 */
package com.fentera.common.constant;

public class DbConstant {

	/**
	 * 关于数据库的信息
	 */
	
	public static String DB_NAME = "db_fentera";
	
}
