/*
 * Plays a streamed video full screen, with a pre-roll and a post-roll ad shown by DfpRollActivity.
 * init checks the API level and network state, then takes the pre-roll ad unit from the AdConfig
 * named by the extra, or from the home config stored in preferences. It launches the pre-roll for
 * a result, or calls onActivityResult directly when there is no ad unit. An OK result for the
 * pre-roll request sizes and loads the video; onPrepared starts playback and onCompletion launches
 * the post-roll. mAdConfig, set in init, is shared with onCompletion.
 */
package com.mivolia.sbg.morningnews.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.AdConfigDao;
import com.mivolia.sbg.morningnews.fragment.OfflineModeDialogFragment_;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.view.HelloWorldVideoView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Fullscreen activity that plays a video.
 * 
 * 
 */
@EActivity(R.layout.activity_video)
public class VideoActivity extends SherlockFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Request code for the pre-roll only; the post-roll is started with code 0, so its result
     * lands in the finish branch of onActivityResult.
     */
    private static final int PRE_REQUEST = 66;

	@ViewById(R.id.video_view)
	HelloWorldVideoView mVideoView;

	@Extra
	String mVideoUri;
	@Extra
	Integer mAdConfigId;
    private AdConfig mAdConfig;

	@SystemService
	ConnectivityManager mConnectivityManager;

    @Bean
    AdConfigDao mAdConfigDao;

    @Pref
    Prefs_ mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake for the whole time this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker t = EasyTracker.getInstance(this);
		t.set("&cd", "Video");
		t.send(MapBuilder.createAppView().build());
	}

	@AfterViews
	void init() {
		// The && short-circuits, so the offline dialog can appear only after the API-level check
		// has passed; each failed check shows its own dialog.
		if (canDevicePlayVideo() && isDeviceOnline()) {
            mAdConfig = mAdConfigDao.getById(mAdConfigId);
            Intent preRollIntent = new Intent(this, DfpRollActivity.class);
            String preRollAdUnit = null;
            // When the extra names no known config, the home ad config id from preferences is the
            // fallback source for the pre-roll unit.
            if (mAdConfig == null) {
                AdConfig homeAdConfig = mAdConfigDao.getById(mPrefs.homeAdConfigId().get());
                if (homeAdConfig != null)
                    preRollAdUnit = homeAdConfig.pre_roll_ad_unit;
            } else {
                preRollAdUnit = mAdConfig.pre_roll_ad_unit;
            }
            if (preRollAdUnit != null) {
                preRollIntent.putExtra(DfpRollActivity.EXTRA_AD_UNIT, preRollAdUnit);
                startActivityForResult(preRollIntent, PRE_REQUEST);
            } else {
                Log.e("DFP PreRoll", "Could not find any pre-roll to play");
                // Calling the handler directly with RESULT_OK treats the missing pre-roll as
                // finished, so playback still starts.
                onActivityResult(PRE_REQUEST, RESULT_OK, null);
            }
        }
	}

	private boolean isDeviceOnline() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as online; a null active network does not.
		boolean isConnected = info != null && info.isConnectedOrConnecting();
		if (!isConnected)
			OfflineModeDialogFragment_.builder().finishWhenDismissed(true).build().show(getSupportFragmentManager(), "offline");
		return isConnected;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other case, such as a cancelled pre-roll or the return from the post-roll (request
        // code 0), closes the activity.
        if (requestCode == PRE_REQUEST && resultCode == RESULT_OK) {
            MediaController mc = new MediaController(this);
            mVideoView.setMediaController(mc);

            // The view is sized before the URI is set, so the surface already has its target
            // dimensions when loading begins.
            setVideoDimensions();

            Toast.makeText(this, "Loading video, please wait...", Toast.LENGTH_LONG).show();
            MyLog.d("Playing video: " + mVideoUri);
            Uri vuri = Uri.parse(mVideoUri);
            mVideoView.setVideoURI(vuri);
            // Playback does not start here; it waits for onPrepared, and the end of playback is
            // handled in onCompletion.
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnCompletionListener(this);
        } else {
            finish();
        }
    }

    private boolean canDevicePlayVideo() {
		boolean answer = false;
		// Below Honeycomb a non-cancelable dialog is shown, and both its OK button and its
		// dismissal finish the activity; the method then returns false so init skips everything
		// else.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			AlertDialog errorDialog = new AlertDialog.Builder(this).setTitle("Video Not Available")
					.setMessage("Streaming videos are only supported on Android 3.0 and higher.").setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							VideoActivity.this.finish();
						}
					}).create();
			errorDialog.show();
			errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    VideoActivity.this.finish();
                }
            });
		} else {
			answer = true;
		}
		return answer;
	}

	// Sets height and width of video for best out-of-the-box viewing
	private void setVideoDimensions() {
		int deviceWidth, deviceHeight, vWidth, vHeight;
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;

		// Worked example: a 1080x1920 portrait screen has ratio 0.5625 < 1.78, so the width is
		// 1080 and the height is (int)(1080*9/16) = 607. A 2560x1080 screen has ratio 2.37, so the
		// height is 1080 and the width is 1920.
		double videoRatio = 16.0 / 9.0d, deviceRatio;
		deviceRatio = 1.0 * deviceWidth / deviceHeight;

        if (deviceRatio < videoRatio) {
			// if device is less wide than a 16:9 video,
			// force it into screen by modifying its height
			vWidth = deviceWidth;
			vHeight = (int) (vWidth * 9.0 / 16);
		} else {
			// else, force the video width
			vHeight = deviceHeight;
			vWidth = (int) (vHeight * 16.0 / 9);
		}

		mVideoView.setDimensions(vWidth, vHeight);
		// The surface holder is fixed to the same size as the view's dimensions so the rendered
		// frames match the computed 16:9 box.
		mVideoView.getHolder().setFixedSize(vWidth, vHeight);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// show the post-roll ad on completion, or exit if there is none
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mVideoView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);

        Intent postRollIntent = new Intent(this, DfpRollActivity.class);
        String postRollAdUnit = null;
        // The post-roll unit is resolved the same way as the pre-roll in init: the extra's config
        // first, then the home config.
        if (mAdConfig == null) {
            AdConfig homeAdConfig = mAdConfigDao.getById(mPrefs.homeAdConfigId().get());
            if (homeAdConfig != null)
                postRollAdUnit = homeAdConfig.post_roll_ad_unit;
        } else {
            postRollAdUnit = mAdConfig.post_roll_ad_unit;
        }
        if (postRollAdUnit != null) {
            postRollIntent.putExtra(DfpRollActivity.EXTRA_AD_UNIT, postRollAdUnit);
            // Request code 0 is not PRE_REQUEST, so when the post-roll returns, onActivityResult
            // finishes this activity.
            startActivityForResult(postRollIntent, 0);
        } else {
		    finish();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the 16:9 box for the new screen width and height whenever a configuration
		// change is delivered to this activity.
		setVideoDimensions();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Hides the loading indicator now that the player is ready, then starts playback.
		findViewById(R.id.video_progress).setVisibility(View.GONE);
		mVideoView.requestFocus();
		mVideoView.start();
		// hide the system bars on honeycomb and higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

}
