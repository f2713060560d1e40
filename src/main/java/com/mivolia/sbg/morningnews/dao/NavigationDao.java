/*
 * Reads navigation items by type, by id or by first position, and syncs a whole set of them. The
 * sync runs three steps, each catching its own errors. First the navigation rows, then the
 * articles nested in each item, then each item's ad configuration. Each step writes its batch and
 * deletes rows not in it, through this DAO or the article and ad-config DAOs.
 */
package com.mivolia.sbg.morningnews.dao;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

@EBean
public class NavigationDao {
    @OrmLiteDao(helper = DatabaseHelper.class, model = Navigation.class)
    Dao<Navigation, Integer> mDao;

    @Bean
    AdConfigDao mAdConfigDao;

    @Bean
    ArticleDao mArticleDao;

    public List<Navigation> getByType(Navigation.NavigationItemType... types) {
        List<Navigation> navigations;

        try {
            // The cast makes the type array itself the list of IN values. A query error yields an
            // empty list.
            navigations = mDao.queryBuilder().where().in("type", (Object[]) types).query();
        } catch (SQLException e) {
            MyLog.e(e);
            navigations = new ArrayList<Navigation>();
        }

        return navigations;
    }

    /**
     * Takes the seven types shown in the drawer, sorted in Navigation's natural order; other
     * types, such as breaking_news, are left out.
     */
    public List<Navigation> getDrawerItems() {
        List<Navigation> drawerItems = getByType(
                Navigation.NavigationItemType.category,
                Navigation.NavigationItemType.top_stories,
                Navigation.NavigationItemType.link,
                Navigation.NavigationItemType.news_team,
                Navigation.NavigationItemType.video_stream,
                Navigation.NavigationItemType.webview,
                Navigation.NavigationItemType.school_closings);
        Collections.sort(drawerItems);
        return drawerItems;
    }

    /**
     * Takes three of the drawer types, sorted the same way.
     */
    public List<Navigation> getCategories() {
        List<Navigation> categories = getByType(
                Navigation.NavigationItemType.category,
                Navigation.NavigationItemType.top_stories,
                Navigation.NavigationItemType.news_team);
        Collections.sort(categories);
        return categories;
    }

    public Navigation getById(int navigationId) {
        Navigation navigation = null;

        try {
            navigation = mDao.queryForId(navigationId);
        } catch (SQLException e) {
            MyLog.e(e);
        }

        return navigation;
    }

    /**
     * Each step catches its own exceptions, so a failure while saving navigation rows still lets
     * articles and ad configs be synced.
     */
    public void updateAndDelete(Collection<Navigation> navigations) {
        List<Integer> navigationIdsToKeep = new ArrayList<Integer>();
        for (Navigation navigation : navigations) {
            navigationIdsToKeep.add(navigation.navigation_id);
        }

        try {
            // Persist all
            DatabaseHelper.createOrUpdateRecords(mDao, navigations);

            // Delete all non-returned IDs
            DeleteBuilder<Navigation, Integer> deleteBuilder = mDao.deleteBuilder();
            Where<Navigation, Integer> where = deleteBuilder.where();
            where.notIn("_id", navigationIdsToKeep);

            deleteBuilder.delete();
        } catch (Exception e) {
            MyLog.e(e);
        }

        try {
            // Gathers every nested article from every item and points each one at its parent
            // object, so the foreign key gets written.
            ArrayList<Article> articlesToCreate = new ArrayList<Article>();
            for (Navigation navigation : navigations) {
                if (navigation.articles.size() > 0) {
                    for (Article article : navigation.articles) {
                        article.navigation = navigation;
                        articlesToCreate.add(article);
                    }
                }
            }
            // Passing 0 makes the article sync delete any article not in this batch, across all
            // navigation items.
            mArticleDao.updateAndDelete(articlesToCreate, 0);
        } catch (Exception e) {
            MyLog.e(e);
        }

        // Do the same for the ad configs.
        try {
            // Only items that carry an ad configuration contribute one.
            ArrayList<AdConfig> adConfigsToCreate = new ArrayList<AdConfig>();
            for (Navigation navigation : navigations) {
                if (navigation.app_ad_configuration != null) {
                    adConfigsToCreate.add(navigation.app_ad_configuration);
                }
            }
            // Ad configs not gathered here are deleted, except the home-screen one, whose id the
            // ad-config DAO reads from preferences and keeps.
            mAdConfigDao.updateAndDelete(adConfigsToCreate);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

    public Navigation getFirstNavigationForType(Navigation.NavigationItemType type) {
        Navigation theOne = null;
        try {
            QueryBuilder<Navigation, Integer> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("type", type);
            // Sorting by position ascending makes queryForFirst return the item of this type with
            // the lowest position, or null when none match.
            queryBuilder.orderBy("position", true); // ascending order

            theOne = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            // Only the type is logged, not the exception, and null is returned.
            MyLog.e("Navigation item of type " + type + " not found.");
        }

        return theOne;
    }

    public void refresh(Navigation model) {
        try {
            // Reloads the given object's fields in place from its row.
            mDao.refresh(model);
        } catch (SQLException e) {
            MyLog.e(e);
        }
    }

}
