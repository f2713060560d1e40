/*
 * Queries and syncs articles, each of which belongs to a navigation item. The read joins the
 * article table with the navigation table to pick stories by navigation type. The sync writes a
 * batch and deletes rows missing from it, either across the whole table or inside one navigation
 * item.
 */
package com.mivolia.sbg.morningnews.dao;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.database.DatabaseHelper;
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

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

@EBean
public class ArticleDao {
    @OrmLiteDao(helper = DatabaseHelper.class, model = Article.class)
    Dao<Article, Integer> mDao;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Navigation.class)
    Dao<Navigation, Integer> mNavigationDao;

    public List<Article> getTopAndBreakingStories() {
        QueryBuilder<Article, Integer> aQb;
        aQb = mDao.queryBuilder();

        QueryBuilder<Navigation, Integer> nQb;
        nQb = mNavigationDao.queryBuilder();

        List<Article> articles;
        try {
            // The join keeps only articles whose navigation item has the breaking_news or
            // top_stories type. The result is then sorted in Article's natural order.
            nQb.where().in("type", Navigation.NavigationItemType.breaking_news, Navigation.NavigationItemType.top_stories);
            aQb.join(nQb);

            articles = aQb.query();

            Collections.sort(articles);
        } catch (SQLException e) {
            MyLog.e(e);
            // On a query error an empty list is returned instead of null.
            articles = new ArrayList<Article>();
        }

        return articles;
    }

    public boolean isBreaking(Article article) {
        boolean breaking = false;

        Navigation navigation = article.navigation;
        // Reads the type from the navigation object already on the article, with no query. The
        // article must therefore carry its navigation with type filled in; a null navigation or
        // type throws NullPointerException.
        if (navigation.type.equals(Navigation.NavigationItemType.breaking_news)) {
            breaking = true;
        }

        return breaking;
    }

    public Article getById(int id) {
        Article article = null;

        try {
            article = mDao.queryForId(id);
        } catch (SQLException e) {
            MyLog.e(e);
        }

        return article;
    }

    /**
     * navigationId sets the scope of the delete. With 0 the batch covers all articles, so any row
     * not in it is deleted. A non-zero id limits the delete to that item's rows: for example, ids
     * {4,7} with navigationId 3 delete navigation 3's articles other than 4 and 7 and leave other
     * items' articles alone.
     */
    public void updateAndDelete(Collection<Article> articles, int navigationId) {
        try {
            List<Integer> articleIdsToKeep = new ArrayList<Integer>();
            for (Article article : articles) {
                articleIdsToKeep.add(article.article_id);

                // Only a positive id replaces each article's navigation, using a stub that carries
                // just that id; the id is what the foreign column stores.
                if(navigationId > 0) {
                    article.navigation = new Navigation();
                    article.navigation.navigation_id = navigationId;
                }
            }

            // Persist all
            DatabaseHelper.createOrUpdateRecords(mDao, articles);

            // Delete all non-returned IDs
            DeleteBuilder<Article, Integer> deleteBuilder = mDao.deleteBuilder();
            Where<Article, Integer> articleWhere = deleteBuilder.where();
            articleWhere.notIn("_id", articleIdsToKeep);
            // This clause narrows the delete to one navigation item's rows; without it the delete
            // covers every article not in the batch.
            if(navigationId != 0) {
                articleWhere.and().eq("navigation_id", navigationId);
            }
            deleteBuilder.delete();
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

}
