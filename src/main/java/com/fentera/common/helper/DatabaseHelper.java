/*
 * Opens the app's ORMLite SQLite database and manages its schema, with one table per entity class
 * in TABLES, created if missing when the database is first made. getHelper hands out one shared
 * instance bound to the application context. On any version change every listed table is dropped
 * and recreated, so all stored rows are lost. An SQLException in either step is rethrown
 * unchecked.
 */
package com.fentera.common.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fentera.common.constant.DbConstant;
import com.fentera.po.Account;
import com.fentera.po.Dictionary;
import com.fentera.po.SigninHistory;
import com.fentera.po.Test;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.po.UserPlan;
import com.fentera.po.UserSignin;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库（ORMLite），每个实体一张表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DB_VERSION = 1;
    /**
     * A class added here gets its table in new databases; an existing database gets it only once
     * DB_VERSION is raised, and that upgrade also wipes every other table.
     */
    private static final Class<?>[] TABLES = {User.class, Account.class, UserAuth.class, UserSignin.class,
            SigninHistory.class, Test.class, UserPlan.class, Dictionary.class};
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DbConstant.DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            for (Class<?> c : TABLES) TableUtils.createTableIfNotExists(cs, c);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : TABLES) TableUtils.dropTable(cs, c, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(db, cs);
    }
}
