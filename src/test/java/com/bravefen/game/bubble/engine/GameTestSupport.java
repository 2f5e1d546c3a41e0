package com.bravefen.game.bubble.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bravefen.game.bubble.BubbleApplication;
import com.bravefen.game.bubble.MainActivity;
import com.bravefen.game.bubble.R;
import com.bravefen.game.bubble.engine.model.Tile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts MainActivity and plays through its GameView: the host never calls the surface callbacks
 * nor hands the game thread a canvas, so the tests do, and drive the view's own controller.
 */
public abstract class GameTestSupport {
	protected ActivityController<MainActivity> host;
	protected MainActivity activity;
	protected GameView gameView;

	protected MainActivity start() {
		// setup() runs create, start and resume, so the menu is showing on return.
		host = Robolectric.buildActivity(MainActivity.class).setup();
		activity = host.get();
		gameView = activity.findViewById(R.id.game_view);
		return activity;
	}

	/** Clicks a mode button, shows the surface and plays the board's fall in. */
	protected void play(int buttonId) {
		activity.findViewById(buttonId).performClick();
		// The host never calls the surface callbacks, so they are called here with a 480 x 800
		// surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(gameView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		settle();
	}

	protected GameController controller() {
		return field(gameView, "gameController");
	}

	/** Runs frames until every tile rests in its cell. */
	protected void settle() {
		// The cap is 3000 frames of 0.02 s, or 60 s of game time, before the test fails.
		for (int i = 0; i < 3000; i++) {
			controller().update(0.02f);
			if (BubbleApplication.game_status == GameController.GAME_STATUS_RUNNING && settled()) {
				controller().update(0.02f);
				return;
			}
		}
		throw new AssertionError("the board never settled");
	}

	private boolean settled() {
		for (Tile[] row : BubbleApplication.origin_tiles) {
			for (Tile t : row) {
				// Empty cells count as resting. A tile rests only when READY and not
				// isIntegration.
				if (t != null && (t.status != GameController.STATUS_READY || t.isIntegration)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Lets the game-over delay pass and runs one more frame. */
	protected void waitForGameOver() {
		// Runs what the main looper has posted within 700 ms, then one more frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		controller().update(0.02f);
	}

	/** Gives every tile the type of types(row, col); -1 empties the cell. */
	protected void setTypes(TypeRule types) {
		Tile[][] tiles = BubbleApplication.origin_tiles;
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[0].length; c++) {
				int type = types.type(r, c);
				// Any negative type empties the cell. A non-negative type needs a tile still
				// there, or this throws NullPointerException.
				if (type < 0) {
					tiles[r][c] = null;
				} else {
					tiles[r][c].type = type;
				}
			}
		}
	}

	protected interface TypeRule {
		int type(int row, int col);
	}

	/** Two alternating types: no two neighbours match. */
	protected static int checker(int row, int col) {
		// Gives 1 or 2, e.g. (0,0) gives 1 and (0,1) gives 2.
		return 1 + (row + col) % 2;
	}

	/** The checkerboard with one pair of a third type at the top of the first column. */
	protected static int pairAtTopLeft(int row, int col) {
		return row < 2 && col == 0 ? 3 : checker(row, col);
	}

	protected int[][] types() {
		Tile[][] tiles = BubbleApplication.origin_tiles;
		int[][] types = new int[tiles.length][tiles[0].length];
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[0].length; c++) {
				// Empty cells read as -1, the same value setTypes takes to empty one.
				types[r][c] = tiles[r][c] == null ? -1 : tiles[r][c].type;
			}
		}
		return types;
	}

	protected int rows() {
		return BubbleApplication.origin_tiles.length;
	}

	protected int cols() {
		// Assumes every row has as many cells as row 0.
		return BubbleApplication.origin_tiles[0].length;
	}

	/** Taps the middle of a cell and lets the pop play out. */
	protected void tap(int row, int col) {
		Rect cell = gameView.getCellRect(row, col);
		touch(MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY());
		touch(MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY());
		settle();
	}

	/** Hands one touch to the view and lets the game loop take it, as each frame does. */
	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		gameView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Touches are queued, and each frame hands the queue to the controller, so every event
		// needs a frame.
		frame();
	}

	/** The touch handling of one game loop frame. */
	protected void frame() {
		try {
			Object poster = field(gameView, "mTouchEventPoster");
			Method handleEvent = poster.getClass().getDeclaredMethod("handleEvent");
			handleEvent.setAccessible(true);
			handleEvent.invoke(poster);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at owner's own class, not its superclasses. A missing
			// name fails the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void assertFull(int[][] types) {
		for (int[] row : types) {
			for (int type : row) {
				// Fails on an empty cell (-1) and on type 0.
				assertTrue(type > 0);
			}
		}
	}
}
