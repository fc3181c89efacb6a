/*
 * Maps an account level to a sub-account limit: levels 2 and 3 get 5, while level 1 and any other
 * level get 3.
 */
package com.fentera.common.helper;

public class CommonHelper {
	
	/**
	 * 账号可以添加的子账号数目
	 */
	public static int getAccountMaxMember(int level){
		int max_num = 3;
		if(level == 1){
			max_num = 3;
		}else if(level == 2){
			max_num = 5;
		}else if(level == 3){
			max_num = 5;
		}
		return max_num;
	}
}
