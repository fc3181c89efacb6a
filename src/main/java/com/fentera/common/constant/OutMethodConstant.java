package com.fentera.common.constant;

/**
 * How an app is opened: through interface authorization, the store, or locally.
 */
public class OutMethodConstant {

	/**
	 * 打开APP方式<br>
	 * 0->接口授权 <br>
	 * 1->商店 <br> 
	 * 2->本地 <br>
	 */
	public static final int AUTHORIZE = 0;
	public static final int OPEN_STORE = 1;
	public static final int OPEN_NEXT = 2;
	
}
