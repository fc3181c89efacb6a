/*
 * ORMLite entity for table tb_user_plan keeping one JSON text per user, since userId is the
 * primary key; the JSON is stored as a plain string column.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户训练计划（UserPlanResult 的 JSON）
 */
@DatabaseTable(tableName = "tb_user_plan")
public class UserPlan {
    @DatabaseField(id = true) private Integer userId;
    @DatabaseField private String planJson;

    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public String getPlanJson() { return planJson; }
    public void setPlanJson(String planJson) { this.planJson = planJson; }
}
