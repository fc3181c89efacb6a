/*
 * Caches each user's training plan as JSON text in a UserPlan row looked up by the user id. save
 * serialises a UserPlanResult with Gson and writes it with createOrUpdate, and getPlan reads the
 * row by id and deserialises it back into a UserPlanResult, so both must agree on that class. SQL
 * errors are printed and swallowed.
 */
package com.fentera.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.UserPlan;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 用户计划本地数据库操作类
 */
public class UserPlanDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userPlanDao
    private Dao<UserPlan, Integer> userPlanOpe;
    /**
     * 构造
     */
    public UserPlanDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            userPlanOpe = helper.getDao(UserPlan.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 保存或者更新
     */
    public void save(Integer userId, UserPlanResult json) {
        try {
            // A fresh object is built on each call, and createOrUpdate then replaces any stored
            // plan with the same id, which keeps one row per user.
            UserPlan plan = new UserPlan();
            plan.setUserId(userId);
            // Gson writes the whole result object, nested fields included, as one JSON string; a
            // null json is stored as the text null.
            plan.setPlanJson(new Gson().toJson(json));
            userPlanOpe.createOrUpdate(plan);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public UserPlanResult getPlan(Integer userId){
        UserPlanResult result = null;
        try {
            UserPlan plan = userPlanOpe.queryForId(userId);
            // If there is no plan for the user, plan is null and null is returned.
            if (plan != null) {
                // Gson rebuilds the object from the stored text and ignores JSON fields that
                // UserPlanResult no longer declares.
                result = new Gson().fromJson(plan.getPlanJson(), UserPlanResult.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void clear(){
        try {
            // Removes the plans of every user, not just one.
            TableUtils.clearTable(userPlanOpe.getConnectionSource(), UserPlan.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
