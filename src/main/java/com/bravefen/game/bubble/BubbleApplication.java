/*
 * Process-wide game state kept in static fields so every activity and the game engine can read and
 * change it without passing objects around. onCreate resets the score, steps, stage and mode,
 * empties the undo history stacks, loads the bubble textures and starts Scoreloop. onTerminate
 * recycles the bitmaps and shuts Scoreloop down.
 */
package com.bravefen.game.bubble;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bravefen.game.bubble.engine.model.Tile;
import com.bravefen.game.bubble.resources.Textures;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.Stack;

public class BubbleApplication extends Application {
	public static final int MODEL_CLASSIC = 0;
	public static final int MODEL_TIME_LIMIT = 1;
	public static final int MODEL_PUSH_COLUMN = 2;

	public static final int MAX_STEP = 50;
	public static final int STAGENUMS = 16;
	/**
	 * Score thresholds for each stage, indexed by stagenum; the array holds exactly STAGENUMS (16)
	 * entries, so both must change together.
	 */
	public static final int[] STAGE_DATA = { 2000, 5000, 10000, 16000, 30000,
			50000, 80000, 120000, 170000, 250000, 350000, 500000, 750000,
			1000000, 10000000, 900000000 };
	
	public static int stagenum = 0 ;
	public static boolean isStageClearQuit = false;

	public static int game_mode;
	public static int game_status;
	
	// 计分板
	public static Rect[][] rects;
	public static int gameScore;
	public static float scoreTextY;
	public static float scoreTextX;
	public static int showingScore;
	// 加分框动画
	public static float targetTextX;
	// 时间框动画
	public static float modelTextX;
	// 剩余步数
	public static int stepsLeft;
	// 能否continue
	public static boolean canContinue;
	public static boolean isContinuing;
	// 快乐点
	public static float tapmaxValueX;
	// 游戏结束
	public static boolean isGameOver;
	// 创建存储矩形的对象
	public static RectF menuRectf ;
	public static RectF undoRectf ;
	// 轨迹裁剪区域对象
	public static RectF origin_clipRect;
	// 轨迹的对象的 tile
	public static Tile[][] origin_tiles;

	/**
	 * Board snapshots and matching scores pushed together, so one undo pops one entry from each
	 * stack.
	 */
	public static Stack<int[][]> history;
	public static Stack<Integer> scoreRecord;
	public static boolean tileRemoved;
	public static long gameOverTime;

	/**
	 * Passed to ScoreloopManagerSingleton.init in onCreate.
	 */
	String secretString = "YOUR_SCORELOOP_SECRET";

	@Override
	public void onCreate() {
		canContinue = false;
		// Textures are loaded first so they exist before any screen draws; onTerminate releases
		// them.
		Textures.loadBubbleResources(this);
		stepsLeft = MAX_STEP;
		gameScore = 0;
		stagenum = 0;
		showingScore = 0;
		// -1 matches none of the MODEL_ constants, meaning no game mode has been chosen yet.
		game_mode = -1;
		isGameOver = false;
		// Static stacks can outlive an Application instance in the same process, so existing ones
		// are cleared rather than replaced.
		if (history == null) {
			history = new Stack<int[][]>();
		} else {
			history.clear();
		}
		if (scoreRecord == null) {
			scoreRecord = new Stack<Integer>();
		} else {
			scoreRecord.clear();
		}
		ScoreloopManagerSingleton.init(this, secretString);
	}

	@Override
	public void onTerminate() {
		Textures.recyleBitmaps();
		ScoreloopManagerSingleton.destroy();
	}
}
