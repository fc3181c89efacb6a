package com.fentera.common.constant;

/**
 * Install state of a game app compared with what is offered.
 */
public final class GameConstant {

	/**
	 * APP 版本常量<br>
	 * 0->已解锁 <br>
	 * 1->未安装 <br>
	 * 2->旧版本 <br>
	 * 3->新版本 <br>
	 */
	public static final int UNINSTALLED = 1;
	public static final int UNLOCK = 0;
	public static final int VERSION_OLD = 2;
	public static final int VERSION_NEW = 3;
	
}
