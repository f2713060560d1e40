/*
 * Robolectric tests of the category and article screens. Category checks read every list in the
 * pager through lists() and collect(), which render rows from the adapters as "title|date"
 * strings. They also read the ad unit of the banner shown for the current page through
 * bannerUnit(). Article checks fetch the current page's fragment via currentPage(), then follow
 * links, share, settings, video and up navigation through the intents Robolectric records. The
 * refresh test drives the pull-to-refresh layout by menu and by a synthesized drag gesture.
 */
package com.mivolia.sbg.morningnews;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mivolia.sbg.morningnews.activity.ArticleActivity_;
import com.mivolia.sbg.morningnews.activity.CategoryActivity_;
import com.mivolia.sbg.morningnews.activity.VideoActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 Category screen, J8 Article screen, J12 the ad following the category.
 */
public class NewsTest extends AppTestCase {

    /**
     * Rows of the category lists in the pager, each as "title|date".
     */
    private static List<List<String>> lists(View root) {
        List<List<String>> lists = new ArrayList<List<String>>();
        collect(root, lists);
        return lists;
    }

    /**
     * Depth-first; a view with the category list id is read and not descended into. Rows come from
     * adapter.getView(), so rows that are not laid out are included too. A date that is not
     * VISIBLE yields an empty part, e.g. "title|". Lists are added in traversal order, so callers
     * use contains() rather than an index.
     */
    private static void collect(View view, List<List<String>> lists) {
        if (view.getId() == R.id.category_listview) {
            ListView list = (ListView) view;
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView date = (TextView) row.findViewById(R.id.category_article_date);
                rows.add(((TextView) row.findViewById(R.id.category_article_text)).getText()
                        + "|" + (date.getVisibility() == View.VISIBLE ? date.getText() : ""));
            }
            lists.add(rows);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static String bannerUnit(android.app.Activity activity) {
        // Expects the container's first child to be a group whose last child is the ad view;
        // otherwise a cast fails.
        ViewGroup adView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
        return ((PublisherAdView) adView.getChildAt(adView.getChildCount() - 1)).getAdUnitId();
    }

    @Test
    public void categoryScreenListsArticlesInOrderAndOpensOne() {
        startApp();
        // Navigation 12 opens the pager on its middle page, index 1. The wait needs all three
        // lists built and the third filled.
        Intent intent = CategoryActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(12).get();
        CategoryActivity_ category = launch(CategoryActivity_.class, intent);
        ViewPager pager = (ViewPager) category.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 3 && lists(pager).size() == 3 && !lists(pager).get(2).isEmpty());

        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, category.findViewById(R.id.tabstrip).getVisibility());
        assertEquals(Arrays.asList("Top Stories", "Local News", "News Team"), Arrays.asList(
                pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
        assertTrue(lists(pager).contains(Arrays.asList(
                "Pier repairs finished ahead of summer|4 hours ago", "New library branch opens in Conway|1 day ago")));
        assertTrue(lists(pager).contains(Arrays.asList(
                "Schools start a week later this fall|10 hours ago", "Food truck festival returns Saturday|1 hour ago",
                "City council approves new boardwalk|3 hours ago")));
        assertTrue(lists(pager).contains(Arrays.asList("Dana Reyes, Anchor|", "Sam Okafor, Meteorologist|")));
        // The middle page shows its own ad unit; the two other pages fall back to the home unit.
        assertEquals("/4624/wpde/local", bannerUnit(category));

        pager.setCurrentItem(0);
        idleMain();
        assertEquals("/4624/wpde/home", bannerUnit(category));
        pager.setCurrentItem(2);
        idleMain();
        assertEquals("/4624/wpde/home", bannerUnit(category));

        ListView topStories = null;
        ListView team = null;
        // Only pages the pager holds as children are searched. The list with three rows is taken
        // as top stories, and the list whose first title starts with the team member's name is
        // taken as the team list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.category_listview);
            if (list != null && list.getCount() == 3) {
                topStories = list;
            } else if (list != null && ((TextView) list.getAdapter().getView(0, null, list)
                    .findViewById(R.id.category_article_text)).getText().toString().startsWith("Dana")) {
                team = list;
            }
        }
        // The team's photo has an escaped space in its address.
        ImageView photo = (ImageView) team.getAdapter().getView(0, null, team).findViewById(R.id.category_article_image);
        // Waits until the photo has loaded into a BitmapDrawable.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // Tapping the second row opens the article screen for navigation 11 at article 112.
        topStories.getAdapter().getView(1, null, topStories).performClick();
        Intent article = nextStarted(ArticleActivity_.class);
        assertEquals(11, article.getIntExtra("mNavigationId", 0));
        assertEquals(112, article.getIntExtra("mInitialArticleId", 0));

        // Opened on a page without an ad configuration, the screen shows the home banner.
        CategoryActivity_ newsTeam = launch(CategoryActivity_.class,
                CategoryActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(13).get());
        // Navigation 13 opens the pager at its last page, index 2.
        waitFor(() -> ((ViewPager) newsTeam.findViewById(R.id.viewpager)).getCurrentItem() == 2);
        assertEquals("/4624/wpde/home", bannerUnit(newsTeam));
    }

    @Test
    public void categoryRefreshesByMenuAndPull() {
        startApp();
        Intent intent = CategoryActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(11).get();
        CategoryActivity_ category = launch(CategoryActivity_.class, intent);
        PullToRefreshLayout ptr = (PullToRefreshLayout) category.findViewById(R.id.category_pulltorefreshlayout);

        shadowOf(category).clickMenuItem(R.id.action_refresh);
        // The refresh starts synchronously on the menu click, then the wait covers its end.
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());

        long now = android.os.SystemClock.uptimeMillis();
        // A downward drag of 390 px at a fixed x: down at y 10, move and up at y 400, 100 ms
        // apart, meta state 0.
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, 50, 400, 0));
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
    }

    private static Fragment currentPage(ViewPager pager) {
        // startUpdate and finishUpdate bracket instantiateItem as the PagerAdapter contract
        // expects. For a page the adapter already holds, instantiateItem returns that page's
        // object.
        pager.getAdapter().startUpdate(pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return page;
    }

    @Test
    public void articleScreenShowsTheTappedArticleWithWorkingLinksShareAndVideo() {
        startApp();
        Intent intent = ArticleActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(11).mInitialArticleId(112).get();
        ArticleActivity_ articles = launch(ArticleActivity_.class, intent);
        ViewPager pager = (ViewPager) articles.findViewById(R.id.article_pager);
        // The article pager holds three articles and lands on 112 at index 1.
        waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 1);

        View page = currentPage(pager).getView();
        assertEquals("Food truck festival returns Saturday", ((TextView) page.findViewById(R.id.fragment_article_title_textview)).getText().toString());
        assertEquals("Top Stories", ((TextView) page.findViewById(R.id.fragment_article_category_textview)).getText().toString());
        assertEquals("1 hour ago", ((TextView) page.findViewById(R.id.fragment_article_date)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_article_play_button).getVisibility());
        TextView text = (TextView) page.findViewById(R.id.fragment_article_text_textview);
        // Clicking the first link span in the body starts a view intent whose data is the link.
        URLSpan link = ((Spannable) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
        link.onClick(text);
        assertEquals("http://www.wpde.example/food", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(articles).clickMenuItem(R.id.share);
        // Share goes through a chooser wrapping a send intent whose text is the article's page on
        // the test server.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:8089/pages/article-112.html", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(articles).clickMenuItem(R.id.settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        pager.setCurrentItem(2);
        idleMain();
        page = currentPage(pager).getView();
        // The play button shows only on the article with a video.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_article_play_button).getVisibility());
        text = (TextView) page.findViewById(R.id.fragment_article_text_textview);
        ((Spannable) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        assertEquals("mailto:news@wpde.example", ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Tapping the image starts the video screen with the video address and ad config id 1.
        page.findViewById(R.id.fragment_article_image).performClick();
        Intent video = nextStarted(VideoActivity_.class);
        assertEquals("http://127.0.0.1:8089/video/boardwalk.mp4", video.getStringExtra("mVideoUri"));
        assertEquals(1, video.getIntExtra("mAdConfigId", 0));

        // Up starts the category screen for the same navigation and finishes this one.
        shadowOf(articles).clickMenuItem(android.R.id.home);
        assertEquals(11, nextStarted(CategoryActivity_.class).getIntExtra("mNavigationId", 0));
        assertTrue(articles.isFinishing());

        // A team member's photo has an escaped space in its address.
        ArticleActivity_ member = launch(ArticleActivity_.class,
                ArticleActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(13).mInitialArticleId(130).get());
        ViewPager memberPager = (ViewPager) member.findViewById(R.id.article_pager);
        // The team article screen has two pages; the wait needs the current page's photo loaded.
        waitFor(() -> memberPager.getAdapter().getCount() == 2 && ((ImageView) currentPage(memberPager).getView()
                .findViewById(R.id.fragment_article_image)).getDrawable() instanceof BitmapDrawable);
    }
}
