/*
 * Stores User rows keyed by their integer id through an ORMLite Dao, with insert, delete, lookup
 * by id, list, admin lookup, clear and two forms of save-or-update. The keyed saveOrUpdate copies
 * the id of an existing row matched on any column, so the write updates that row instead of adding
 * a duplicate. SQL errors are printed and swallowed, and reads then return null or an empty list.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试用户本地数据库操作类
 */
public class UserDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userDao
    private Dao<User, Integer> userDaoOpe;
    private User adminUser;
    /**
     * 构造
     */
    public UserDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            userDaoOpe = helper.getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加一条数据
     */
    public void add(User user) {
        try {
            // Plain insert with no duplicate check.
            userDaoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int userId){
        try {
            // Deletes by primary key; an id with no row deletes nothing.
            userDaoOpe.deleteById(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public User getByUserId(Integer userId) {
        User user = null;
        try {
            // Unlike UserAuthDao, the user id is the primary key here, so queryForId is used; null
            // when absent.
            user = userDaoOpe.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    public List<User> getList() {
        // Returned as is when queryForAll throws, so callers get an empty list instead of null.
        List<User> list = new ArrayList<User>();
        try {
            list = userDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveOrUpdate(User user){
        try {
            userDaoOpe.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(User user, String key, Object value) {
        try {
            // key names a column and value the value to match; if the first matching row has id 5,
            // user's id becomes 5 and that row is updated, while with no match user keeps its own
            // id.
            List<User> exists = userDaoOpe.queryForEq(key, value);
            if(exists.size() > 0){
                //有数据表数据
                user.setId(exists.get(0).getId());
            }
            userDaoOpe.createOrUpdate(user);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public User getAdminUser(){
        User user = null;
        try {
            // First row whose isAdmin column equals 1, or null when there is none.
            user = userDaoOpe.queryBuilder().where().eq("isAdmin", 1).queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return user;
    }

    public void clear(){
        try {
            // Empties the whole User table, admin row included.
            TableUtils.clearTable(userDaoOpe.getConnectionSource(), User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
