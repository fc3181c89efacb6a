/*
 * Persists Test rows through an ORMLite Dao and finds them by their name column. The row named
 * commonUrl serves as a holder whose download URL getCommonUrl returns. Each lookup returns the
 * first match or null, and SQL errors are printed rather than thrown.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.Test;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 测评本地数据库操作类
 */
public class EvalTestDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userDao
    private Dao<Test, Integer> testDaoOpe;
    /**
     * 构造
     */
    public EvalTestDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            testDaoOpe = helper.getDao(Test.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加或更新一条数据
     */
    public void saveOrUpdate(Test test) {
        try {
            // createOrUpdate updates the row with the same id and otherwise inserts a new one.
            testDaoOpe.createOrUpdate(test);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Test getEvalTest(String name){
        try {
            // When several rows share the name, only the first one returned is used, and no order
            // is specified.
            List<Test> list = testDaoOpe.queryForEq("name", name);
            if(list != null && list.size() > 0){
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCommonUrl(){
        try {
            List<Test> list = testDaoOpe.queryForEq("name", "commonUrl");
            if(list != null && list.size() > 0){
                // Same lookup as getEvalTest with the fixed name commonUrl, but only that row's
                // download URL is returned.
                return list.get(0).getDownloadUrl();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
