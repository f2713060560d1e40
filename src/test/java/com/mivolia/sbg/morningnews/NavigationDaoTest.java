/*
 * Checks that NavigationDao.updateAndDelete() brings the stored items to exactly the list it is
 * given, and that this cascades to the article and ad-config stores. navigation() builds an item
 * with a chosen type, ad config id and article ids. The test stores three items, then passes a
 * list holding only the first. It reads back through the navigation, article and ad-config DAO
 * singletons. The homeAdConfigId preference is set beforehand to the same id as the dropped link
 * item's config.
 */
package com.mivolia.sbg.morningnews;

import com.mivolia.sbg.morningnews.dao.AdConfigDao_;
import com.mivolia.sbg.morningnews.dao.ArticleDao_;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The stored navigation follows the server's set: what the server no longer lists is removed,
 * with its articles and ad configs, but for Home's ad config.
 */
public class NavigationDaoTest extends AppTestCase {

    /**
     * The id doubles as position and title suffix. Each article id becomes one article titled
     * after it; with no ids, the article list is empty. Every item gets an ad config with the
     * given id.
     */
    private static Navigation navigation(int id, Navigation.NavigationItemType type, int adConfigId, int... articleIds) {
        Navigation navigation = new Navigation();
        navigation.navigation_id = id;
        navigation.type = type;
        navigation.title = "Navigation " + id;
        navigation.position = id;
        navigation.articles = new ArrayList<Article>();
        for (int articleId : articleIds) {
            Article article = new Article();
            article.article_id = articleId;
            article.title = "Article " + articleId;
            navigation.articles.add(article);
        }
        navigation.app_ad_configuration = new AdConfig();
        navigation.app_ad_configuration.ad_config_id = adConfigId;
        return navigation;
    }

    @Test
    public void updateKeepsOnlyTheServersSet() {
        NavigationDao dao = NavigationDao_.getInstance_(RuntimeEnvironment.getApplication());
        // Id 7 is also the ad config of the link item, which is dropped later.
        prefs().homeAdConfigId().put(7);
        dao.updateAndDelete(Arrays.asList(
                navigation(1, Navigation.NavigationItemType.category, 5, 101, 102),
                navigation(2, Navigation.NavigationItemType.top_stories, 6, 103),
                navigation(3, Navigation.NavigationItemType.link, 7)));
        // Two of the three items, of types category, top_stories and link, count as categories.
        assertEquals(2, dao.getCategories().size());

        // Item 1 comes back with article 101 only. Item 2 goes, with its article 103 and ad config
        // 6; article 102 goes although item 1 stays; config 5 stays because item 1 still names it.
        dao.updateAndDelete(Arrays.asList(navigation(1, Navigation.NavigationItemType.category, 5, 101)));

        assertNull(dao.getById(2));
        assertEquals(1, dao.getCategories().size());
        ArticleDao_ articles = ArticleDao_.getInstance_(RuntimeEnvironment.getApplication());
        assertNotNull(articles.getById(101));
        assertNull(articles.getById(102));
        assertNull(articles.getById(103));
        AdConfigDao_ adConfigs = AdConfigDao_.getInstance_(RuntimeEnvironment.getApplication());
        assertNotNull(adConfigs.getById(5));
        assertNull(adConfigs.getById(6));
        // Home's configuration stays although no navigation item names it any more.
        assertNotNull(adConfigs.getById(7));
    }
}
