/*
 * One bubble on the board: its position, velocity, bitmap with source and destination rectangles,
 * zoom status, type and grid cell.
 */
package com.bravefen.game.bubble.engine.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class Tile {
	/**
	 * Status values are distinct powers of two.
	 */
	public final static int ZOOM_STATUS_ZOOM_IN = 1;
	public final static int ZOOM_STATUS_ZOOM_OUT = 2;
	public final static int ZOOM_STATUS_INVISIBLE = 4;
    
	public float x ;
	public float y ;
	public float vx;
	public float vy;
	
	public Bitmap bitmap;
	public Rect srcRect;
	public RectF dstRect;
	
	public int status;
	public int type;
	public int row;
	public int col;
	public boolean isIntegration ;

	public Tile(Rect rect, Bitmap bitmap) {
		this.x = rect.left ;
		this.y = rect.top ;
		this.bitmap = bitmap;
		// The source covers the whole bitmap, which is scaled into dstRect, initialised from the
		// given integer rectangle.
		this.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.dstRect = new RectF();
		this.dstRect.set(rect) ;
		this.vx = 0;
		this.vy = 0;
	}
}
