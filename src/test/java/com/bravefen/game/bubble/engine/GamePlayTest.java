/*
 * Plays whole games through MainActivity and its GameView, using GameTestSupport to start the
 * activity, paint tile types, tap cells and run frames until the board settles. Each test checks
 * the BubbleApplication statics the engine writes (score, mode, stage, taps left) and what the
 * activity then shows: the menu's visibility, the end dialog and the stored high scores. Boards
 * are a checkerboard of two types, so only the cells a test paints with a third type can pop.
 */
package com.bravefen.game.bubble.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bravefen.game.bubble.BubbleApplication;
import com.bravefen.game.bubble.GamePreference;
import com.bravefen.game.bubble.R;
import com.bravefen.game.bubble.engine.model.Tile;
import com.bravefen.game.bubble.resources.Textures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest extends GameTestSupport {

	@Test
	public void startShowsTheMenuAndBackOnItLeaves() {
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
		assertEquals(View.INVISIBLE, gameView.getVisibility());
		// Before any mode is picked, the mode static holds -1.
		assertEquals(-1, BubbleApplication.game_mode);
		assertEquals(BubbleApplication.MAX_STEP, BubbleApplication.stepsLeft);
		assertNotNull(Textures.getBubbleBitmap(1));
		activity.onBackPressed();
		// With no game started, Back on the menu falls through to the default and finishes the
		// activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void classicColumnPopSlidesColumnsRightThenStageClearAndNextKeepsTheScore() {
		start();
		play(R.id.btn_classic);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_main).getVisibility());
		int last = cols() - 1;
		// The last column is one type and the rest is a checkerboard, so tapping it pops exactly
		// that column.
		setTypes((r, c) -> c == last ? 3 : checker(r, c));
		int[][] before = types();
		tap(rows() - 1, last);
		int n = rows();
		// A group of n tiles scores n³ + 2n² + 3; here n = rows(), and the same formula gives 19
		// for the pair the other tests pop.
		assertEquals(n * n * n + 2 * n * n + 3, BubbleApplication.gameScore);
		int[][] after = types();
		// Columns shift right to close the gap, leaving column 0 empty and each other column
		// holding what was one column to its left.
		for (int r = 0; r < rows(); r++) {
			assertEquals(-1, after[r][0]);
			for (int c = 1; c < cols(); c++) {
				assertEquals(before[r][c - 1], after[r][c]);
			}
		}
		// The checkerboard left behind has no matching neighbours, so the game ends, and this
		// score brings the stage-clear dialog rather than the score dialog.
		waitForGameOver();
		Dialog stageClear = ShadowDialog.getLatestDialog();
		assertNotNull(stageClear.findViewById(R.id.btn_next));
		assertEquals(BubbleApplication.gameScore, new GamePreference(activity).getHighScore());

		int score = BubbleApplication.gameScore;
		// Next raises stagenum to 1 and starts a full new classic board while the score carries
		// over.
		stageClear.findViewById(R.id.btn_next).performClick();
		settle();
		assertFalse(stageClear.isShowing());
		assertEquals(1, BubbleApplication.stagenum);
		assertEquals(score, BubbleApplication.gameScore);
		assertFull(types());
	}

	@Test
	public void classicBelowTheTargetEndsWithTheGameOverDialog() {
		start();
		play(R.id.btn_classic);
		setTypes(GameTestSupport::pairAtTopLeft);
		tap(0, 0);
		waitForGameOver();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// One pop of the pair scores 8 + 8 + 3 = 19, too little to clear the stage, so the score
		// dialog shows 19 as both the score and the new high score.
		assertEquals("Score 19", ((TextView) dialog.findViewById(R.id.dialog_score)).getText().toString());
		assertEquals("High Score 19", ((TextView) dialog.findViewById(R.id.dialog_high_score)).getText().toString());
		assertEquals(19, new GamePreference(activity).getHighScore());

		dialog.findViewById(R.id.btn_play_again).performClick();
		// Play again resets the score and stays in classic mode.
		assertEquals(0, BubbleApplication.gameScore);
		assertEquals(BubbleApplication.MODEL_CLASSIC, BubbleApplication.game_mode);
	}

	@Test
	public void clickOnAnEmptyCellAfterAPopPopsNothing() {
		start();
		play(R.id.btn_classic);
		int bottom = rows() - 1;
		int last = cols() - 1;
		// A pair at the bottom of column 0 is the target; the pair at the top of the last column
		// leaves a move on the board, so the game does not end after the first pop.
		setTypes((r, c) -> c == 0 && r >= bottom - 1 ? 3 : c == last && r < 2 ? 4 : checker(r, c));
		tap(bottom, 0);
		int[][] before = types();
		assertEquals(-1, before[0][0]);
		// Clicking the now empty top-left cell returns 0 from the controller and leaves every cell
		// as it was.
		assertEquals(0, controller().onClick(0, 0));
		settle();
		assertArrayEquals(before, types());
	}

	@Test
	public void tapLimitSpendsATapPerPopRefillsAndEndsAtZero() {
		start();
		play(R.id.btn_time_limit);
		setTypes(GameTestSupport::pairAtTopLeft);
		// In time-limit mode each pop costs one tap from MAX_STEP, and the popped cells are
		// refilled, so the board is full again.
		tap(1, 0);
		assertEquals(BubbleApplication.MAX_STEP - 1, BubbleApplication.stepsLeft);
		assertFull(types());

		setTypes(GameTestSupport::pairAtTopLeft);
		// With one tap left, the next pop spends it and ends the game; the two pops of 19 give the
		// stored record of 38.
		BubbleApplication.stepsLeft = 1;
		tap(1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.btn_menu));
		assertEquals(38, new GamePreference(activity).getTimeLimitHighScore());
	}

	@Test
	public void continuousModeFillsAnEmptiedColumnAgain() {
		start();
		play(R.id.btn_continuious);
		int last = cols() - 1;
		setTypes((r, c) -> c == last ? 3 : checker(r, c));
		// In continuous mode an emptied column is filled again, unlike classic, where column 0
		// stays empty.
		tap(0, last);
		assertFull(types());
	}

	@Test
	public void soundSettingIsKeptAcrossARestart() {
		start();
		activity.findViewById(R.id.btn_sound).performClick();
		assertFalse(new GamePreference(activity).isSoundOn());
		assertFalse((Boolean) field(gameView, "soundOn"));

		// A second start builds a new activity, which reads the stored setting back into the view
		// and the button's drawable.
		start();
		assertFalse((Boolean) field(gameView, "soundOn"));
		assertEquals(R.drawable.button_sound_disabled,
				shadowOf(activity.findViewById(R.id.btn_sound).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backShowsTheMenuAndBackAgainResumesTheSameBoard() {
		start();
		play(R.id.btn_classic);
		// The board array is kept by identity, so the test can show that resuming reuses it
		// instead of building a new one.
		Tile[][] board = BubbleApplication.origin_tiles;
		int[][] types = types();
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
		assertTrue((Boolean) field(gameView, "pauseGame"));

		// The second Back resumes: the activity stays open, the menu hides, isContinuing is set,
		// the pause is lifted, and no dialog appears.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_main).getVisibility());
		assertTrue(BubbleApplication.isContinuing);
		assertFalse((Boolean) field(gameView, "pauseGame"));
		assertSame(board, BubbleApplication.origin_tiles);
		assertArrayEquals(types, types());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void closingTheActivityEndsTheGameThread() throws InterruptedException {
		start();
		play(R.id.btn_classic);
		Thread thread = field(gameView, "thread");
		assertTrue(thread.isAlive());
		// Pausing, stopping and destroying the activity must end the game loop thread within two
		// seconds.
		host.pause().stop().destroy();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
