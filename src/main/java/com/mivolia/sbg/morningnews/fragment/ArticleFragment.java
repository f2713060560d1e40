/*
 * Displays one article found by the id passed as a fragment argument: its title, HTML body with
 * clickable links, category name, relative update date and a remotely loaded image. A category
 * titled "News Team" hides the date and fits the image inside the view. Tapping the image starts
 * the video activity when the article has a video address, after sending an analytics event. The
 * options menu shares the article link or opens the system display settings. A nested URLSpan
 * subclass replaces the body's link spans so that mailto links open a chooser and links no app can
 * handle show a toast.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.VideoActivity_;
import com.mivolia.sbg.morningnews.dao.ArticleDao;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.network.PicassoUtils;

import java.net.URI;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * This is the fragment that shows the content of an article.
 * It contains the article's text, image, and title.
 */
@EFragment(R.layout.fragment_article)
@OptionsMenu(R.menu.menu_fragment_article)
public class ArticleFragment extends SherlockFragment {
    private static final String ARTICLE_ID_ARGUMENT = "article_id";

    @FragmentArg(ARTICLE_ID_ARGUMENT)
    int mArticleId;

    private Article mArticle;
    private Navigation mCategory;

    @Bean
    ArticleDao mArticleDao;

    @ViewById(R.id.fragment_article_date)
    TextView mDateTextView;

    @ViewById(R.id.fragment_article_date_seperator)
    TextView mDateSeperatorTextView;

    @ViewById(R.id.fragment_article_category_textview)
    TextView mCategoryTextView;

    @ViewById(R.id.fragment_article_title_textview)
    TextView mTitleTextView;

    @ViewById(R.id.fragment_article_text_textview)
    TextView mTextTextView;

    @ViewById(R.id.fragment_article_image)
    ImageView mImageView;

    @ViewById(R.id.fragment_article_play_button)
    ImageView mPlayButton;

    @AfterViews
    void initViews() {
        // Runs synchronously while the views are being set up; the click and menu handlers read
        // mArticle and mCategory, which are filled only here.
        mArticle = mArticleDao.getById(mArticleId);
        mCategory = mArticle.navigation;

        // Case-insensitive, so "news team" also takes this branch.
        if (mCategory.title.equalsIgnoreCase("News Team")) {
            mDateTextView.setVisibility(View.GONE);
            mDateSeperatorTextView.setVisibility(View.GONE);

            // scale the image to fit inside the view
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // The date is shown only when present and non-empty as text; PrettyTime renders it
            // relative to now, for example "3 hours ago".
            if (mArticle.update_date != null
                    && mArticle.update_date.toString().length() != 0) {
                PrettyTime p = new PrettyTime();
                mDateTextView.setText(p.format(mArticle.update_date.toDate()));
            } else {
                mDateTextView.setVisibility(View.GONE);
                mDateSeperatorTextView.setVisibility(View.GONE);
            }
        }

        // An empty address hides the image view rather than leaving an empty frame.
        if (mArticle.image_url.length() > 0) {
            try {
                // Splitting the address into parts and rebuilding it through the multi-argument
                // URI constructor quotes illegal characters: a path "/a b.jpg" becomes
                // "/a%20b.jpg", and "/a%20b.jpg" is first decoded to "/a b.jpg" so it ends up the
                // same.
                URL url = new URL(mArticle.image_url);
                // The constructor quotes every '%', so escapes already in the address are decoded first.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), Uri.decode(url.getPath()), Uri.decode(url.getQuery()), url.getRef());
                url = uri.toURL();
                PicassoUtils.with(getActivity())
                        .load(url.toString())
                        .placeholder(R.color.transparent)
                        .into(mImageView);
            } catch (Exception e) {
                // Any failure while parsing the address or starting the load is logged and hides
                // the image view.
                MyLog.d(ArticleFragment.class.getSimpleName() + ": Image Download error",
                        e.getLocalizedMessage());
                mImageView.setVisibility(View.GONE);
            }
        } else {
            mImageView.setVisibility(View.GONE);
        }

        mTitleTextView.setText(mArticle.title);
        // Html.fromHtml turns anchor tags into URLSpans; LinkMovementMethod makes those spans
        // respond to taps.
        mTextTextView.setText(Html.fromHtml(mArticle.text));
        mTextTextView.setMovementMethod(new LinkMovementMethod());
        mCategoryTextView.setText(mCategory.title);

        // show the play button if there is a video for the article.
        mPlayButton.setVisibility(mArticle.feature_video_url.length() > 0 ? View.VISIBLE : View.GONE);

        FontHelper.setCustomFont(getView(), getResources().getAssets());
        // Must run after the body text is set, because it rewrites the spans already in the
        // TextView's text.
        DefensiveURLSpan.fixTextView(mTextTextView);
    }

    @Click(R.id.fragment_article_image)
    void onImageClick() {
        // Only an article with a non-empty video address reacts to an image tap; the ad
        // configuration id stays 0 when the category has none.
        if (mArticle.feature_video_url != null && mArticle.feature_video_url.length() > 0) {
            int adConfigId = 0;
            if (mCategory.app_ad_configuration != null) {
                adConfigId = mCategory.app_ad_configuration.ad_config_id;
            }
			EasyTracker easyTracker = EasyTracker.getInstance(MorningNewsApplication.getContext());
        	// Analytics event with category "Video", action "View", the article title as label and
        	// no value.
        	easyTracker.send(MapBuilder.createEvent(
                    "Video",
                    "View",
                    mArticle.title,
                    null)
                    .build());
			MyLog.d("analytics", "Video View " + mArticle.title);
            VideoActivity_.intent(this)
                    .mAdConfigId(adConfigId)
                    .mVideoUri(mArticle.feature_video_url)
                    .start();
        }
    }

    /**
     * Logs a share event, then sends the article's web address as plain text through the system
     * chooser.
     */
    @OptionsItem(R.id.share)
    public void share() {
    	EasyTracker easyTracker = EasyTracker.getInstance(MorningNewsApplication.getContext());
        easyTracker.send(MapBuilder.createEvent(
            "Article",
            "Share",
            mArticle.title,
            null)
            .build());
		MyLog.d("analytics", "Article Share " + mArticle.title);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mArticle.url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with:"));
    }

    /**
     * Despite the menu id, this shows a dialog whose OK button opens the device display settings;
     * Cancel only dismisses it.
     */
    @OptionsItem(R.id.settings)
    public void textSize() {
        new AlertDialog.Builder(getActivity())
                .setMessage("You will be redirected to your device's display settings menu where you can adjust the font size for your device.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));

                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Link span that reads a cleaned address and catches ActivityNotFoundException, so a tap on an
     * unhandled link shows a toast instead of throwing.
     */
    private static class DefensiveURLSpan extends URLSpan {
        public DefensiveURLSpan(String url) {
            super(url);
        }

        boolean isEmail(String url) {
            // Case-sensitive prefix check, so "MAILTO:" addresses take the default path.
            return !TextUtils.isEmpty(url) && url.startsWith("mailto:");
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            Context ctx = widget.getContext();
            // Only ActivityNotFoundException is caught, from either branch; other exceptions still
            // propagate.
            try {
                if (isEmail(url)) {
                    ctx.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), "Send email"));
                } else {
                    // call original, imported onClick()
                    // handles web links and phone numbers (tel:555-....)
                    super.onClick(widget);
                }
            } catch (ActivityNotFoundException e) {
                showErrorToast(ctx);
            }
        }

        @Override
        public String getURL() {
            String s = super.getURL().replace("quot;", "");
            if (s.toLowerCase().startsWith("www")) {
                s = "http://" + s;
            }
            return s;
        }

        /**
         * To install the defensive span, call this method on your mTextTextView
         */
        private static void fixTextView(TextView tv) {
            // replace span with defensive version
            SpannableString current = (SpannableString) tv.getText();
            // Each link span is swapped for a defensive one over the same start and end, so link
            // text and position stay the same. The cast above requires the TextView to be holding
            // a SpannableString.
            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                current.removeSpan(span);
                // The raw address is copied unchanged; cleaning happens only when getURL is called
                // on the new span.
                current.setSpan(new DefensiveURLSpan(span.getURL()), start, end, 0);
            }
        }

        private void showErrorToast(Context ctx) {
            Toast.makeText(ctx, "Sorry! There's an error with the link.", Toast.LENGTH_SHORT).show();
        }
    }
}
