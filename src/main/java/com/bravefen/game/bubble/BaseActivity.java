/*
 * Base screen for the game's activities: in onCreate it sets up a portrait, title-less,
 * full-screen window, routes the volume keys to the music stream and loads the shared text
 * typeface from assets. onStart and onStop open and close a FlurryAgent analytics session, so each
 * visible period of a screen is reported as one session.
 */
package com.bravefen.game.bubble;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

public class BaseActivity extends Activity {
	
	protected Typeface textTypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so subclasses should call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setFullscreen();
		textTypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/karr.ttf");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop; both must stay in matching lifecycle callbacks or
		// sessions are left open.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setFullscreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
	}
}
