/*
 * Splash screen that plays a bundled raw video and then opens the intro, main or login screen
 * based on stored flags. setupVideoView wires the flow: preparing the video starts playback, and
 * completion calls navigateNext.
 */
package com.solnelio.common;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.solnelio.Home.IntroActivity_;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.auth.LoginActivity_;
import com.solnelio.utils.PreferencesHelper;

public class SplashActivity extends BaseActivity
{
	VideoView videoView;

	/**
	 * onCompletion
	 *
	 * @param mediaPlayer
	 */
	private void onVideoCompleted(final MediaPlayer mediaPlayer)
	{
		this.navigateNext();
	}

	/**
	 * onPrepared
	 *
	 * @param mediaPlayer
	 */
	private void onVideoPrepared(final MediaPlayer mediaPlayer)
	{
		videoView.start();
	}

	private void navigateNext()
	{
		// Skips navigation when the activity is already finishing, so a late completion callback
		// starts no new screen.
		if (isFinishing())
			return;

		// A fresh install has no new_user flag and goes to the intro; a user without is_login goes
		// to the login screen.
		boolean is_new_user = PreferencesHelper.getPreference(this, "new_user", Boolean.class, true);
		Intent intent;

		// The new-user check comes first, so a first run goes to the intro even when a login flag
		// is set.
		if (is_new_user)
		{
			intent = new Intent(this, IntroActivity_.class);
		}
		else if (PreferencesHelper.getPreference(this, "is_login", Boolean.class, false))
		{
			intent = new Intent(this, MainActivity_.class);
		}
		else
		{
			intent = new Intent(this, LoginActivity_.class);
		}
		startActivity(intent);
	}

	void setupVideoView()
	{
		final String packageName = getPackageName();
		// An android.resource URI built from the package name and the raw resource id lets
		// VideoView play the file packaged in the app.
		Uri videoUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.splash_video);
		this.videoView.setVideoURI(videoUri);
		this.videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
		this.videoView.setOnCompletionListener(mp -> onVideoCompleted(mp));
	}

}
