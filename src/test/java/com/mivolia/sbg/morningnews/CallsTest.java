/*
 * Calls app code that the screens in these tests do not trigger: the article client fetching one
 * navigation's articles, the DAO's ordering of top and breaking stories, geocoding, query building
 * and date conversion. The first test listens on the app bus for the update event. It registers
 * itself before the call and unregisters at the end.
 */
package com.mivolia.sbg.morningnews;

import android.location.Address;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.mivolia.sbg.morningnews.dao.ArticleDao;
import com.mivolia.sbg.morningnews.dao.ArticleDao_;
import com.mivolia.sbg.morningnews.date.DateTimeTypeConverter;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.params.HttpTaskParams;
import com.mivolia.sbg.morningnews.producer.ArticleEventProducer;
import com.mivolia.sbg.morningnews.rest.ArticleClient_;
import com.mivolia.sbg.morningnews.task.GeocodeTask;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J24: the calls the app offers but does not start itself.
 */
public class CallsTest extends AppTestCase {

    /**
     * Collects events received through the bus; the test compares its size with a count taken
     * before the call.
     */
    private final List<Object> mEvents = new ArrayList<Object>();

    @Subscribe
    public void onArticlesUpdated(ArticleEventProducer.ArticlesUpdatedEvent event) {
        // Called by the bus when an ArticlesUpdatedEvent is posted while this test is registered.
        mEvents.add(event);
    }

    @Test
    public void articleClientStoresOneNavigationsArticlesAndTellsSo() throws Exception {
        startApp();
        ArticleDao articles = ArticleDao_.getInstance_(RuntimeEnvironment.getApplication());
        // Replacing navigation 12's articles with an empty list clears them, so article 121 found
        // later must come from the client call.
        articles.updateAndDelete(new ArrayList<Article>(), 12);
        assertNull(articles.getById(121));
        MyBus_.getInstance_(RuntimeEnvironment.getApplication()).register(this);
        int before = mEvents.size();
        // The client runs its blocking call on its own thread; join waits for it, and waitFor then
        // lets the main looper deliver the event.
        Thread call = new Thread(() -> ArticleClient_.getInstance_(RuntimeEnvironment.getApplication()).getArticles(12));
        call.start();
        call.join();
        waitFor(() -> mEvents.size() > before);

        assertEquals("Pier repairs finished ahead of summer", articles.getById(121).title);
        assertEquals(12, articles.getById(120).navigation.navigation_id);
        MyBus_.getInstance_(RuntimeEnvironment.getApplication()).unregister(this);
    }

    @Test
    public void topAndBreakingStoriesComeBreakingFirst() {
        startApp();
        ArticleDao articles = ArticleDao_.getInstance_(RuntimeEnvironment.getApplication());
        List<Integer> ids = new ArrayList<Integer>();
        for (Article article : articles.getTopAndBreakingStories()) {
            ids.add(article.article_id);
        }
        // Article 100 is the breaking story and comes first; it is ahead of 111, 112 and 110,
        // which are not breaking.
        assertEquals(Arrays.asList(100, 111, 112, 110), ids);
        assertTrue(articles.isBreaking(articles.getById(100)));
        assertFalse(articles.isBreaking(articles.getById(111)));
    }

    private static Address address(String subLocality, String locality, String adminArea) {
        Address address = new Address(Locale.US);
        address.setSubLocality(subLocality);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        return address;
    }

    @Test
    public void geocodeTaskNamesThePlace() throws Exception {
        Location location = new Location("gps");
        // With no addresses the task yields null, and it also yields null when the geocoder
        // answers null.
        assertNull(new GeocodeTask().execute(location).get());
        DeviceGeocoder.answer = "null";
        assertNull(new GeocodeTask().execute(location).get());
        DeviceGeocoder.answer = null;
        DeviceGeocoder.ADDRESSES.add(address("Manhattan", "New York", "New York"));
        // The place is named by sub-locality first, with the state shortened to its postal
        // abbreviation.
        assertEquals("Manhattan, NY", new GeocodeTask().execute(location).get());
        DeviceGeocoder.ADDRESSES.set(0, address(null, "Florence", "South Carolina"));
        // Without a sub-locality, the locality is used instead.
        assertEquals("Florence, SC", new GeocodeTask().execute(location).get());
    }

    @Test
    public void httpTaskParamsBuildTheQuery() {
        HttpTaskParams single = new HttpTaskParams("http://127.0.0.1/search");
        assertEquals("http://127.0.0.1/search", single.getURL().toString());
        single.put("q", "Myrtle Beach, SC");
        // The value is form-encoded: spaces become plus signs and the comma becomes %2C.
        assertEquals("http://127.0.0.1/search?q=Myrtle+Beach%2C+SC", single.getURL().toString());

        HttpTaskParams array = new HttpTaskParams("http://127.0.0.1/search?page=2");
        array.put("day", new Object[]{1, 3});
        // A URL that already has a query gets & before new keys, and an array value repeats the
        // key with [] once per element.
        assertEquals("http://127.0.0.1/search?page=2&day[]=1&day[]=3", array.getURL().toString());

        HttpTaskParams open = new HttpTaskParams("http://127.0.0.1/search?page=2&");
        open.put("q", "x");
        // A trailing & is not doubled.
        assertEquals("http://127.0.0.1/search?page=2&q=x", open.getURL().toString());
    }

    @Test
    public void dateTimeConverterReadsItsPatternElseGsonDates() {
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeTypeConverter()).create();
        // Strings in the converter's default pattern parse as UTC.
        assertEquals(new DateTime(2014, 3, 5, 7, 30, DateTimeZone.UTC), gson.fromJson("\"2014-03-05 07:30:00\"", DateTime.class));
        assertEquals("\"2014-03-05 07:30:00\"", gson.toJson(new DateTime(2014, 3, 5, 7, 30)));
        // An ISO string the pattern cannot read falls back to other parsing and still gives 07:30
        // UTC that day, 1394004600000 ms.
        assertEquals(1394004600000L, gson.fromJson("\"2014-03-05T07:30:00Z\"", DateTime.class).getMillis());
        Gson dayFirst = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeTypeConverter("dd/MM/yyyy")).create();
        // A pattern passed to the constructor replaces the default; here the day comes first.
        assertEquals(5, dayFirst.fromJson("\"05/03/2014\"", DateTime.class).getDayOfMonth());
    }
}
