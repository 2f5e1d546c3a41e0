/*
 * Wraps the private "bubble.xml" SharedPreferences file holding per-mode high scores, the sound
 * switch, a saved-game flag and rating-prompt state. Every setter writes with commit, which saves
 * synchronously before returning, and every getter supplies a default when the key is absent.
 */
package com.bravefen.game.bubble;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePreference {
	/**
	 * These strings are the stored keys; renaming one makes previously saved values unreadable.
	 */
	public static final String HIGH_SCORE_CLASSIC = "high_score";
	public static final String HIGH_SCORE_TIME_LIMIT = "time_limit";
	public static final String HIGH_SCORE_PUSH_COLUMN = "push_column";
	public static final String SOUND_ON = "sound_on";
	public static final String HAS_HISTORY = "has_history";
	public static final String HISTORY = "history";
	private SharedPreferences preference;

	public GamePreference(Context context) {
		preference = context.getSharedPreferences("bubble.xml", Context.MODE_PRIVATE);
	}

	public void setHighScore(int score) {
		putInt(HIGH_SCORE_CLASSIC, score);
	}

	public int getHighScore() {
		return preference.getInt(HIGH_SCORE_CLASSIC, 0);
	}

	public void setTimeLimitHighScore(int value) {
		putInt(HIGH_SCORE_TIME_LIMIT, value);
	}

	public int getTimeLimitHighScore() {
		return preference.getInt(HIGH_SCORE_TIME_LIMIT, 0);
	}

	public void setPushColumnHighscore(int value) {
		putInt(HIGH_SCORE_PUSH_COLUMN, value);
	}

	public int getPushColumnHighscore() {
		return preference.getInt(HIGH_SCORE_PUSH_COLUMN, 0);
	}

	public boolean isSoundOn() {
		// Sound defaults to on when the user has never changed it.
		return preference.getBoolean(SOUND_ON, true);
	}

	public void setSoundOn(boolean value) {
		preference.edit().putBoolean(SOUND_ON, value).commit();
	}
	
	public boolean hasHistory(){
		return preference.getBoolean(HAS_HISTORY, false);
	}
	public void setHasHistory(boolean value){
		preference.edit().putBoolean(HAS_HISTORY, value).commit();
	}


	/**
	 * Shared by the three high-score setters; it overwrites the value even if the new score is
	 * lower, so callers must compare first.
	 */
	private void putInt(String key, int value) {
		preference.edit().putInt(key, value).commit();
	}
	public void setHaveRate(boolean value) {
		preference.edit().putBoolean("rate1",value).commit();
	}
	
	public boolean getHaveRate() {
		// False until setHaveRate stores a value under "rate1".
		return preference.getBoolean("rate1", false);
	}
	
	public void setRateDay(int day) {
		preference.edit().putInt("rateday", day).commit();
	}
	
	public int getRateDay() {
		// Returns 0 when no rating day has been stored.
		return preference.getInt("rateday", 0);
	}
}
