/*
 * Checks the controls drawn on the game surface itself (the undo area, the menu area and a long
 * press) by sending touches at their rectangles. Each touch then runs one frame's touch handling,
 * as GameTestSupport does for cell taps.
 */
package com.bravefen.game.bubble.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bravefen.game.bubble.BubbleApplication;
import com.bravefen.game.bubble.R;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenControlsTest extends GameTestSupport {

	/**
	 * A down followed by an up at an area's centre counts as one press, the same pair that tap
	 * sends to a cell.
	 */
	private void press(RectF area) {
		touch(MotionEvent.ACTION_DOWN, area.centerX(), area.centerY());
		touch(MotionEvent.ACTION_UP, area.centerX(), area.centerY());
	}

	@Test
	public void undoAreaPutsBackTheBoardTheScoreAndTheTap() {
		start();
		play(R.id.btn_time_limit);
		setTypes(GameTestSupport::pairAtTopLeft);
		int[][] before = types();
		tap(1, 0);
		assertEquals(19, BubbleApplication.gameScore);

		// Undo restores the board, takes the score from 19 back to 0 and gives back the spent tap.
		press(BubbleApplication.undoRectf);
		assertArrayEquals(before, types());
		assertEquals(0, BubbleApplication.gameScore);
		assertEquals(BubbleApplication.MAX_STEP, BubbleApplication.stepsLeft);
	}

	@Test
	public void menuAreaBringsTheMenuAndPausesTheGame() {
		start();
		play(R.id.btn_classic);
		int[][] before = types();
		// The menu area pauses the game and shows the menu without changing the board.
		press(BubbleApplication.menuRectf);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
		assertTrue((Boolean) field(gameView, "pauseGame"));
		assertArrayEquals(before, types());
	}

	@Test
	public void undoBeforeAnyPopOnTheNextStageKeepsTheScore() {
		start();
		play(R.id.btn_classic);
		BubbleApplication.gameScore = 2600;
		// A score of 2600 is carried into the next stage, and an undo with no pop on that stage
		// must not roll it back.
		gameView.setupGame(BubbleApplication.MODEL_CLASSIC, true);
		settle();
		press(BubbleApplication.undoRectf);
		assertEquals(2600, BubbleApplication.gameScore);
	}

	@Test
	public void longPressShowsTheGroupScoreAndItsReleasePopsNothing() throws Exception {
		start();
		play(R.id.btn_classic);
		// The top three cells of column 0 share a type, a group of three worth 27 + 18 + 3 = 48.
		setTypes((r, c) -> r < 3 && c == 0 ? 3 : checker(r, c));
		int[][] before = types();
		Rect cell = gameView.getCellRect(1, 0);
		touch(MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY());
		// Idling the main looper for 600 ms lets the long press fire, and the frame then hands it
		// to the game loop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		frame();
		// drawLongClickOverlay is private, so it is called by reflection on a bitmap canvas, which
		// makes the score drawer show the group's score at full alpha.
		Method overlay = GameView.class.getDeclaredMethod("drawLongClickOverlay", Canvas.class);
		overlay.setAccessible(true);
		overlay.invoke(gameView, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		TextDrawer scores = field(gameView, "mScoreDrawer");
		assertTrue(scores.longClickScoreShowing);
		assertEquals(27 + 18 + 3, (int) field(field(scores, "longClickScore"), "value"));
		assertEquals(255, (int) field(field(scores, "longClickScore"), "alpha"));

		// Releasing after a long press hides the score and pops nothing, so the board and the
		// score stay as before.
		touch(MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY());
		settle();
		assertFalse(scores.longClickScoreShowing);
		assertArrayEquals(before, types());
		assertEquals(0, BubbleApplication.gameScore);
	}
}
