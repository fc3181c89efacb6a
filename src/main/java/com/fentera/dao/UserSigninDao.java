/*
 * Keeps UserSignin rows in an ORMLite table with insert, save-or-update, list-all and clear
 * operations, using a Dao taken from the DatabaseHelper. Errors are printed and swallowed; getList
 * then yields an empty list rather than null.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.UserSignin;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户登入本地数据库操作类
 */
public class UserSigninDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userSigninDao
    private Dao<UserSignin, Integer> userSigninDaoOpe;
    /**
     * 构造
     */
    public UserSigninDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            // If this lookup throws, userSigninDaoOpe stays null for the life of this object.
            userSigninDaoOpe = helper.getDao(UserSignin.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加一条数据，不会过滤重复数据
     */
    public void add(UserSignin userSignin) {
        try {
            // create inserts unconditionally, unlike saveOrUpdate, which updates the row with the
            // same id.
            userSigninDaoOpe.create(userSignin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(UserSignin userSignin) {
        try {
            userSigninDaoOpe.createOrUpdate(userSignin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UserSignin> getList() {
        List<UserSignin> list = new ArrayList<UserSignin>();
        try {
            // Replaces the empty default list; if the query throws, the empty list is returned
            // instead.
            list = userSigninDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clear(){
        try {
            // Deletes every sign-in row while leaving the table definition in place.
            TableUtils.clearTable(userSigninDaoOpe.getConnectionSource(), UserSignin.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
