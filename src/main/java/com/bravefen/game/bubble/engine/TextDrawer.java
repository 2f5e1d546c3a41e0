/*
 * Draws floating score numbers with bitmap digits. addScore queues a message that drifts at the
 * velocity last given to setVelocity; update moves the messages and drops faded ones; draw renders
 * them and lowers each alpha. A separate long-click score follows the finger through moveLongClick
 * and stays until releaseLongClick.
 */
package com.bravefen.game.bubble.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bravefen.game.bubble.engine.model.ScoreNumber;

import java.util.ArrayList;

public class TextDrawer {

	private Paint paint;
	private ArrayList<ScoreMessage> scores;
	private float velocityX;
	private float velocityY;
	public boolean longClickScoreShowing;
	private ScoreMessage longClickScore;

	public TextDrawer(Typeface tf) {
		paint = new Paint();
		paint.setAntiAlias(true);
		scores = new ArrayList<ScoreMessage>();
		longClickScore = new ScoreMessage();
	}

	public void setVelocity(float vx, float vy) {
		velocityX = vx;
		velocityY = vy;
	}

	/**
	 * Expected once per frame with elapsed time delta.
	 */
	public void update(float delta) {
		int size = scores.size();
		for (int i = 0; i < size; i++) {
			ScoreMessage sm = scores.get(i);
			// At most one message with alpha below 10 is removed per call, and the loop stops
			// there, so messages after it are not moved that frame.
			if (sm.alpha < 10) {
				scores.remove(i);
				break;
			}
			sm.x += sm.vx * delta;
			sm.y += sm.vy * delta;
		}
	}

	public void addScore(float x, float y, int score, int type) {
		ScoreMessage sm = new ScoreMessage();
		sm.x = x;
		sm.y = y;
		// The velocity is copied at creation, so later setVelocity calls do not affect messages
		// already queued.
		sm.vx = velocityX;
		sm.vy = velocityY;
		sm.value = score;
		sm.type = type;
		sm.alpha = 255;
		scores.add(sm);
	}

	/**
	 * Reuses one object, so a new long click replaces the previous value and position; its
	 * velocity is not set because it is moved only by moveLongClick.
	 */
	public void addLongClickScore(float x, float y, int score, int type) {
		longClickScore.x = x;
		longClickScore.y = y;
		longClickScore.value = score;
		longClickScore.type = type;
		longClickScore.alpha = 255;
		longClickScoreShowing = true;
	}

	public void moveLongClick(float x, float y) {
		if (longClickScoreShowing) {
			longClickScore.x = x;
			longClickScore.y = y;
		}
	}

	public void releaseLongClick() {
		longClickScoreShowing = false;
	}

	public void draw(Canvas canvas) {
		if (scores.size() > 0) {
			int size = scores.size();
			for (int i = 0; i < size; i++) {
				ScoreMessage sm = scores.get(i);
				draw(canvas, sm);
			}
		}
		if (longClickScoreShowing) {
			draw(canvas, longClickScore);
		}
	}

	private void draw(Canvas canvas, ScoreMessage sm) {
		paint.setAlpha(sm.alpha);
		ScoreNumber.drawNumber(sm.value, sm.x, sm.y, canvas, paint);
		// The int alpha is truncated after each scaling: 255 becomes 229, then 206, and falls
		// below 10 after 28 draws.
		sm.alpha *= 0.9f;
	}

	private static class ScoreMessage {
		float x;
		float y;
		float vx;
		float vy;
		int value;
		int type;
		int alpha;
	}

}
