/*
 * Runs the grid of a tap-to-pop bubble game: it builds a randomly typed board, drops it into
 * place, finds same-typed groups on a tap, pops them and then compacts, shifts or refills the
 * grid. The board, its clip rectangle, the game phase, the removal flag and the undo history live
 * in static fields of BubbleApplication, so any controller built later picks up the same board
 * through loadSharedBoard. update advances every tile by dt and draw paints the board clipped to
 * its area. A tap goes to onClick, which uses getComboNumber to mark the group in clickedTiles,
 * then saves an undo snapshot and starts the pop animation on the marked tiles.
 */
package com.bravefen.game.bubble.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.bravefen.game.bubble.BubbleApplication;
import com.bravefen.game.bubble.engine.model.BubbleTypes;
import com.bravefen.game.bubble.engine.model.Tile;
import com.bravefen.game.bubble.resources.Textures;

import java.util.Random;
import java.util.Stack;

public class GameController {
	/**
	 * Indexed [row][column] with null for an empty cell; tiles fall toward higher row indexes, so
	 * the last row is the bottom of the board.
	 */
	private Tile[][] tiles;
	/**
	 * Same shape as tiles; a true cell belongs to the group found by the last getComboNumber call.
	 */
	public boolean[][] clickedTiles;
	private Random random;

	private RectF clipRect;

	/**
	 * Set through setAccelerate and added to a tile's velocity each step, scaled by dt; the
	 * horizontal one drives column slides and the vertical one drives falls.
	 */
	private float acceleraterHorizontal;
	private float acceleraterVertical;

	private GameView gameView;

	/**
	 * A tile goes PREPARE, FALLING, READY, and after a pop READY, ZOOM_IN, ZOOM_OUT, and then its
	 * cell becomes null; only READY tiles can be tapped or join a group.
	 */
	private static final int STATUS_PREPARE = 2;
	protected static final int STATUS_FALLING = 3;
	protected static final int STATUS_READY = 4;
	
	protected static final int STATUS_ZOOM_IN = 5;
	protected static final int STATUS_ZOOM_OUT = 6;
	
	/**
	 * Values of BubbleApplication.game_status, which update uses to choose between the start
	 * animation and normal play.
	 */
	protected static final int GAME_STATUS_PREPARING = 1;
	protected static final int GAME_STATUS_RUNNING = 2;

	GameController(GameView view) {
		gameView = view;
		random = new Random(SystemClock.uptimeMillis());
		// On first start origin_tiles is null, so tiles stays null until setup runs.
		loadSharedBoard();
	}

	/**
	 * Builds a row by column board above its cells and makes it the shared board; the next update
	 * runs the drop-in animation.
	 */
	public void setup(int row, int column) {
		Tile[][] tiles = new Tile[row][column];
		Rect rect = gameView.getCellRect(0, 0);
		float fallSpeed = rect.height() * 2.5f;
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[0].length; c++) {
				Rect dst = gameView.getCellRect(r, c);
				int type = BubbleTypes.randomType(random);
				Tile t = new Tile(dst, Textures.getBubbleBitmap(type));
				t.row = r;
				t.col = c;
				t.type = type;
				t.x = t.dstRect.left;
				// Each row starts (r - rows/2) cell heights down from zero, so for 8 rows row 0
				// starts 4 heights up and row 7 starts 3 heights down.
				t.y = (r - tiles.length / 2) * rect.height();
				t.vy = fallSpeed;
				t.status = STATUS_PREPARE;
				tiles[r][c] = t;
			}
		}
		
		// Spans from the top-left cell's corner to the bottom-right cell's corner, so draw hides
		// tiles that are still above the board.
		BubbleApplication.origin_clipRect = new RectF(tiles[0][0].dstRect.left,
				tiles[0][0].dstRect.top,
				tiles[tiles.length - 1][tiles[0].length - 1].dstRect.right,
				tiles[tiles.length - 1][tiles[0].length - 1].dstRect.bottom);
		BubbleApplication.origin_tiles = tiles;
		// Cleared so no move check runs until a tap actually removes tiles.
		BubbleApplication.tileRemoved = false;
		
		BubbleApplication.game_status = GAME_STATUS_PREPARING;
		// Must run after the statics are set, so this controller's tiles, clipRect and clickedTiles
		// point at the new board.
		loadSharedBoard();
	}

	/**
	 * Reloads the shared board and sizes clickedTiles to match it. If no board exists yet,
	 * clickedTiles keeps its old value.
	 */
	private void loadSharedBoard() {
		tiles = BubbleApplication.origin_tiles;
		clipRect = BubbleApplication.origin_clipRect;
		if (tiles != null) {
			clickedTiles = new boolean[tiles.length][tiles[0].length];
			for (int row = 0; row < tiles.length; row++) {
				for (int column = 0; column < tiles[0].length; column++) {
					clickedTiles[row][column] = false;
				}
			}
		}
	}

	public void setAccelerate(float horizontal, float vertical) {
		acceleraterHorizontal = horizontal;
		acceleraterVertical = vertical;
	}

	/**
	 * Returns the group size when it is at least 2 and 0 otherwise, with nothing changed, so a
	 * lone tile never pops.
	 */
	public int onClick(int row, int column) {
		int count = getComboNumber(row, column);
		if (count >= 2) {
			// The snapshot is taken before any tile changes, so reload brings back the board as it
			// was before this tap.
			save();
			// Tells update to check for remaining moves once every tile has settled.
			BubbleApplication.tileRemoved = true;
			for (int r = 0; r < this.clickedTiles.length; r++) {
				for (int c = 0; c < this.clickedTiles[0].length; c++) {
					if (clickedTiles[r][c]) {
						Tile t = tiles[r][c];
						if (t != null) {
							t.vx = 0;
							t.vy = 0;
							// Marked tiles stay in the grid while they zoom and are only set to
							// null once ZOOM_OUT has shrunk them enough.
							t.status = STATUS_ZOOM_IN;
						}
					}
				}
			}
			return count;
		}
		return 0;
	}

	protected void update(float dt) {
		if (BubbleApplication.game_status == GAME_STATUS_PREPARING) {
			// Play starts once onPrepareAnimation reports that no row is still moving or waiting.
			if (!onPrepareAnimation(dt))
				BubbleApplication.game_status = GAME_STATUS_RUNNING;
		} else if (BubbleApplication.game_status == GAME_STATUS_RUNNING) {
			boolean tileUpdate = onUpdate(dt);
			// The move check waits until every cell is empty or READY, so it sees the settled
			// board and not tiles still in flight.
			if (tileUpdate && BubbleApplication.tileRemoved) {
				BubbleApplication.tileRemoved = false;
				/*
				 * After tiles updated: check if has more moves
				 */
				if (!BubbleApplication.isGameOver && !hasMoreMoves()) {
					BubbleApplication.isGameOver = true;
					BubbleApplication.gameOverTime = SystemClock.uptimeMillis();
				}
			}
			// onGameOver fires 600 ms of uptime after detection, and the flag is cleared first so
			// it fires once.
			if (BubbleApplication.isGameOver && SystemClock.uptimeMillis() - BubbleApplication.gameOverTime > 600) {
				BubbleApplication.isGameOver = false;
				gameView.onGameOver();
			}
		}
	}

	/**
	 * Moves every tile one step and returns true when every cell was empty or READY at the start
	 * of its visit.
	 */
	private boolean onUpdate(float dt) {
		int count = 0;
		boolean needRemoveTile = false;
		for (int r = tiles.length - 1; r >= 0; r--) {
			for (int c = tiles[0].length - 1; c >= 0; c--) {
				Tile t = tiles[r][c];
				if (t == null) {
					count++;
				} else {
					// Counted before the status switch, so a tile that lands in this step only
					// counts on the next call.
					if (t.status == STATUS_READY)
						count++;
					// Set by moveColumn for a column slide: x grows by vx until it passes the
					// target left edge, then snaps to it and the slide ends.
					if (t.isIntegration) {
						t.x = t.x + t.vx * dt;
						t.vx = t.vx + acceleraterHorizontal * dt;
						if (t.x > t.dstRect.left) {
							t.x = t.dstRect.left;
							t.isIntegration = false;
							t.vx = 0;
							t.vy = 0;
						}
					}
					switch (t.status) {
					case STATUS_PREPARE:
						t.status = STATUS_FALLING;
						break;
					case STATUS_FALLING:
						// Velocity first, then position; once y passes the cell top it snaps to it
						// and the tile becomes READY.
						t.vy = t.vy + acceleraterVertical * dt;
						t.y = t.y + t.vy * dt;
						if (t.y > t.dstRect.top) {
							t.y = t.dstRect.top;
							t.vx = 0;
							t.vy = 0;
							t.status = STATUS_READY;
						}
						break;
					case STATUS_ZOOM_IN: {
						// A negative inset widens each side by dstWidth*dt*srcWidth*0.1; with both
						// widths 100 and dt 0.016 that is 16 per side, so the width goes from 100
						// to 132.
						float offset_w = (t.dstRect.width()) * dt * (t.srcRect.width() * 0.1f);
						float offset_h = (t.dstRect.height()) * dt * (t.srcRect.width() * 0.1f);
						offset_w *= -1;
						offset_h *= -1;
						t.dstRect.inset(offset_w, offset_h);
						// Past 1.15 times the source size the excess is trimmed evenly: the width
						// of 132 loses 8.5 per side and ends at 115, then the tile starts
						// shrinking.
						if (t.srcRect.width() * 1.15f < t.dstRect.width()) {
							float adjust_w = (t.dstRect.width() - 1.15f * t.srcRect.width()) / 2;
							float adjust_h = (t.dstRect.height() - 1.15f * t.srcRect.height()) / 2;
							t.dstRect.inset(adjust_w, adjust_h);
							t.status = STATUS_ZOOM_OUT;
						}
					}
						break;
					case STATUS_ZOOM_OUT: {
						// Shrinks at rate 0.15; from width 115 with source 100 and dt 0.016 the
						// widths go 59.8, 31.1, 16.2, 8.4, and below 15 the cell is emptied.
						float offset_w = (t.dstRect.width()) * dt * (t.srcRect.width() * 0.15f);
						float offset_h = (t.dstRect.height()) * dt * (t.srcRect.width() * 0.15f);
						t.dstRect.inset(offset_w, offset_h);
						if (t.dstRect.width() < t.srcRect.width() * 0.15f) {
							tiles[r][c] = null;
							needRemoveTile = true;
						}
					}
						break;
					default:
						break;
					}
				}
			}
		}
		// Compaction runs once after the whole grid pass, so tiles that vanish in the same step
		// are handled together.
		if (needRemoveTile) {
			// The tap limit mode refills holes from above, the push column mode shifts columns and
			// then refills the empty ones, and any other mode only compacts.
			if (BubbleApplication.game_mode == BubbleApplication.MODEL_TIME_LIMIT) {
				onTileRemovedTapLimit();
			} else if (BubbleApplication.game_mode == BubbleApplication.MODEL_PUSH_COLUMN) {
				// The mask marks columns that are empty after the shift; fill starts at bit 0 and
				// stops at the first clear bit, so a mask of binary 0011 refills columns 0 and 1.
				int flag = onTileRemovedClassic();
				int temp = 0;
				while (((1 << temp) & flag) == (1 << temp)) {
					fill(temp);
					temp++;
				}
			} else {
				onTileRemovedClassic();
			}
		}
		// Only true when no tile was mid-animation during this call.
		return count == tiles.length * tiles[0].length;
	}

	/**
	 * Per column, bottom-up, each empty cell pulls down the nearest tile above it; when nothing is
	 * above, every empty cell from there up gets a new tile. Speeds are (3.6 - 0.5*raised) cell
	 * heights, so with a height of 80 the third tile moved gets 208.
	 */
	protected void onTileRemovedTapLimit() {
		for (int c = tiles[0].length - 1; c >= 0; c--) {
			int raised = 0;
			for (int r = tiles.length - 1; r >= 0; r--) {
				Tile t = tiles[r][c];
				if (t == null) {
					int r2;
					for (r2 = r - 1; r2 >= 0; r2--) {
						Tile nextTile = tiles[r2][c];
						if (nextTile == null) {
							continue;
						}
						nextTile.row = r;
						// Only the target cell changes while y stays, so the tile falls from its
						// old spot to its new one.
						nextTile.dstRect.set(gameView.getCellRect(r, c));
						// Tiles already falling keep their current speed; only resting ones get a
						// new one.
						if (nextTile.status == STATUS_READY) {
							float t_height = nextTile.dstRect.height();
							nextTile.vy = t_height * (3.6f - 0.5f * raised);
							raised++;
						}
						tiles[r2][c] = null;
						tiles[r][c] = nextTile;
						nextTile.status = STATUS_FALLING;
						break;
					}

					// nothing left above: refill the rest of the column
					if (r2 < 0 && r >= 0) {
						for (int r3 = r; r3 >= 0; r3--) {
							Tile tile = tiles[r3][c];
							if (tile == null) {
								// randomTile with top r+1 stacks new tiles just above the board:
								// for r = 3, row 3 starts one cell height up and row 0 four
								// heights up.
								tile = randomTile(r3, c, r + 1);
								float t_height = tile.dstRect.height();
								tile.vy = t_height * (3.6f - 0.5f * raised);
								raised++;
								tiles[r3][c] = tile;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills every empty cell of one column from the bottom up; with 8 rows, row 7 starts one cell
	 * height above the board and row 0 eight, at (3.5 - 0.5*raised) heights.
	 */
	private void fill(int dstColumn) {
		int raised = 0;
		for (int r = tiles.length - 1; r >= 0; r--) {
			Tile tile = tiles[r][dstColumn];
			if (tile == null) {
				tile = randomTile(r, dstColumn, tiles.length);
				float t_height = tile.dstRect.height();
				tile.vy = t_height * (3.5f - 0.5f * raised);
				raised++;
				tiles[r][dstColumn] = tile;
			}
		}
	}

	/**
	 * vy is left at 0, so callers set the speed; y starts (row - top) cell heights from zero.
	 */
	public Tile randomTile(int row, int column, int top) {
		Rect rect = gameView.getCellRect(row, column);
		int type = BubbleTypes.randomType(random);
		Tile tile = new Tile(rect, Textures.getBubbleBitmap(type));
		tile.row = row;
		tile.col = column;
		tile.x = tile.dstRect.left;
		tile.y = (row - top) * gameView.getCellRect(0, 0).height();
		tile.vy = 0;
		tile.vx = 0;
		tile.type = type;
		tile.isIntegration = false;
		tile.status = STATUS_FALLING;
		return tile;
	}

	/**
	 * Pulls tiles down into holes the same way as onTileRemovedTapLimit but without refilling,
	 * then slides whole columns right into empty ones. It returns the mask of columns that are
	 * empty after the slide. The row loop stops above row 0, so row 0 is never a target.
	 */
	protected int onTileRemovedClassic() {
		int signBit = 0;
		for (int c = tiles[0].length - 1; c >= 0; c--) {
			int raised = 0;
			for (int r = tiles.length - 1; r > 0; r--) {
				Tile t = tiles[r][c];
				if (t == null) {
					int r2;
					for (r2 = r - 1; r2 >= 0; r2--) {
						Tile nextTile = tiles[r2][c];
						if (nextTile == null) {
							continue;
						}
						nextTile.row = r;
						nextTile.dstRect.set(gameView.getCellRect(r, c));
						if (nextTile.status == STATUS_READY) {
							float t_height = nextTile.dstRect.height();
							nextTile.vy = t_height * (3.6f - 0.5f * raised);
							raised++;
						}
						nextTile.status = STATUS_FALLING;
						tiles[r2][c] = null;
						tiles[r][c] = nextTile;
						break;
					}
					// bottom cell empty with nothing above: the whole column is empty
					if (r2 < 0 && r == tiles.length - 1) {
						signBit |= 1 << c;
					}
				}
			}
		}
		if (signBit != 0) {
			float t_width = gameView.getCellRect(0, 0).width();
			int moved = 0;
			// From the right, each empty column takes the nearest non-empty column to its left and
			// the bits swap: with 4 columns and mask 0100, column 1 moves to 2 (mask 0010), then
			// column 0 moves to 1 (mask 0001).
			for (int c = tiles[0].length - 1; c > 0; c--) {
				if ((signBit & 1 << c) == 1 << c) {
					for (int temp = c - 1; temp >= 0; temp--) {
						if (((signBit) & (1 << temp)) == 0) {
							// Slide speeds are (3.2 - 0.6*moved) cell widths, so later moves are
							// slower.
							moveColumn(temp, c, (3.2f - 0.6f * moved) * t_width);
							moved++;
							signBit |= 1 << temp;
							signBit &= ~(1 << c);
							break;
						}
					}
				}
			}
			return signBit;
		}
		return signBit;
	}

	/**
	 * x keeps the old left edge while dstRect moves to the new column, so onUpdate slides the tile
	 * across until it passes the new left edge.
	 */
	private void moveColumn(int srcColumn, int dstColumn, float v_x) {
		for (int r = 0; r < tiles.length; r++) {
			Tile t = tiles[r][srcColumn];
			if (t != null) {
				t.col = dstColumn;
				t.x = t.dstRect.left;
				t.dstRect.set(gameView.getCellRect(r, dstColumn));
				t.vx = v_x;
				tiles[r][srcColumn] = null;
				tiles[r][dstColumn] = t;
				t.isIntegration = true;
			}
		}
	}

	/**
	 * True when any tile has the same type as the tile above it or to its left; checking those two
	 * sides of every cell covers every adjacent pair.
	 */
	private boolean hasMoreMoves() {
		for (int r = tiles.length - 1; r >= 0; r--) {
			for (int c = tiles[0].length - 1; c >= 0; c--) {
				Tile t = tiles[r][c];
				if (t == null) {
					continue;
				} else {
					int temp = r - 1;
					if (temp >= 0) {
						Tile temp_tile = tiles[r - 1][c];
						if (temp_tile != null) {
							if (temp_tile.type == t.type) {
								return true;
							}
						}
					}

					temp = c - 1;
					if (temp >= 0) {
						Tile temp_tile = tiles[r][c - 1];
						if (temp_tile != null) {
							if (temp_tile.type == t.type) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rows are scanned bottom-up by their column-0 tile. Rows already falling below the lowest
	 * waiting row move, and then that waiting row is released and the call returns true, so rows
	 * start one call apart, bottom row first. The fall adds 3.6 times the vertical acceleration,
	 * and false means nothing moved.
	 */
	private boolean onPrepareAnimation(float dt) {
		boolean running = false;
		for (int r = tiles.length - 1; r >= 0; r--) {
			Tile t = tiles[r][0];
			if (t != null && t.status == STATUS_PREPARE) {
				for (int c = 0; c < tiles[0].length; c++) {
					Tile tile = tiles[r][c];
					if (tile != null) {
						tile.status = STATUS_FALLING;
					}
				}
				return true;
			}

			if (t != null && t.status == STATUS_FALLING) {
				for (int c = 0; c < tiles[0].length; c++) {
					Tile tile = tiles[r][c];
					if (tile != null) {
						tile.y = tile.y + tile.vy * dt;
						if (tile.y > tile.dstRect.top) {
							tile.y = tile.dstRect.top;
							tile.vx = 0;
							tile.vy = 0;
							tile.status = STATUS_READY;
						} else {
							tile.vy = tile.vy + acceleraterVertical * dt * 3.6f;
							running = true;
						}
					}
				}
			}
		}
		return running;
	}

	protected void draw(Canvas canvas) {
		// The save and restore pair keeps the clip limited to this draw.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(clipRect);
		if (BubbleApplication.game_status == GAME_STATUS_PREPARING) {
			drawPrepareAnimation(canvas);
		} else {
			for (int r = 0; r < tiles.length; r++) {
				for (int c = 0; c < tiles[0].length; c++) {
					Tile t = tiles[r][c];
					if (t == null || t.status == STATUS_PREPARE)
						continue;
					Bitmap bitmap = t.bitmap;
					if (bitmap != null) {
						// Popping tiles are drawn scaled from srcRect into dstRect; all others are
						// drawn at x, y at the bitmap's own size.
						if (t.status == STATUS_ZOOM_OUT || t.status == STATUS_ZOOM_IN) {
							canvas.drawBitmap(t.bitmap, t.srcRect, t.dstRect, null);
						} else {
							canvas.drawBitmap(bitmap, t.x, t.y, null);
						}
					}
				}
			}
		}

		canvas.restore();
	}

	/**
	 * Draws moving and settled tiles at x, y; tiles still waiting are only drawn once their y is
	 * below the top of cell (0,0).
	 */
	private void drawPrepareAnimation(Canvas canvas) {
		Rect rect = gameView.getCellRect(0, 0);
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[0].length; c++) {
				Tile t = tiles[r][c];
				if (t == null)
					continue;
				Bitmap bitmap = t.bitmap;
				if (bitmap != null) {
					if (t.status != STATUS_PREPARE) {
						canvas.drawBitmap(bitmap, t.x, t.y, null);
						continue;
					}

					if (t.status == STATUS_ZOOM_OUT || t.status == STATUS_ZOOM_IN) {
						canvas.drawBitmap(t.bitmap, t.srcRect, t.dstRect, null);
						continue;
					}

					if (t.y > rect.top)
						canvas.drawBitmap(bitmap, t.x, t.y, null);
				}
			}
		}
	}

	/**
	 * Pushes a snapshot of tile types onto the shared history, with 0 for an empty cell, so reload
	 * treats type 0 as empty.
	 */
	public void save() {
		int[][] status = new int[tiles.length][tiles[0].length];
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[0].length; c++) {
				Tile t = tiles[r][c];
				if (t == null)
					status[r][c] = 0;
				else
					status[r][c] = t.type;
			}
		}
		BubbleApplication.history.push(status);
	}

	/**
	 * Pops the last snapshot; cells whose type already matches keep their tile, and the others are
	 * rebuilt as READY tiles at their cell. An empty history leaves the board as it is.
	 */
	public void reload() {
		if (BubbleApplication.history.size() > 0) {
			int status[][] = BubbleApplication.history.pop();
			for (int r = 0; r < tiles.length; r++) {
				for (int c = 0; c < tiles[0].length; c++) {
					if (status[r][c] == 0) {
						tiles[r][c] = null;
					} else {
						Tile t = tiles[r][c];
						if (t == null) {
							Rect rect = gameView.getCellRect(r, c);
							Tile t1 = new Tile(rect, Textures.getBubbleBitmap(status[r][c]));
							t1.row = r;
							t1.col = c;
							t1.type = status[r][c];
							t1.status = STATUS_READY;
							tiles[r][c] = t1;
						} else if (t.type != status[r][c]) {
							Rect rect = gameView.getCellRect(r, c);
							Tile t1 = new Tile(rect, Textures.getBubbleBitmap(status[r][c]));
							t1.row = r;
							t1.col = c;
							t1.type = status[r][c];
							t1.status = STATUS_READY;
							tiles[r][c] = t1;
						}
					}
				}
			}
		}
	}

	/**
	 * True for an in-range READY tile with at least one READY orthogonal neighbour of the same
	 * type.
	 */
	public boolean isTileSelectable(int row, int column) {
		if (row < 0 || row >= tiles.length || column < 0 || column >= tiles[0].length)
			return false;
		Tile t_s = tiles[row][column];
		if (t_s == null || t_s.status != STATUS_READY)
			return false;
		boolean result = false;
		if (t_s.col - 1 >= 0)
			result |= tiles[t_s.row][t_s.col - 1] != null && tiles[t_s.row][t_s.col - 1].status == STATUS_READY && t_s.type == tiles[t_s.row][t_s.col - 1].type;
		if (t_s.col + 1 < tiles[0].length)
			result |= tiles[t_s.row][t_s.col + 1] != null && tiles[t_s.row][t_s.col + 1].status == STATUS_READY && t_s.type == tiles[t_s.row][t_s.col + 1].type;
		if (t_s.row - 1 >= 0)
			result |= tiles[t_s.row - 1][t_s.col] != null && tiles[t_s.row - 1][t_s.col].status == STATUS_READY && t_s.type == tiles[t_s.row - 1][t_s.col].type;
		if (t_s.row + 1 < tiles.length)
			result |= tiles[t_s.row + 1][t_s.col] != null && tiles[t_s.row + 1][t_s.col].status == STATUS_READY && t_s.type == tiles[t_s.row + 1][t_s.col].type;
		return result;
	}

	/**
	 * Marks the connected group in clickedTiles and returns its size. Only READY tiles of the same
	 * type join the group.
	 */
	public int getComboNumber(int row, int column) {
		if (row < 0 || row >= tiles.length || column < 0 || column >= tiles[0].length)
			return 0;
		Tile t_temp = tiles[row][column];
		// Marks from an earlier tap are cleared so they do not add to this count, also when this
		// tap hits an empty cell or a moving tile.
		clearTempData();
		if (t_temp != null && t_temp.status == STATUS_READY) {
			// flood fill over same-typed ready neighbours
			Stack<Tile> stack = new Stack<>();
			stack.push(t_temp);
			while (!stack.isEmpty()) {
				Tile t = stack.pop();
				// The seen check happens before a push, but one tile can still be pushed twice.
				// Marking it again is harmless, because the count is taken from clickedTiles, not
				// from the pops.
				clickedTiles[t.row][t.col] = true;
				if (t.col - 1 >= 0) {
					Tile tt = tiles[t.row][t.col - 1];
					if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row][t.col - 1]) {
						stack.push(tt);
					}
				}
				if (t.col + 1 < tiles[0].length) {
					Tile tt = tiles[t.row][t.col + 1];
					if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row][t.col + 1]) {
						stack.push(tt);
					}
				}
				if (t.row - 1 >= 0) {
					Tile tt = tiles[t.row - 1][t.col];
					if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row - 1][t.col]) {
						stack.push(tt);
					}
				}
				if (t.row + 1 < tiles.length) {
					Tile tt = tiles[t.row + 1][t.col];
					if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row + 1][t.col]) {
						stack.push(tt);
					}
				}
			}
		}
		// The size comes from the marks, so a tile pushed twice is counted once.
		return getClickedSize();
	}

	// recursively
	private void normalClickTile(Tile t) {
		clickedTiles[t.row][t.col] = true;
		if (t.col - 1 >= 0) {
			Tile tt = tiles[t.row][t.col - 1];
			if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row][t.col - 1]) {
				normalClickTile(tt);
			}
		}
		if (t.col + 1 < tiles[0].length) {
			Tile tt = tiles[t.row][t.col + 1];
			if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row][t.col + 1]) {
				normalClickTile(tt);
			}
		}
		if (t.row - 1 >= 0) {
			Tile tt = tiles[t.row - 1][t.col];
			if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row - 1][t.col]) {
				normalClickTile(tt);
			}
		}
		if (t.row + 1 < tiles.length) {
			Tile tt = tiles[t.row + 1][t.col];
			if (tt != null && tt.status == STATUS_READY && tt.type == t.type && !clickedTiles[t.row + 1][t.col]) {
				normalClickTile(tt);
			}
		}
	}

	private int fastClick(Tile start) {
		int row_start = start.row;
		int col_start = start.col;

		boolean top = false;
		boolean left = false;
		boolean bottom = false;
		boolean right = false;

		int i = 1;
		int tileCount = 1;
		while (!top || !left || !bottom || !right) {
			int flag = 0;
			int top_row = row_start - i >= 0 ? row_start - i : 0;
			int left_col = col_start - i >= 0 ? col_start - i : 0;
			int bottom_row = row_start + i < tiles.length ? row_start + i : tiles.length - 1;
			int right_col = col_start + i < tiles[0].length ? col_start + i : tiles[0].length - 1;

			if (top) {
				if (!left) {
					if (clickedTiles[top_row][left_col]) {
						if (clickedTiles[top_row + 1][left_col] || clickedTiles[top_row][left_col + 1]) {
							flag++;
						} else {
							clickedTiles[top_row][left_col] = false;
						}
					}
				}
			} else {
				for (int col = left_col; col < right_col; col++) {
					if (clickedTiles[top_row][col]) {
						if (clickedTiles[top_row + 1][left_col] || clickedTiles[top_row][left_col + 1]) {
							flag++;
						} else {
							clickedTiles[top_row][col] = false;
						}
					}
				}
			}

			if (right) {
				if (!top) {
					if (clickedTiles[top_row][right_col]) {
						if (clickedTiles[top_row + 1][right_col] || clickedTiles[top_row][right_col - 1]) {
							flag++;
						} else {
							clickedTiles[top_row][right_col] = false;
						}
					}
				}
			} else {
				for (int row = top_row; row < bottom_row; row++) {
					if (clickedTiles[row][right_col]) {
						if (clickedTiles[row + 1][right_col] || clickedTiles[row][right_col - 1]) {
							flag++;
						} else {
							clickedTiles[row][right_col] = false;
						}
					}
				}
			}

			if (bottom) {
				if (!right) {
					if (clickedTiles[bottom_row][right_col]) {
						if (clickedTiles[bottom_row - 1][right_col] || clickedTiles[bottom_row][right_col - 1]) {
							flag++;
						} else {
							clickedTiles[bottom_row][right_col] = false;
						}
					}
				}
			} else {
				for (int col = right_col; col > right_col; col--) {
					if (clickedTiles[bottom_row][col]) {
						if (clickedTiles[bottom_row][right_col - 1] || clickedTiles[bottom_row - 1][right_col]) {
							flag++;
						} else {
							clickedTiles[bottom_row][col] = false;
						}
					}
				}
			}

			if (left) {
				if (!bottom) {
					if (clickedTiles[bottom_row][left_col]) {
						if (clickedTiles[bottom_row - 1][left_col] || clickedTiles[bottom_row][left_col + 1]) {
							flag++;
						} else {
							clickedTiles[bottom_row][left_col] = false;
						}
					}
				}
			} else {
				for (int row = bottom_row; row > top_row; row--) {
					if (clickedTiles[row][left_col]) {
						if (clickedTiles[row - 1][left_col] || clickedTiles[row][left_col + 1]) {
							flag++;
						} else {
							clickedTiles[row][left_col] = false;
						}
					}
				}
			}

			// flag==0: no marked tile found on this ring
			if (flag == 0)
				break;
			tileCount += flag;
			if (top_row == 0)
				top = true;
			else
				top = false;

			if (left_col == 0)
				left = true;
			else
				left = false;

			if (bottom_row == tiles.length - 1)
				bottom = true;
			else
				bottom = false;

			if (right_col == tiles[0].length - 1)
				right = true;
			else
				right = false;
			i++;
		}
		return tileCount;
	}

	/**
	 * Does nothing before a board exists, when clickedTiles is still null.
	 */
	public void clearTempData() {
		// The loop bounds come from tiles, which has the same shape once clickedTiles exists.
		if (clickedTiles != null) {
			for (int row = 0; row < tiles.length; row++) {
				for (int column = 0; column < tiles[0].length; column++) {
					clickedTiles[row][column] = false;
				}
			}
		}
	}

	/**
	 * Needs clickedTiles to exist, so it only works after a board has been loaded.
	 */
	public int getClickedSize() {
		int count = 0;
		for (int row = 0; row < tiles.length; row++) {
			for (int column = 0; column < tiles[0].length; column++) {
				if (clickedTiles[row][column])
					count++;
			}
		}
		return count;
	}

	/**
	 * Returns -1 when there is no board, the cell is out of range, or the cell is empty.
	 */
	public int getTileType(int row, int column) {
		if (tiles == null)
			return -1;
		if (row < 0 || row >= tiles.length || column < 0 || column >= tiles[0].length)
			return -1;
		Tile t = tiles[row][column];
		if (t == null)
			return -1;
		return t.type;
	}

	/**
	 * Lets callers test whether a cell is in the last marked group; false when there is no board
	 * or the cell is out of range.
	 */
	public boolean isInLongClickedArea(int row, int column) {
		if (tiles == null || clickedTiles == null)
			return false;
		if (row < 0 || row >= tiles.length || column < 0 || column >= tiles[0].length)
			return false;
		return clickedTiles[row][column];
	}

	/**
	 * Logs one line of types per row; empty cells are skipped, so columns may not line up.
	 */
	public void print() {
		for (int r = 0; r < tiles.length; r++) {
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < tiles[0].length; c++) {
				Tile t = tiles[r][c];
				if (t == null) {
					continue;
				}
				sb.append(t.type);
				sb.append(' ');
			}
			Log.d("Rintail", "row " + r + " " + sb.toString());
		}
		Log.d("Rintail", "\n\n");
	}
}
