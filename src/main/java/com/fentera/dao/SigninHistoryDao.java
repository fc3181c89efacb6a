/*
 * Keeps sign-in history rows in an ORMLite table: rows are inserted with add or save, read back as
 * the first row of the whole table, and removed all at once by clear. Errors are printed and
 * swallowed, and reads give null when nothing is found.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.SigninHistory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 用户登入历史本地数据库操作类
 */
public class SigninHistoryDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userDao
    private Dao<SigninHistory, String> signinHistoryDaoOpe;
    /**
     * 构造
     */
    public SigninHistoryDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            signinHistoryDaoOpe = helper.getDao(SigninHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加一条数据，不会过滤重复数据
     */
    public void add(SigninHistory user) {
        try {
            // Plain insert; save below does the same.
            signinHistoryDaoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public SigninHistory getCurrentHistory(){
        SigninHistory history = null;
        try {
            // The current history is simply the first row queryForAll returns; on an empty table
            // get(0) throws IndexOutOfBoundsException, which the broad catch turns into null.
            history = signinHistoryDaoOpe.queryForAll().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    public void clear(){try {
            // Removes every row, so calling clear before add leaves the new row as the only one
            // getCurrentHistory can return.
            TableUtils.clearTable(signinHistoryDaoOpe.getConnectionSource(), SigninHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void save(SigninHistory history) {
        try {
            // Inserts without checking for an existing row, exactly like add.
            signinHistoryDaoOpe.create(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
