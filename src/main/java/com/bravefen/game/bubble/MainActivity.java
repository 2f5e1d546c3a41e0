/*
 * Shows the game's mode menu over a GameView, starts and resumes games, and shows the end dialogs.
 * Menu buttons and dialog buttons all go through onClick into startGame, which hides the menu and
 * asks the view to set up a board. showMainUi and gameOver post their work to the UI thread
 * because the game thread calls them. Game state such as mode, score, stage number and canContinue
 * lives in BubbleApplication statics that this class shares with the engine. The sound choice and
 * the high score for each mode are kept in GamePreference.
 */
package com.bravefen.game.bubble;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravefen.game.bubble.engine.GameView;
import com.umeng.fb.a.d;

/**
 * The mode menu over the game view, and the dialogs shown when a game ends.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private GameView gameView;
	private View mainLayout;
	private View soundButton;
	private GamePreference preference;
	/**
	 * The one end dialog on screen, if any; gameOver dismisses the old one before it builds a new
	 * one, so two never stack.
	 */
	private Dialog dialog;
	// true from a game-over dialog until the next game starts
	private boolean gameEnded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		preference = new GamePreference(this);
		gameView = findViewById(R.id.game_view);
		gameView.setActivity(this);
		mainLayout = findViewById(R.id.layout_main);
		soundButton = findViewById(R.id.btn_sound);
		findViewById(R.id.btn_classic).setOnClickListener(this);
		findViewById(R.id.btn_time_limit).setOnClickListener(this);
		findViewById(R.id.btn_continuious).setOnClickListener(this);
		soundButton.setOnClickListener(this);
		// Sets the sound button's drawable from the stored setting before any click.
		showSoundState();
		// resend the feedback whose post failed before
		new d(this).start();
	}

	@Override
	public void onClick(View v) {
		// The menu buttons and the buttons inside the stage-clear and game-over dialogs share this
		// listener, because gameOver registers the activity on the dialog buttons.
		switch (v.getId()) {
		case R.id.btn_classic:
			startGame(BubbleApplication.MODEL_CLASSIC, false);
			break;
		case R.id.btn_time_limit:
			startGame(BubbleApplication.MODEL_TIME_LIMIT, false);
			break;
		case R.id.btn_continuious:
			startGame(BubbleApplication.MODEL_PUSH_COLUMN, false);
			break;
		case R.id.btn_play_again:
			// Play again reuses the mode of the game that just ended, read from the shared static.
			startGame(BubbleApplication.game_mode, false);
			break;
		case R.id.btn_next:
			// The stage number is raised before setup, and isNext true keeps the score, as the
			// tests check: a score of 2600 stays 2600 on the next stage.
			BubbleApplication.stagenum++;
			startGame(BubbleApplication.MODEL_CLASSIC, true);
			break;
		case R.id.btn_menu:
			showMainUi();
			break;
		case R.id.btn_sound:
			// Flips the stored flag, then pushes the same value to the view and redraws the
			// button, so all three agree.
			boolean soundOn = !preference.isSoundOn();
			preference.setSoundOn(soundOn);
			gameView.setSoundOn(soundOn);
			showSoundState();
			break;
		}
	}

	/**
	 * Every mode starts here: any end dialog is closed, gameEnded is cleared so Back can resume
	 * again, and isContinuing is cleared because this is a fresh board, not a resumed one.
	 */
	private void startGame(int mode, boolean isNext) {
		dismissDialog();
		gameEnded = false;
		BubbleApplication.isContinuing = false;
		mainLayout.setVisibility(View.GONE);
		gameView.setVisibility(View.VISIBLE);
		gameView.setupGame(mode, isNext);
	}

	private void showSoundState() {
		soundButton.setBackgroundResource(preference.isSoundOn() ? R.drawable.button_sound_enabled
				: R.drawable.button_sound_disabled);
	}

	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Shows the mode menu over the paused game; called from the game thread too.
	 */
	public void showMainUi() {
		// View visibility and dialogs may only be changed on the UI thread; pausing before the
		// menu shows keeps the board frozen beneath it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				gameView.pauseGame();
				mainLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// During a game, Back shows the menu. On the menu, with an unfinished game that can
		// continue, Back hides the menu and resumes the paused board. Otherwise, when no game has
		// started or the last one ended, Back leaves the activity.
		if (mainLayout.getVisibility() != View.VISIBLE) {
			showMainUi();
		} else if (!gameEnded && BubbleApplication.canContinue) {
			// This lets the engine tell a resume from a fresh start; startGame clears it again.
			BubbleApplication.isContinuing = true;
			mainLayout.setVisibility(View.GONE);
			gameView.setVisibility(View.VISIBLE);
			gameView.continueGame();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Keeps the mode's high score and shows the stage clear or the game over dialog; called from
	 * the game thread.
	 */
	public void gameOver() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set first, so that a later Back on the menu leaves the activity instead of
				// resuming the finished game.
				gameEnded = true;
				int mode = BubbleApplication.game_mode;
				int score = BubbleApplication.gameScore;
				int highScore = getHighScore(mode);
				// Only a higher score is stored: a score of 19 against a stored 0 saves 19, and
				// the dialog then shows 19 for both values.
				if (score > highScore) {
					highScore = score;
					setHighScore(mode, score);
				}
				dismissDialog();
				dialog = new Dialog(MainActivity.this);
				// A classic game that can still continue gets the stage-clear layout, which has
				// only a Next button; every other ending gets the score dialog with Play again and
				// Menu.
				if (mode == BubbleApplication.MODEL_CLASSIC && BubbleApplication.canContinue) {
					dialog.setContentView(R.layout.stagecleardialog);
					dialog.findViewById(R.id.btn_next).setOnClickListener(MainActivity.this);
				} else {
					dialog.setContentView(R.layout.dialog);
					((TextView) dialog.findViewById(R.id.dialog_score)).setText(getString(R.string.score) + " " + score);
					((TextView) dialog.findViewById(R.id.dialog_high_score)).setText(getString(R.string.high_score) + " "
							+ highScore);
					dialog.findViewById(R.id.btn_play_again).setOnClickListener(MainActivity.this);
					dialog.findViewById(R.id.btn_menu).setOnClickListener(MainActivity.this);
				}
				dialog.show();
			}
		});
	}

	/**
	 * The time-limit and push-column modes each have their own record; every other mode, classic
	 * included, uses the general high score, and setHighScore writes to the same place.
	 */
	private int getHighScore(int mode) {
		if (mode == BubbleApplication.MODEL_TIME_LIMIT) {
			return preference.getTimeLimitHighScore();
		} else if (mode == BubbleApplication.MODEL_PUSH_COLUMN) {
			return preference.getPushColumnHighscore();
		}
		return preference.getHighScore();
	}

	private void setHighScore(int mode, int score) {
		if (mode == BubbleApplication.MODEL_TIME_LIMIT) {
			preference.setTimeLimitHighScore(score);
		} else if (mode == BubbleApplication.MODEL_PUSH_COLUMN) {
			preference.setPushColumnHighscore(score);
		} else {
			preference.setHighScore(score);
		}
	}
}
