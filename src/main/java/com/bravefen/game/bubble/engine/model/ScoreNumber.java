/*
 * Draws a non-negative integer as a row of digit bitmaps, left to right, returning the x just past
 * the last digit.
 */
package com.bravefen.game.bubble.engine.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bravefen.game.bubble.resources.Textures;

public class ScoreNumber {
	public static float drawNumber(int value, float x, float y, Canvas canvas,
			Paint paint) {
		if (value < 10) {
			return drawDigit(value, x, y, canvas, paint);
		} else {
			// Splits off the last digit and draws the rest first: 472 draws 47 (then 4 and 7),
			// then 2, each call starting at the x the previous one returned.
			final int front = value / 10;
			final int back = value % 10;
			x = drawNumber(front, x, y, canvas, paint);
			return drawNumber(back, x, y, canvas, paint);
		}
	}

	private static float drawDigit(int value, float x, float y,
			Canvas canvas, Paint paint) {
		canvas.drawBitmap(Textures.scores[value], x, y, null);
		return x + Textures.scores[value].getWidth();
	}
}
