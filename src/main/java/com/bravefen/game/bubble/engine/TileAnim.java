/*
 * Pairs a Tile with the source and destination rectangles used to animate it.
 */
package com.bravefen.game.bubble.engine;

import android.graphics.Rect;

import com.bravefen.game.bubble.engine.model.Tile;

public class TileAnim {
	public Tile tile;
	public Rect srcRect;
	public Rect dstRect;

	public TileAnim(Tile tile) {
		super();
		this.tile = tile;
	}
}
