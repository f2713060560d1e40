/*
 * Loads a full-screen background into an ImageView. The public load first shows a local
 * placeholder drawable and stores the view and a flag. The handler for current-conditions events
 * reads that flag and, when it is set, swaps in a weather image from a URL. Events only arrive
 * between resume() and pause(), which register and unregister this instance on the shared bus.
 * Every image is resized to the display's width and height and center-cropped.
 */
package com.mivolia.sbg.morningnews.bean;

import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.network.PicassoUtils;
import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class BackgroundImageLoader {

    @RootContext
    Context mContext;

    @Bean
    MyBus mBus;

    @SystemService
    WindowManager mWindowManager;

    /**
     * Set by the public load; while false, weather events are ignored and the placeholder stays.
     */
    private boolean mChangeWithWeather;
    private ImageView mImageView;

    public void load(ImageView imageView, int placeHolderDrawableId, boolean changeWithWeather) {
        mChangeWithWeather = changeWithWeather;
        mImageView = imageView;

        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();

        PicassoUtils.with(mContext).load(placeHolderDrawableId).resize(width, height).centerCrop().into(mImageView);
    }

    /**
     * Chooses one of four URLs by the configuration's screen-size bucket: small maps to small,
     * normal or undefined to medium, large to large, and anything else (such as xlarge) to huge.
     * Nothing happens until the public load has supplied a view.
     */
    private void load(CurrentConditions currentConditions) {
        if (mImageView != null) {
            String backgroundImageUrl;
            int width = mWindowManager.getDefaultDisplay().getWidth();
            int height = mWindowManager.getDefaultDisplay().getHeight();
            int screenSize = mContext.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL) {
                backgroundImageUrl = currentConditions.background_image.small;
            } else if (screenSize == android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == android.content.res.Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
                backgroundImageUrl = currentConditions.background_image.medium;
            } else if (screenSize == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
                backgroundImageUrl = currentConditions.background_image.large;
            } else {
                backgroundImageUrl = currentConditions.background_image.huge;
            }

            PicassoUtils.with(mContext).load(backgroundImageUrl).resize(width, height).centerCrop().into(mImageView);
        }
    }

    @Subscribe
    public void onCurrentConditionsUpdated(CurrentConditionsEvent e) {
        if (mChangeWithWeather) {
            load(e.currentConditions);
        }
    }

    /**
     * Must be paired with pause(); Otto's unregister throws IllegalArgumentException if this
     * instance is not registered.
     */
    public void resume() {
        mBus.register(this);
    }

    public void pause() {
        mBus.unregister(this);
    }

}
