/*
 * Wraps an ORMLite Dao for Account rows obtained from the DatabaseHelper, offering save-or-update,
 * read-first and clear-all operations. SQL errors are printed and swallowed, so a failed write
 * gives the caller no signal and a failed read returns null.
 */
package com.fentera.dao;

import android.content.Context;

import com.fentera.common.helper.DatabaseHelper;
import com.fentera.po.Account;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 用户账号本地数据库操作类
 */
public class AccountDao {
    //context
    private  Context context;
    //DatabaseHelper
    private DatabaseHelper helper;
    //userDao
    private Dao<Account, Integer> accountDaoOpe;
    /**
     * 构造
     */
    public AccountDao(Context context) {
        this.context = context;
        try {
            // If getHelper or getDao throws, accountDaoOpe stays null for the life of this object.
            helper = DatabaseHelper.getHelper(context);
            accountDaoOpe = helper.getDao(Account.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加或更新一条数据
     */
    public void saveOrUpdate(Account account) {
        try {
            // createOrUpdate inserts when the account's id is not yet in the table and updates the
            // existing row otherwise.
            accountDaoOpe.createOrUpdate(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Account get(){
        Account account = null;
        try {
            // Returns the first row in query order, or null when the table is empty; no filter is
            // applied.
            account = accountDaoOpe.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    public void clear(){
        try {
            // Deletes every Account row but keeps the table itself.
            TableUtils.clearTable(accountDaoOpe.getConnectionSource(), Account.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
