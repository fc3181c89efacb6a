package com.fentera.service;

import com.fentera.api.json.user.PlanResult;

/**
 * Times are "HH:mm" strings, matching the literals the implementation compares against.
 */
public interface PlanService {

	/**
	 * 获取友好的时间范围显示
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	String getDisplayTime(String startTime, String endTime);
	
	
	/**
	 * 将时间转换为整数
	 * @param time
	 * @return
	 */
	Integer getIntegerTime(String time);
	
	
	/**
	 * 保存计划定制
	 * @param planId
	 * @param userPlan 用户计划定制
	 */
	void savePlan(String planId, PlanResult userPlan);
}
