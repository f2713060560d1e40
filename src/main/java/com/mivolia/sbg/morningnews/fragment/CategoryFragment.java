/*
 * Lists the articles of one navigation category, whose record is loaded by id right after
 * injection. The list is filled when an articles-updated event arrives on the bus while the
 * fragment is resumed. The handler runs on a background thread, refreshes the category, copies and
 * sorts its articles, and passes the list to a UI-thread method that swaps it in and notifies the
 * adapter. The adapter reads that shared list directly and reuses row views. Tapping a row opens
 * the article pager for this category at the tapped article.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.ArticleActivity_;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.network.PicassoUtils;
import com.mivolia.sbg.morningnews.producer.ArticleEventProducer;
import com.squareup.otto.Subscribe;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jetbrains.annotations.Nullable;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * This is the fragment that contains the list for one category.
 * The database is queried to get all the articles that belong to this category. When tapped,
 * An ArticleActivity is started centered at the article that was tapped.
 */
@EFragment(R.layout.fragment_category_listview)
public class CategoryFragment extends Fragment {
    @FragmentArg
    int mNavigationId;

    @ViewById(R.id.category_listview)
    ListView mListView;

    @Bean
    NavigationDao mNavigationDao;

    @Bean
    MyBus mBus;

    private Navigation mNavigation;

    private CategoryArticleAdapter mAdapter;
    private List<Article> mArticles;

    @AfterInject
    void init() {
        // Runs after injection and before views exist; both the event handler and the adapter rows
        // depend on mNavigation, for example to check its title.
        mNavigation = mNavigationDao.getById(mNavigationId);
    }

    @AfterViews
    void initViews() {
        mAdapter = new CategoryArticleAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Subscribe
    @Background
    public void onArticlesUpdated(ArticleEventProducer.ArticlesUpdatedEvent e) {
        // Refreshes the held category through the DAO, then takes the articles from a fresh
        // lookup. Copying them into a new list lets the sort leave the DAO's collection untouched.
        mNavigationDao.refresh(mNavigation);
        List<Article> articles = new ArrayList<Article>(mNavigationDao.getById(mNavigationId).articles);
        if (articles != null) {
            // Orders the articles by Article's own natural ordering.
            Collections.sort(articles);
            notifyOnUiThread(articles);
        }
    }

    @UiThread
    void notifyOnUiThread(List<Article> articles) {
        // The list is replaced only on the UI thread, right before the notify, so the adapter
        // never sees a change it has not been told about.
        mArticles = articles;
        mAdapter.notifyDataSetChanged();
    }

    private class CategoryArticleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Before the first update event the list is null, which gives zero rows.
            return mArticles == null ? 0 : mArticles.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are never used by this fragment; getView and the click handler
            // read mArticles by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Nullable
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Article article = mArticles.get(position);
            Context context = parent.getContext();
            View view = null;
            // A recycled row keeps its earlier state, so the steps below reset date visibility and
            // the image on every bind.
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.view_category_article, parent, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.category_article_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.category_article_image);
            TextView dateTextView = (TextView) view.findViewById(R.id.category_article_date);

            // "News Team" rows, matched case-insensitively, hide the date and center the image
            // inside its bounds.
            if (mNavigation.title.equalsIgnoreCase("News Team")) {
                dateTextView.setVisibility(View.GONE);

                // scale the picture to fit and center it
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                if (article.update_date == null
                        || article.update_date.toString().length() == 0) {
                    dateTextView.setVisibility(View.GONE);
                } else {
                    dateTextView.setVisibility(View.VISIBLE);
                }
            }

            textView.setText(article.title);
            // The date text is filled whenever a date object exists, even when the branch above
            // has hidden the view.
            if (article.update_date != null) {
                PrettyTime p = new PrettyTime();
                dateTextView.setText(p.format(article.update_date.toDate()));
            }
            if (article.image_url != null && article.image_url.length() > 0) {
                try {
                    URL url = new URL(article.image_url);
                    // The constructor quotes every '%', so escapes already in the address are decoded first.
                    URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), Uri.decode(url.getPath()), Uri.decode(url.getQuery()), url.getRef());
                    url = uri.toURL();
                    PicassoUtils.with(context).load(url.toString())
                            .placeholder(android.R.color.transparent)
                            .into(imageView);
                } catch (Exception e) {
                    MyLog.d(CategoryFragment.class.getSimpleName() + ": Image Download error", e.getLocalizedMessage());
                    // Clearing to transparent on failure or on an empty address keeps a recycled
                    // row from showing an earlier article's picture.
                    imageView.setImageResource(android.R.color.transparent);
                }
            } else {
                imageView.setImageResource(android.R.color.transparent);
            }
            // make it so that if this cell is tapped, then the ArticleActivity pager will open at that article
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(
                            ArticleActivity_
                                    .intent(CategoryFragment.this)
                                    .mNavigationId(mNavigationId)
                                    .mInitialArticleId(article.article_id)
                                    .get()
                    );
                }
            });
            return view;
        }
    }
}
