/*
 * Manages stored UserAuth records, each flagged by isSignin and isCurrent integer columns, through
 * an ORMLite Dao. setCurrentUser first clears isCurrent on every row with a raw UPDATE and then
 * sets it on one user, so getUserAuth finds that user; getSigninAuth and getUserAuth each return
 * the first row whose flag is 1. The keyed saveOrUpdate merges on any column by borrowing the id
 * of the row that already matches. Errors are printed and reads return null.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.UserAuth;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 用户认证本地数据库操作类
 */
public class UserAuthDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userDao
    private Dao<UserAuth, Integer> userAuthDaoOpe;
    /**
     * 构造
     */
    public UserAuthDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            userAuthDaoOpe = helper.getDao(UserAuth.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加一条数据，不会过滤重复数据
     */
    public void add(UserAuth user) {
        try {
            // Inserts a new row each time; the keyed saveOrUpdate avoids a second row for the same
            // user.
            userAuthDaoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public UserAuth getSigninAuth(){
        try {
            // Compares the isSignin column with 1; if several rows carry the flag, the first one
            // returned wins.
            List<UserAuth> list = userAuthDaoOpe.queryForEq("isSignin", 1);
            if(list.size() > 0){
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserAuth getUserAuth(){
        try {
            // Same pattern as getSigninAuth, applied to the isCurrent column.
            List<UserAuth> list = userAuthDaoOpe.queryForEq("isCurrent", 1);
            if(list.size() > 0){
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCurrentUser(Integer userId){
        try {
            // The reset has to run before the flag is set, otherwise the previously current user
            // would still match isCurrent = 1 alongside the new one; the hand-written table name
            // must match the table UserAuth maps to.
            userAuthDaoOpe.executeRawNoArgs("UPDATE tb_user_auth SET isCurrent = 0");
            UserAuth user = userAuthDaoOpe.queryBuilder().where().eq("userId", userId).queryForFirst();
            // Only the first row with this userId is marked as current.
            user.setIsCurrent(1);
            userAuthDaoOpe.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clear(){
        try {
            TableUtils.clearTable(userAuthDaoOpe.getConnectionSource(), UserAuth.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(UserAuth auth, String key, Object value){
        try {
            // key names a column and value the value to match: for key "userId" and value 7, if
            // the row found has id 3 then auth gets id 3 and createOrUpdate updates that row
            // instead of inserting.
            List<UserAuth> exists = userAuthDaoOpe.queryForEq(key, value);
            if(exists.size() > 0){
                //有数据表数据
                auth.setId(exists.get(0).getId());
            }
            // With no match, auth keeps whatever id it already had, and createOrUpdate decides
            // between insert and update from that.
            userAuthDaoOpe.createOrUpdate(auth);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public UserAuth getByUserId(Integer userId) {
        UserAuth auth = null;
        try {
            // userId is an ordinary column here rather than the primary key, so a where clause is
            // used; null when nothing matches.
            auth = userAuthDaoOpe.queryBuilder().where().eq("userId", userId).queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return auth;
    }
}
