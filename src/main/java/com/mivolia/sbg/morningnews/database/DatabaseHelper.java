/*
 * Creates and upgrades the app's ORMLite SQLite database and hands out DAOs for its five model
 * tables. On first open, onCreate builds the tables for Navigation, Article, AdConfig, Category
 * and Alarm. On a version change, onUpgrade drops and rebuilds the same tables, so all stored rows
 * are lost. getDao keeps one DAO per model class in a shared table for reuse, and
 * createOrUpdateRecords writes a collection through any DAO as one batch.
 */
package com.mivolia.sbg.morningnews.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Category;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String DATABASE_NAME = "MorningNewsDatabase";

    /**
     * Raising this number makes SQLite call onUpgrade on existing installs, which wipes every
     * table below.
     */
    private final static int DATABASE_VERSION = 32;

    /**
     * Maps each model class to the DAO created for it. Entries are added on first request and
     * never removed.
     */
    private Hashtable<Class, Dao> daoDictionary;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        daoDictionary = new Hashtable<Class, Dao>();
    }

    @Override
    public void onCreate(SQLiteDatabase database,
            ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");

            TableUtils.createTable(connectionSource, Navigation.class);

            TableUtils.createTable(connectionSource, Article.class);

            TableUtils.createTable(connectionSource, AdConfig.class);

            TableUtils.createTable(connectionSource, Category.class);

            TableUtils.createTable(connectionSource, Alarm.class);

        } catch (SQLException e) {
            Log.e("MorningNews", "Can't create tables", e);
            // onCreate cannot throw the checked SQLException, so it is wrapped. Opening the
            // database then fails instead of going on with a partial schema.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
            ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // With DATABASE_VERSION at 32 this test always passes, so every upgrade rebuilds all
        // tables.
        if (newVersion <= 10000) {
            try {
                // The true flag ignores errors when the table does not exist yet.
                TableUtils.dropTable(connectionSource, Navigation.class, true);
                TableUtils.createTable(connectionSource, Navigation.class);

                TableUtils.dropTable(connectionSource, Article.class, true);
                TableUtils.createTable(connectionSource, Article.class);

                TableUtils.dropTable(connectionSource, AdConfig.class, true);
                TableUtils.createTable(connectionSource, AdConfig.class);

                TableUtils.dropTable(connectionSource, Category.class, true);
                TableUtils.createTable(connectionSource, Category.class);


                TableUtils.dropTable(connectionSource, Alarm.class, true);
                TableUtils.createTable(connectionSource, Alarm.class);

            } catch (SQLException e) {
                // A failure is only logged. The tables after the failing step are then left
                // unbuilt, and no exception reaches the caller.
                Log.e("MorningNews", Log.getStackTraceString(e));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz)
            throws SQLException {
        // The first request for a class creates its DAO on the helper's connection source. Later
        // requests return the cached instance.
        if (!daoDictionary.containsKey(clazz))
            daoDictionary.put(clazz,
                    DaoManager.createDao(getConnectionSource(), clazz));
        // Unchecked cast to whatever DAO type the caller asked for.
        return (D) daoDictionary.get(clazz);
    }

    public static void createOrUpdateRecords(final Dao dao,
            final Collection collection) throws Exception {
        // All createOrUpdate calls run inside one callBatchTasks call. An exception from any
        // element propagates out of this method, and an empty collection writes nothing.
        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Object object : collection) {
                    dao.createOrUpdate(object);
                }
                return null;
            }
        });
    }

}
