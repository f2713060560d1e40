/*
 * Tests Article's natural ordering and the replace-by-set behaviour of the article and ad-config
 * DAOs. article() builds an article whose navigation id follows its type, with a priority and an
 * age in hours. The sort test runs Collections.sort() on a mixed list and checks the id order.
 * stored() builds bare articles with an optional navigation for the scoped-delete test. The second
 * argument of ArticleDao.updateAndDelete() sets the scope of the delete: a navigation id, or 0 for
 * all articles.
 */
package com.mivolia.sbg.morningnews;

import com.mivolia.sbg.morningnews.dao.AdConfigDao_;
import com.mivolia.sbg.morningnews.dao.ArticleDao_;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The order of articles, and the stores of articles and ad configs following the server's set.
 */
public class NewsRulesTest extends AppTestCase {

    /**
     * ordinal() + 1 gives each type its own non-zero navigation id. update_date is now minus the
     * given hours.
     */
    private static Article article(int id, Navigation.NavigationItemType type, int priority, int ageHours) {
        Article article = new Article();
        article.article_id = id;
        article.navigation = new Navigation();
        article.navigation.navigation_id = type.ordinal() + 1;
        article.navigation.type = type;
        article.sort_priority = priority;
        article.update_date = new DateTime().minusHours(ageHours);
        return article;
    }

    private static List<Integer> ids(List<Article> articles) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Article article : articles) {
            ids.add(article.article_id);
        }
        return ids;
    }

    @Test
    public void articlesSortBreakingFirstThenPriorityThenNewest() {
        List<Article> articles = new ArrayList<Article>(Arrays.asList(
                article(1, Navigation.NavigationItemType.top_stories, 1, 5),
                article(2, Navigation.NavigationItemType.top_stories, 1, 1),
                article(3, Navigation.NavigationItemType.top_stories, 9, 30),
                article(4, Navigation.NavigationItemType.breaking_news, 0, 48)));
        // Traced: 4 is breaking news and comes first despite priority 0 and age 48 h. 3 follows
        // with priority 9. 2 and 1 share priority 1, and 2 at 1 h is newer than 1 at 5 h.
        Collections.sort(articles);
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(articles));
    }

    /**
     * A navigationId of 0 leaves the article without any navigation.
     */
    private static Article stored(int id, int navigationId) {
        Article article = new Article();
        article.article_id = id;
        if (navigationId != 0) {
            article.navigation = new Navigation();
            article.navigation.navigation_id = navigationId;
        }
        return article;
    }

    @Test
    public void articleUpdateDeletesWithinItsNavigationOrAcrossAll() {
        ArticleDao_ dao = ArticleDao_.getInstance_(RuntimeEnvironment.getApplication());
        // Sets up articles 1 and 2 under scope 7 and article 3 under scope 8.
        dao.updateAndDelete(Arrays.asList(stored(1, 0), stored(2, 0)), 7);
        dao.updateAndDelete(Arrays.asList(stored(3, 0)), 8);

        // Within scope 7 only, 1 is dropped while 3, under scope 8, survives.
        dao.updateAndDelete(Arrays.asList(stored(2, 0)), 7);
        assertNull(dao.getById(1));
        assertNotNull(dao.getById(2));
        assertNotNull(dao.getById(3));

        // Scope 0 deletes across all navigations, so 3 goes; 2 stays because it is in the list.
        dao.updateAndDelete(Arrays.asList(stored(2, 7)), 0);
        assertNotNull(dao.getById(2));
        assertNull(dao.getById(3));
    }

    private static AdConfig adConfig(int id, String bannerUnit) {
        AdConfig adConfig = new AdConfig();
        adConfig.ad_config_id = id;
        adConfig.banner_ad_unit = bannerUnit;
        return adConfig;
    }

    @Test
    public void adConfigUpdateKeepsOnlyTheGivenSet() {
        AdConfigDao_ dao = AdConfigDao_.getInstance_(RuntimeEnvironment.getApplication());
        dao.updateAndDelete(Arrays.asList(adConfig(1, "/a"), adConfig(2, "/b")));
        // The second call both deletes config 1 and overwrites the banner unit of config 2 from
        // "/a"-era data to "/c".
        dao.updateAndDelete(Arrays.asList(adConfig(2, "/c")));
        assertNull(dao.getById(1));
        assertEquals("/c", dao.getById(2).banner_ad_unit);
    }
}
