package com.bravefen.game.bubble.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravefen.game.bubble.BubbleApplication;
import com.bravefen.game.bubble.GamePreference;
import com.bravefen.game.bubble.MainActivity;
import com.bravefen.game.bubble.R;
import com.bravefen.game.bubble.engine.model.Grid;
import com.bravefen.game.bubble.engine.model.ScoreNumber;
import com.bravefen.game.bubble.engine.model.Tile;
import com.bravefen.game.bubble.resources.Sound;
import com.bravefen.game.bubble.resources.SoundManager;
import com.bravefen.game.bubble.resources.Textures;

import java.util.Arrays;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private Object pauseLock = new Object(); // lock object for pause and resume
	private boolean pauseGame = false; // pause or resume game flag
	private boolean isThreadRunning = false; // is main game threads running
												// flag

	// game parameters
	private Context mContext;
	private GameThread thread;

	private SoundManager soundMgr;
	private MainActivity parentActivity;

	private SurfaceHolder surfaceHolder;
	private GameController gameController; // main game logic controller
	private long lastUpdateTime; // record the last update time
	private boolean isBitmapLoaded; // is game bitmap load finished flag
	private boolean surfaceReady; // is surface ready flag
	private boolean isGameRunning; // is game running flag
	private boolean mVisibility;

	private int windowWidth; // game view width
	private int windowHeight; // game view height
	private boolean soundOn;
	private DrawFilter fastDF;

	private TextDrawer mScoreDrawer;
	private TouchEventPoster mTouchEventPoster;

	//
	private int tileSize; // size of a tile
	private Rect[][] rects; // rects of each cell
	private int lastSelectedCol; // last selected (long clicked) col
	private int lastSelectedRow; // last selected (long clicked) row
	private int lastSelectedType; // last selected (long clicked) type (bubble
									// color type)
	private boolean onLongClicking; // is the long click action started?

	//
	private boolean touchingScreen; // flag for the touching screen action
	private long touchDownTime; // last touch down time
	private float touchDownX; // last touch x location when touching down
	private float touchDownY; // last touch y location when touching down
	private boolean menuTouching; // flag for the touching menu icon
	private boolean undoTouching; // flag for the touching undo icon

	// for anti-aliasing the graphic
	private DrawFilter smoothFilter;
	private Paint textPaint;

	private static final Rect tmpRect = new Rect();

	public GameView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initParameters(context);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initParameters(context);
	}

	/**
	 * initialize the view's fields
	 * 
	 * @param context
	 */
	private void initParameters(Context context) {
		mContext = context;
		surfaceHolder = getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		surfaceHolder.addCallback(this);
		fastDF = new PaintFlagsDrawFilter(Paint.DITHER_FLAG
				| Paint.FILTER_BITMAP_FLAG, 0);
		smoothFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

		// init the score and text paint
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/karr.ttf");
		mScoreDrawer = new TextDrawer(tf);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setDither(true);
		textPaint.setTypeface(tf);

		mTouchEventPoster = new TouchEventPoster();

		soundOn = new GamePreference(context).isSoundOn();
		soundMgr = new SoundManager(mContext);
		gameController = new GameController(this);
		thread = new GameThread();

		isBitmapLoaded = false;
		surfaceReady = false;
		isGameRunning = true;
	}

	/**
	 * set the parent activity
	 * 
	 * @param activity
	 */
	public void setActivity(MainActivity activity) {
		parentActivity = activity;
	}

	/**
	 * enable continue ability
	 */
	private void enableContinue() {
		BubbleApplication.canContinue = true;
	}

	/**
	 * disable continue ability
	 */
	private void disableContinue() {
		BubbleApplication.canContinue = false;
	}

	/**
	 * called when the surface view changed, re-init the whole game, and also
	 * the padding of the game
	 * 
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Zero sizes are ignored, because the tile size and cell rects are derived from these
		// dimensions.
		if (width > 0 && height > 0) {
			windowWidth = width;
			surfaceHolder = holder;
			windowHeight = height;
			surfaceHolder.setFormat(format);
			// Bitmaps and cell rects are built only on the first valid size. A later size change
			// keeps the old tile size and rects.
			if (!isBitmapLoaded) {
				reloadBitmap(width, height);
				isBitmapLoaded = true;
			}
			// The first ready surface with a chosen mode prepares the board. Every later change
			// only restarts or resumes the loop.
			if (!surfaceReady && BubbleApplication.game_mode != -1) {
				prepareGame();
				surfaceReady = true;
			} else {
				startGame();
			}
			mVisibility = true;
			surfaceReady = true;
		}
	}

	/**
	 * reload bitmap resources
	 * 
	 * @param width
	 * @param height
	 */
	private void reloadBitmap(int width, int height) {
		int ww;
		// The tile size comes from the shorter side. Ten tiles fit across it, or twelve when that
		// side is over 648 px (ww / 54 > 12). For example, 720 gives 60 and 480 gives 48.
		if (width > height) {
			ww = height;
		} else {
			ww = width;
		}
		int tile_width = ww / 10;
		if (ww / 54 > 12) {
			tile_width = ww / 12;
		}
		tileSize = tile_width;
		Textures.scaledBubbleResources(tile_width, tile_width);
		Textures.scaleBubbleLightResources((int) (tile_width * 1.52f),
				(int) (tile_width * 1.52f));
		// Word and number images are scaled relative to a 480x800 layout, for example by 1.5 on a
		// 720x1200 screen.
		Textures.scaleWordResources(windowWidth / 480f,
				windowHeight / 800f);
		Textures.scaleScoreNumberResources(windowWidth / 480f,
				windowHeight / 800f);

		if (Textures.background == null || Textures.background.isRecycled()) {
			Textures.background = createBackgroundBitmap(tile_width);
		}
		// The rects are filled by initCellRects inside createBackgroundBitmap. If the background
		// already exists, the rects from that earlier run are reused.
		rects = BubbleApplication.rects;
	}

	/**
	 * return the rectangle by row and col
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public Rect getCellRect(int row, int col) {
		// Returns null outside the grid. Callers must check for it.
		if (row >= 0 && row < rects.length) {
			if (col >= 0 && col < rects[0].length) {
				return rects[row][col];
			}
		}
		return null;
	}

	/**
	 * Start a new game.
	 * 
	 * @param model
	 * @param isNext
	 */
	public void setupGame(int model, boolean isNext) {
		if (isNext) {
			BubbleApplication.game_mode = BubbleApplication.MODEL_CLASSIC;
		} else {
			BubbleApplication.stagenum = 0;
			BubbleApplication.gameScore = 0;
			BubbleApplication.showingScore = 0;
			BubbleApplication.game_mode = model;
		}
		isGameRunning = true;
		menuTouching = false;
		undoTouching = false;
		enableContinue();
		// The tap limit mode allows 50 moves; undo gives a move back but never raises the count
		// above 50.
		if (model == BubbleApplication.MODEL_TIME_LIMIT) {
			BubbleApplication.stepsLeft = BubbleApplication.MAX_STEP;
		}
		if (surfaceReady) {
			prepareGame();
		}
		initTouchEvent();
	}

	/**
	 * continue the game
	 */
	public void continueGame() {
		isGameRunning = true;
		menuTouching = false;
		undoTouching = false;
		if (gameController == null) {
			gameController = new GameController(this);
		}
		resumeGame();
		initTouchEvent();
	}

	/**
	 * Prepare for the new game.
	 */
	private void prepareGame() {
		int w = Textures.getBubbleBitmap(1).getWidth();
		// Accelerations and score float speed are set in bubble widths per second, so motion looks
		// the same at every tile size.
		gameController.setAccelerate(w / 0.12f, w / 0.08f);
		mScoreDrawer.setVelocity(0, -1 * w / 0.15f);
		// When continuing, the saved board, undo history and score stack are kept. A fresh game
		// rebuilds them and seeds the score stack with the current score (0 for a new game, the
		// score so far for the next stage), so the first undo returns to it.
		if (!BubbleApplication.isContinuing) {
			gameController.setup(rects.length, rects[0].length);
			BubbleApplication.history.clear();
			BubbleApplication.scoreRecord.clear();
			BubbleApplication.scoreRecord.push(BubbleApplication.gameScore);
		}
		if (BubbleApplication.game_mode == BubbleApplication.MODEL_CLASSIC) {
			BubbleApplication.targetTextX = rects[0][0].width() * 2
					+ Textures.word_classic.getWidth();
			BubbleApplication.modelTextX = rects[0][0].width();
		} else if (BubbleApplication.game_mode == BubbleApplication.MODEL_TIME_LIMIT) {
			BubbleApplication.modelTextX = windowWidth
					- rects[0][0].width()
					- Textures.word_tap_max.getWidth()
					- (Textures.scores[0].getWidth() * 2);
			BubbleApplication.tapmaxValueX = windowWidth - rects[0][0].width()
					- (Textures.scores[0].getWidth() * 2);
		} else if (BubbleApplication.game_mode == BubbleApplication.MODEL_PUSH_COLUMN) {
			BubbleApplication.modelTextX = windowWidth - rects[0][0].width()
					- Textures.word_push_column.getWidth();
		}
		startGame();
	}

	/*
	 * undo the game
	 */
	public void undo() {
		if (gameController != null) {
			gameController.reload();
			// The score stack gets one push per successful tap, so each undo restores the score
			// from before the last scoring tap.
			if (BubbleApplication.scoreRecord.size() > 0) {
				BubbleApplication.gameScore = BubbleApplication.scoreRecord
						.pop();
			}
			if (BubbleApplication.stepsLeft < BubbleApplication.MAX_STEP) {
				BubbleApplication.stepsLeft++;
			}
		}
	}

	/**
	 * set sound status
	 * 
	 * @param value
	 */
	public void setSoundOn(boolean value) {
		this.soundOn = value;
	}

	/**
	 * Game Over event callback
	 */
	public void onGameOver() {
		isGameRunning = false;
		// Continuing stays allowed only when the score reached the current stage target.
		if (BubbleApplication.gameScore < BubbleApplication.STAGE_DATA[BubbleApplication.stagenum]) {
			disableContinue();
		}
		parentActivity.gameOver();
	}

	/**
	 * Callback for creating surface
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.setFocusable(true);
		setVisibility(VISIBLE);
	}

	/**
	 * Callback for destroying surface
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		pauseGame();
	}

	/**
	 * The activity is gone: end the game thread, which holds this view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		thread.interrupt();
	}

	/**
	 * Called when the view visibility changes
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		mVisibility = (visibility == View.VISIBLE);
		if (!mVisibility) {
			pauseGame();
		} else {
			resumeGame();
		}
	}

	/**
	 * Make the game thread start.
	 */
	public void startGame() {
		// The thread is started only once; later calls only resume it. isThreadRunning is never
		// reset, so start() is not called a second time.
		if (isThreadRunning == false && thread != null) {
			isThreadRunning = true;
			thread.start();
		}
		resumeGame();
	}

	/**
	 * Pause the game thread.
	 */
	public void pauseGame() {
		pauseGame = true;
	}

	/**
	 * notify the game thread to resume
	 */
	public void resumeGame() {
		// The next frame's delta counts from now, not from before a pause or the start.
		lastUpdateTime = SystemClock.uptimeMillis();
		// The notify is sent only when a pause was pending, so a resume without a prior pause
		// wakes nothing.
		if (pauseGame == true) {
			pauseGame = false;
			synchronized (pauseLock) {
				pauseLock.notify();
			}
		}
	}

	private void drawFrame() {
		// Frames are skipped while the view is hidden, the game is over or no controller exists.
		// No canvas is locked in that case.
		if (mVisibility && isGameRunning && gameController != null) {
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				try {
					if (gameController == null) {
						return;
					}

					long time = SystemClock.uptimeMillis();
					// Delta is the elapsed time in seconds since the last frame, for example 20 ms
					// gives 0.02. Controller and score animations scale their motion by it.
					float delta = (time - lastUpdateTime) / 1000.0f;
					lastUpdateTime = SystemClock.uptimeMillis();

					// update game logic
					gameController.update(delta);
					mScoreDrawer.update(delta);
					mTouchEventPoster.handleEvent();

					canvas.setDrawFilter(fastDF);
					canvas.drawBitmap(Textures.background, 0, 0, null);

					gameController.draw(canvas);

					if (onLongClicking
							&& lastSelectedRow >= 0
							&& lastSelectedRow < rects.length
							&& lastSelectedCol >= 0
							&& lastSelectedCol < rects[0].length) {
						drawLongClickOverlay(canvas);
					}
					drawScoreAndModel(canvas);
					// draw the selected the halo
					if (menuTouching || undoTouching) {
						drawHalo(canvas);
					}
				} finally {
					// The canvas is posted even when an early return or an exception happens after
					// lockCanvas, so the surface is never left locked.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	private synchronized void drawLongClickOverlay(Canvas canvas) {
		if (rects != null && lastSelectedRow >= 0
				&& lastSelectedRow < rects.length && lastSelectedCol >= 0
				&& lastSelectedCol < rects[0].length) {
			int type = gameController.getTileType(lastSelectedRow,
					lastSelectedCol);
			if (type != -1) {
				float dx = rects[lastSelectedRow][lastSelectedCol].left;
				float dy = rects[lastSelectedRow][lastSelectedCol].top
						- (tileSize * 1.5f);
				// A new score label is shown when the finger moves out of the highlighted group or
				// onto another colour; otherwise the group's tiles are redrawn with their light
				// bitmaps.
				if (gameController != null
						&& (!gameController.isInLongClickedArea(
								lastSelectedRow, lastSelectedCol) || type != lastSelectedType)) {
					if (gameController != null) {
						int score = getScore(gameController.getComboNumber(
								lastSelectedRow, lastSelectedCol));
						lastSelectedType = type;

						// The long-click score label is moved left for the last column so it stays
						// on screen.
						if (lastSelectedCol > rects[0].length - 2) {
							dx -= tileSize * 1.5f;
						}
						mScoreDrawer.addLongClickScore(dx, dy, score, type);
					} else if (lastSelectedType != -1) {
						// update position only
						mScoreDrawer.moveLongClick(dx, dy);
					}
				} else {
					// highlight the tiles of the long clicked area
					boolean[][] clicked = gameController.clickedTiles;
					if (clicked != null) {
						int w = clicked.length;
						int h = clicked[0].length;
						for (int i = 0; i < w; i++) {
							for (int j = 0; j < h; j++) {
								if (clicked[i][j]) {
									Tile t = BubbleApplication.origin_tiles[i][j];
									if (t != null) {
										if (t.status == GameController.STATUS_READY) {
											Rect rect = rects[t.row][t.col];
											Bitmap bmp = Textures
													.getBubbleLightBitmap(t.type);
											float left = rect.left
													+ (rect.width() - bmp
															.getWidth()) / 2.0f;
											float top = rect.top
													+ (rect.height() - bmp
															.getHeight()) / 2.0f;
											if (bmp != null) {
												canvas.drawBitmap(bmp, left,
														top, null);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * draw the score and the current model text
	 * 
	 * @param canvas
	 */
	private void drawScoreAndModel(Canvas canvas) {
		drawScore(canvas);
		if (BubbleApplication.game_mode == BubbleApplication.MODEL_TIME_LIMIT) {
			canvas.drawBitmap(Textures.word_tap_max,
					BubbleApplication.modelTextX + 20f,
					BubbleApplication.scoreTextY, null);
			ScoreNumber.drawNumber(BubbleApplication.stepsLeft,
					BubbleApplication.tapmaxValueX + 15f + 20f,
					BubbleApplication.scoreTextY, canvas, null);
		} else if (BubbleApplication.game_mode == BubbleApplication.MODEL_PUSH_COLUMN) {
			canvas.drawBitmap(Textures.word_push_column,
					BubbleApplication.modelTextX, BubbleApplication.scoreTextY,
					null);
		} else {
			float spany = -0.7f * BubbleApplication.rects[0][0].height();
			canvas.drawBitmap(Textures.word_classic,
					BubbleApplication.rects[0][0].height() * 0.62f,
					BubbleApplication.scoreTextY + spany, null);
			canvas.drawBitmap(Textures.word_target,
					BubbleApplication.targetTextX,
					BubbleApplication.scoreTextY + spany, null);
			ScoreNumber
					.drawNumber(BubbleApplication.stagenum + 1,
							BubbleApplication.rects[0][0].height() * 0.7f
									+ Textures.word_classic.getWidth(),
							BubbleApplication.scoreTextY + spany, canvas, null);
			if (BubbleApplication.stagenum < BubbleApplication.STAGE_DATA.length) {
				ScoreNumber
						.drawNumber(
								BubbleApplication.STAGE_DATA[BubbleApplication.stagenum],
								BubbleApplication.rects[0][0].height() * 0.1f
										+ BubbleApplication.targetTextX
										+ Textures.word_target.getWidth(),
								BubbleApplication.scoreTextY + spany, canvas,
								null);
			}
		}
		if (!onLongClicking && mScoreDrawer.longClickScoreShowing) {
			mScoreDrawer.releaseLongClick();
		}
		mScoreDrawer.draw(canvas);
	}

	/**
	 * draw the score text and the corresponding number.
	 */
	private void drawScore(Canvas canvas) {
		// The displayed score moves toward the real score in steps: a sixth of the gap when the
		// gap is over 54, otherwise 9, then the exact rest. For example, a gap of 120 takes 20,
		// then 16, and so on.
		if (BubbleApplication.showingScore >= BubbleApplication.gameScore) {
			int differ = BubbleApplication.showingScore
					- BubbleApplication.gameScore;
			if (differ > 54) {
				BubbleApplication.showingScore -= differ / 6;
			} else if (differ > 9) {
				BubbleApplication.showingScore -= 9;
			} else {
				BubbleApplication.showingScore -= differ;
			}
		} else if (BubbleApplication.showingScore < BubbleApplication.gameScore) {
			int differ = BubbleApplication.gameScore
					- BubbleApplication.showingScore;
			if (differ > 54) {
				BubbleApplication.showingScore += differ / 6;
			} else if (differ > 9) {
				BubbleApplication.showingScore += 9;
			} else {
				BubbleApplication.showingScore += differ;
			}
		}
		ScoreNumber.drawNumber(BubbleApplication.showingScore,
				BubbleApplication.scoreTextX, BubbleApplication.scoreTextY,
				canvas, null);
	}

	private void drawHalo(Canvas canvas) {
		if (menuTouching) {
			canvas.drawBitmap(Textures.menu_halo, null,
					BubbleApplication.menuRectf, null);
		}
		if (undoTouching) {
			canvas.drawBitmap(Textures.menu_halo, null,
					BubbleApplication.undoRectf, null);
		}
	}

	/**
	 * handle the game touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		if (gameController != null && mTouchEventPoster != null) {
			// Only the UI thread runs here; events are passed on, and the game state is changed
			// later on the game thread.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				mTouchEventPoster.postEvent(TouchEventPoster.EVENT_TOUCH_UP,
						event.getX(), event.getY());
			}
				break;
			case MotionEvent.ACTION_DOWN: {
				// ACTION_DOWN resets any earlier long-click state before the new gesture starts.
				initTouchEvent();
				mTouchEventPoster.postEvent(TouchEventPoster.EVENT_TOUCH_DOWN,
						event.getX(), event.getY());
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				mTouchEventPoster.postEvent(TouchEventPoster.EVENT_TOUCH_MOVE,
						event.getX(), event.getY());
			}
				break;
			case MotionEvent.ACTION_CANCEL: {
				mTouchEventPoster.postEvent(
						TouchEventPoster.EVENT_TOUCH_CANCEL, event.getX(),
						event.getY());
			}
				break;
			default: {
				initTouchEvent();
				flag = false;
			}
				break;
			}
		}
		return flag;
	}

	/**
	 * reset the touch status; synchronized with drawLongClickOverlay, which reads the selected
	 * cell on the game thread
	 */
	private synchronized void initTouchEvent() {
		touchingScreen = false;
		onLongClicking = false;
		lastSelectedType = -1;
		lastSelectedRow = -1;
		lastSelectedCol = -1;
	}

	/**
	 * back to main screen
	 */
	private void backToMain() {
		parentActivity.showMainUi();
	}

	/**
	 * event callback of the single tap
	 */
	public boolean onSingleTapUp(float x, float y) {
		boolean flag = true;
		if (gameController != null && isGameRunning) {
			Grid grid = getPosiibleClickedPoint(x, y);
			if (grid != null) {
				int type = gameController.getTileType(grid.row, grid.col);
				int comboNumber = gameController.onClick(grid.row, grid.col);
				// Only a group of two or more tiles scores. The old score is pushed first so undo
				// can restore it.
				if (comboNumber >= 2) {

					if (soundOn) {
						soundMgr.playSound(Sound.getSoundByType(type));
					}

					int score = getScore(comboNumber);

					BubbleApplication.scoreRecord
							.push(BubbleApplication.gameScore);
					BubbleApplication.gameScore += score;
					if (BubbleApplication.game_mode == BubbleApplication.MODEL_TIME_LIMIT) {
						BubbleApplication.stepsLeft += -1;
						if (BubbleApplication.stepsLeft <= 0) {
							// In the tap limit mode the game ends when the move count reaches zero.
							onGameOver();
						}
					}

					float dx = x;
					float dy = y - tileSize;
					// The score label is moved two tiles left near the right edge to keep it on
					// screen.
					if (grid.col >= 4) {
						if (grid.col > rects[0].length - 4) {
							dx -= tileSize * 2;
						}
					}
					mScoreDrawer.addScore(dx, dy, score, type);
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * event callback of the long press
	 */
	public void onLongPress(float x, float y) {
		Grid p = getPosiibleClickedPoint(x, y);
		if (p != null && p.row >= 0 && p.row < rects.length && p.col >= 0
				&& p.col < rects[0].length) {
			lastSelectedRow = p.row;
			lastSelectedCol = p.col;
			onLongClicking = true;
		}
	}

	/**
	 * stop show long click score animation
	 */
	private void releaseLongClick() {
		if (mScoreDrawer != null) {
			if (onLongClicking) {
				onLongClicking = false;
				mScoreDrawer.releaseLongClick();
			}
		}
	}

	/**
	 * return the possible clicked point(User may not aim the correct point by
	 * mistake)
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private Grid getPosiibleClickedPoint(float x, float y) {
		if (rects != null && gameController != null) {
			int row = -1;
			int col = -1;
			// Touches below the top of the last row map to that row, and touches left or right of
			// the grid map to the edge column. A touch exactly on a cell boundary stays -1.
			if (y > rects[rects.length - 1][0].top) {
				row = rects.length - 1;
			} else {
				for (int i = 1; i < rects.length; i++) {
					if (y > rects[i - 1][0].top && y < rects[i][0].top) {
						row = i - 1;
						break;
					}
				}
			}

			if (x < rects[0][0].left) {
				col = 0;
			} else if (x > rects[0][rects[0].length - 1].left) {
				col = rects[0].length - 1;
			} else {
				for (int i = 1; i < rects[0].length; i++) {
					if (x > rects[0][i - 1].left && x < rects[0][i].left) {
						col = i - 1;
						break;
					}
				}
			}

			if (gameController.isTileSelectable(row, col)) {
				return new Grid(row, col);
			}

			// When the touched cell cannot be selected, a nearby selectable neighbour is tried
			// instead.
			return neiborClickable(row, col, x, y);
		} else {
			return null;
		}
	}

	/**
	 * check the neighbor clickable nest cell
	 * 
	 * @param row
	 * @param col
	 * @param x
	 * @param y
	 * @return
	 */
	private Grid neiborClickable(int row, int col, float x, float y) {
		// -4 marks a neighbour that is missing or too far away. Any real distance is positive and
		// sorts after these marks.
		float[] arr = new float[4];
		// Fill with a negative float
		Arrays.fill(arr, -4);

		int[] rows = { row, row, row - 1, row + 1 };
		int[] cols = { col - 1, col + 1, col, col };
		// left
		Rect rect;
		if (col - 1 >= 0 && row >= 0 && row < rects.length) {
			rect = rects[row][col - 1];
			float cx = (float) (rect.left + rect.right) / 2;
			float cy = (float) (rect.top + rect.bottom) / 2;
			float dx = cx - x;
			float dy = cy - y;
			float delta = (float) Math.sqrt(dx * dx + dy * dy);
			// A neighbour counts only when its centre is less than 0.9 of a tile width from the
			// touch point.
			if (delta < rect.width() * 0.9f) {
				arr[0] = delta;
			}
		}

		// right
		if (col + 1 < rects[0].length && row >= 0 && row < rects.length) {
			rect = rects[row][col + 1];
			float cx = (float) (rect.left + rect.right) / 2;
			float cy = (float) (rect.top + rect.bottom) / 2;
			float dx = cx - x;
			float dy = cy - y;
			float delta = (float) Math.sqrt(dx * dx + dy * dy);
			if (delta < rect.width() * 0.9f) {
				arr[1] = delta;
			}
		}

		// top
		if (row - 1 >= 0 && col >= 0 && col < rects[0].length) {
			rect = rects[row - 1][col];
			float cx = (float) (rect.left + rect.right) / 2;
			float cy = (float) (rect.top + rect.bottom) / 2;
			float dx = cx - x;
			float dy = cy - y;
			float delta = (float) Math.sqrt(dx * dx + dy * dy);
			if (delta < rect.width() * 0.9f) {
				arr[2] = delta;
			}
		}

		// bottom
		if (row + 1 < rects.length && col >= 0 && col < rects[0].length) {
			rect = rects[row + 1][col];
			float cx = (float) (rect.left + rect.right) / 2;
			float cy = (float) (rect.top + rect.bottom) / 2;
			float dx = cx - x;
			float dy = cy - y;
			float delta = (float) Math.sqrt(dx * dx + dy * dy);
			if (delta < rect.width() * 0.9f) {
				arr[3] = delta;
			}
		}
		// A copy of the unsorted distances maps each sorted distance back to its direction index.
		float[] arr2 = new float[arr.length];
		for (int i = 0; i < arr.length; i++) {
			arr2[i] = arr[i];
		}
		for (int i = 0; i < arr.length; i++) {
			for (int j = arr.length - 1; j > i; j--) {
				if (arr[j - 1] > arr[j]) {
					float a = arr[j - 1];
					arr[j - 1] = arr[j];
					arr[j] = a;
				}
			}
		}

		// find out the nearest cell to the touching point
		for (int i = 0; i < arr.length; i++) {
			float a = arr[i];
			if (a <= 0) {
				continue;
			}
			for (int j = 0; j < arr2.length; j++) {
				// Matching uses a 0.01 tolerance. When two distances are equal, the first
				// direction in left, right, top, bottom order wins.
				if (Math.abs(a - arr2[j]) < 0.01f) {
					if (gameController.isTileSelectable(rows[j], cols[j])) {
						return new Grid(rows[j], cols[j]);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Create the background bitmap including the background image, the grid,
	 * the bar and the score text
	 * 
	 * @param size
	 * @return
	 */
	@SuppressLint("NewApi")
	private Bitmap createBackgroundBitmap(int size) {
		Bitmap tmp;
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inScaled = false;
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Resources r = getResources();

		// init the paint brush
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Bitmap bmp = Bitmap.createBitmap(windowWidth, windowHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.setDrawFilter(smoothFilter);

		// background
		Bitmap background = BitmapFactory.decodeResource(r, R.drawable.bggame,
				opts);
		Matrix matrix = new Matrix();
		matrix.setScale(windowWidth * 1.0f / background.getWidth(),
				windowHeight * 1.0f / background.getHeight());
		canvas.drawBitmap(background, matrix, paint);

		float dx = 3.0f * windowWidth / 7.0f;
		float dy = 4.0f * dx / 9.0f;

		// create the bar above the cells
		Bitmap bar = BitmapFactory.decodeResource(r, R.drawable.bar, opts);
		float scaleX = windowWidth * 1.0f / bar.getWidth();
		float bar_overlay = scaleX * 14.0f;
		float bar_height = scaleX * bar.getHeight();
		float bar_mid_height = bar_height - bar_overlay * 2.0f;
		float gh = windowHeight - dy - Textures.word_tap_max.getHeight()
				- bar_height + bar_overlay;
		// The row and column counts are whole tiles that fit in the area below the top bar; the
		// leftover width is split evenly on both sides.
		int row = (int) (gh / size);
		int col = windowWidth / size;

		// init the whole game rect (not just the cell matrix)
		RectF gridRect = new RectF();
		gridRect.bottom = windowHeight - dy - bar_mid_height;
		// The bottom computed on the line above is overwritten, so the grid always sits flush with
		// the bottom of the view.
		gridRect.bottom = windowHeight;
		gridRect.top = gridRect.bottom - size * row;
		gridRect.left = (windowWidth - col * size) / 2.0f;
		gridRect.right = gridRect.left + col * size;

		// init the cell rect for clicking and drawing
		initCellRects(row, col, (int) gridRect.left,
				(int) (gridRect.bottom - row * size), size);

		// initial the grid
		tmp = BitmapFactory.decodeResource(r, R.drawable.grid, opts);
		// The grid texture spans two tiles and repeats, so its pattern lines up with the cells
		// drawn from gridRect.
		Bitmap gridb = Bitmap.createScaledBitmap(tmp, size * 2, size * 2, true);
		Shader shader = new BitmapShader(gridb, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		paint.setShader(shader);

		Bitmap glass = Bitmap.createBitmap((int) gridRect.width(),
				(int) gridRect.height(), Bitmap.Config.ARGB_8888);
		Canvas glassCanvas = new Canvas(glass);
		glassCanvas.drawPaint(paint);
		glassCanvas.save();
		canvas.drawBitmap(glass, gridRect.left, gridRect.top, null);

		// draw the bar
		matrix.setScale(scaleX, scaleX);
		matrix.postTranslate(0, gridRect.top - bar_height + bar_overlay);
		canvas.drawBitmap(bar, matrix, null);

		// draw the score text
		Bitmap score = BitmapFactory.decodeResource(r, R.drawable.word_score,
				opts);
		matrix.setScale(windowWidth / 480f,
				windowHeight / 800f);
		matrix.postTranslate(size - 20,
				gridRect.top - bar_height + 2 * bar_overlay
						- Textures.word_tap_max.getHeight());
		BubbleApplication.scoreTextX = size + windowWidth * 81.0f / 480.0f + 10f;
		BubbleApplication.scoreTextY = gridRect.top - bar_height + 2
				* bar_overlay - Textures.word_tap_max.getHeight();
		canvas.drawBitmap(score, matrix, paint);

		// Menu at the left and Undo at the right, a tile high in the strip above the mode words
		float buttonBottom = BubbleApplication.scoreTextY - 0.8f * size;
		BubbleApplication.menuRectf = new RectF(size * 0.5f, buttonBottom - size,
				size * 2.5f, buttonBottom);
		BubbleApplication.undoRectf = new RectF(windowWidth - size * 2.5f,
				buttonBottom - size, windowWidth - size * 0.5f, buttonBottom);
		textPaint.setTextSize(size * 0.5f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(r.getString(R.string.menu),
				BubbleApplication.menuRectf.centerX(), buttonBottom - size * 0.3f,
				textPaint);
		canvas.drawText(r.getString(R.string.undo),
				BubbleApplication.undoRectf.centerX(), buttonBottom - size * 0.3f,
				textPaint);

		// The temporary bitmaps are recycled here; only the composed background is kept.
		if (tmp != null && !tmp.isRecycled()) {
			tmp.recycle();
		}
		if (gridb != null && !gridb.isRecycled()) {
			gridb.recycle();
		}
		if (glass != null && !glass.isRecycled()) {
			glass.recycle();
		}
		if (background != null && !background.isRecycled()) {
			background.recycle();
		}
		if (score != null && !score.isRecycled()) {
			score.recycle();
		}
		if (bar != null && !bar.isRecycled()) {
			bar.recycle();
		}
		return bmp;
	}

	/**
	 * init the cells' rects
	 * 
	 * @param row
	 * @param col
	 * @param paddingLeft
	 * @param paddingBottom
	 * @param size
	 */
	private void initCellRects(int row, int col, int paddingLeft,
			int paddingBottom, int size) {
		BubbleApplication.rects = new Rect[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				Rect r = new Rect();
				r.left = j * size + paddingLeft;
				r.top = i * size + paddingBottom;
				r.right = r.left + size;
				r.bottom = r.top + size;
				BubbleApplication.rects[i][j] = r;
			}
		}
	}

	private static final int getScore(int num) {

		// The score grows with the cube of the group size, for example 2 gives 19, 3 gives 48 and
		// 5 gives 178.
		return num * num * num + 2 * num * num + 3;
	}

	/**
	 * Thread running the main game loop.
	 */
	class GameThread extends Thread {
		@Override
		public void run() {
			// The loop runs until the view leaves its window; pausing parks it on pauseLock instead
			// of stopping it, because a Thread object cannot be started twice.
			while (!isInterrupted()) {
				long milis = SystemClock.uptimeMillis();
				if (!pauseGame) {
					drawFrame();
				}

				synchronized (pauseLock) {
					// The wait is in a loop so a spurious wakeup while still paused goes back to
					// waiting. resumeGame clears the flag before notifying, so the loop then falls
					// through.
					while (pauseGame) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				long ms = SystemClock.uptimeMillis() - milis;
				// Each frame is padded to at least 20 ms, which caps the loop at about 50 frames
				// per second. A slower frame runs the next one with no sleep.
				if (ms < 20) {
					try {
						Thread.sleep(20 - ms);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	/**
	 * Temp poster to store the touch event and deal with the event in the
	 * 
	 * game loop thread
	 */
	private class TouchEventPoster {
		/**
		 * Touch events are handed from the UI thread to the game loop through this one slot; a
		 * newer event overwrites an unhandled one, so only the latest touch per frame is
		 * processed.
		 */
		private static final int EVENT_INVALID = 0;
		private static final int EVENT_TOUCH_DOWN = 1;
		private static final int EVENT_TOUCH_MOVE = 2;
		private static final int EVENT_TOUCH_UP = 3;
		private static final int EVENT_TOUCH_CANCEL = 4;

		private int mEvent = EVENT_INVALID;
		private float mX;
		private float mY;

		public TouchEventPoster() {

		}

		public synchronized void postEvent(int event, float x, float y) {
			mEvent = event;
			mX = x;
			mY = y;
		}

		/**
		 * Called once per frame from drawFrame on the game thread, so tap, long-press and score
		 * logic all run on the same thread that draws. postEvent waits while an event is handled,
		 * so the slot is not cleared over a newer event.
		 */
		public synchronized void handleEvent() {
			if (mEvent != EVENT_INVALID) {
				switch (mEvent) {
				case EVENT_TOUCH_DOWN:
					touchingScreen = true;
					touchDownTime = SystemClock.uptimeMillis();
					touchDownX = mX;
					touchDownY = mY;
					menuTouching = BubbleApplication.menuRectf.contains(mX, mY);
					undoTouching = BubbleApplication.undoRectf.contains(mX, mY);
					break;
				case EVENT_TOUCH_MOVE:
					touchDownX = mX;
					touchDownY = mY;
					break;
				case EVENT_TOUCH_UP:
				case EVENT_TOUCH_CANCEL:
					touchingScreen = false;
					// A release after a long press only ends the long-click display; it is never
					// also treated as a tap, so holding a group never removes it.
					if (onLongClicking) {
						releaseLongClick();
						onLongClicking = false;
					} else if (menuTouching) {
						backToMain();
					} else if (undoTouching) {
						undo();
					} else {
						onSingleTapUp(mX, mY);
					}
					menuTouching = false;
					undoTouching = false;
					break;
				default:
					break;
				}
				// The slot is cleared after handling so the same event is not replayed next frame
				// and the long-press timer branch below can run again.
				mEvent = EVENT_INVALID;
			} else {
				if (touchingScreen && !menuTouching && !undoTouching) {
					// A long press is reported when the finger has stayed down for more than 500
					// ms with no new event; it keeps firing every frame after that until the
					// finger lifts.
					if (SystemClock.uptimeMillis() - touchDownTime > 500) {
						onLongPress(touchDownX, touchDownY);
					}
				}
			}
		}
	}

}
