/*
 * Stores string values under string keys in the Dictionary table through an ORMLite Dao from the
 * DatabaseHelper. Reads look up by the key column, and writes use either a plain insert or
 * createOrUpdate; errors are printed and reads fall back to null.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.Dictionary;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 字典本地数据库操作类
 */
public class DictionaryDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userDao
    private Dao<Dictionary, String> dictionaryDaoOpe;
    /**
     * 构造
     */
    public DictionaryDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            dictionaryDaoOpe = helper.getDao(Dictionary.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加一条数据，不会过滤重复数据
     */
    public void add(Dictionary user) {
        try {
            dictionaryDaoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String get(String key){
        String value = null;
        try {
            // When no row matches, dic is null and the getValue call throws; the broad catch turns
            // that into a null return, the same as an SQL error.
            Dictionary dic = dictionaryDaoOpe.queryBuilder().where().eq("key", key).queryForFirst();
            value = dic.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setValue(String key,String value){
        try {
            Dictionary dic  = new Dictionary();
            dic.setKey(key);
            dic.setValue(value);
            // createOrUpdate decides between insert and update from the entity's String id; the
            // new object carries only key and value, so an existing row is replaced when key is
            // that id.
            dictionaryDaoOpe.createOrUpdate(dic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
