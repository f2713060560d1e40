package com.mivolia.sbg.morningnews.dao;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class AdConfigDao {
    @OrmLiteDao(helper = DatabaseHelper.class, model = AdConfig.class)
    Dao<AdConfig, Integer> mDao;

    @Pref
    Prefs_ mPrefs;

    public AdConfig getById(int adConfigId) {
        AdConfig adConfig = null;

        try {
            adConfig = mDao.queryForId(adConfigId);
        } catch (SQLException e) {
            MyLog.e(e);
        }

        return adConfig;
    }

    /**
     * Makes the table mirror the given set: rows whose id is not in it are deleted, except the
     * home screen's configuration, which comes with the provider and not in the set.
     */
    public void updateAndDelete(Collection<AdConfig> adConfigs) {
        List<Integer> idsToKeep = new ArrayList<Integer>();
        for (AdConfig adConfig : adConfigs) {
            idsToKeep.add(adConfig.ad_config_id);
        }
        idsToKeep.add(mPrefs.homeAdConfigId().get());

        // Create or update runs before the delete so kept rows exist when the NOT IN filter runs.
        // Any failure is only logged, which may leave the table partly updated.
        try {
            // Create and/or update them all
            DatabaseHelper.createOrUpdateRecords(mDao, adConfigs);

            // Delete all non-returned IDs
            DeleteBuilder<AdConfig, Integer> deleteBuilder = mDao.deleteBuilder();
            Where<AdConfig, Integer> where = deleteBuilder.where();
            where.notIn("_id", idsToKeep);

            deleteBuilder.delete();
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

}
