/*
 * Shows a splash background while app initialization runs on a background thread, then moves to
 * the home screen. Each resume reloads the background and retries initialization. On success a
 * preference records that initialization has completed at least once, and the splash finishes. On
 * failure that preference chooses between an error fragment when no run has succeeded yet and an
 * offline notice that still leads home.
 */
package com.mivolia.sbg.morningnews.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.BackgroundImageLoader;
import com.mivolia.sbg.morningnews.fragment.InitializationErrorFragment_;
import com.mivolia.sbg.morningnews.fragment.OfflineModeDialogFragment;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.rest.InitializationClient;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends SherlockFragmentActivity {

    @Bean
    InitializationClient mInitializationClient;
    @Bean
    BackgroundImageLoader mBackgroundImageLoader;
    @ViewById(R.id.splash_background_image)
    ImageView mBackgroundImageView;
    @Pref
    Prefs_ mPrefs;

    @Override
    protected void onResume() {
        super.onResume();

        mBackgroundImageLoader.load(mBackgroundImageView, R.drawable.splash, true);

        // Runs on every resume, so coming back to the splash after a failure retries
        // initialization.
        initialize();
    }

    @Background
    void initialize() {
        try {
            mInitializationClient.initialize();

            // Recorded before leaving, so later failed starts show the offline notice instead of
            // the error.
            mPrefs.initializationComplete().put(true);

            HomeActivity_.intent(this).start();
            // Finishing keeps the splash off the back stack.
            finish();
        } catch (Exception ex) {
            MyLog.e(ex);

            // Without an earlier success the error fragment is shown; after one, the offline
            // dialog lets the app continue to the home screen.
            if (!mPrefs.initializationComplete().get()) {
                showInitializationError();
            } else {
                showOfflineDialog();
            }
        }
    }

    /**
     * Shown from the background initializer's failure path, so it runs on the UI thread.
     */
    @UiThread
    void showInitializationError() {
        InitializationErrorFragment_.builder().build().show(getSupportFragmentManager(), "error");
    }

    @UiThread
    void showOfflineDialog() {
        // A plain Dialog from the fragment class's static helper, which takes the dismiss listener
        // attached below.
        Dialog offlineDialog = OfflineModeDialogFragment.createDialog(this);

        offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the offline notice proceeds to the home screen and finishes the
                // splash, so going back does not start it again.
                HomeActivity_.intent(SplashActivity.this).start();
                finish();
            }
        });

        offlineDialog.show();
    }
}
