/*
 * Integer codes for the four bubble colours plus an empty cell, and their display colours.
 */
package com.bravefen.game.bubble.engine.model;

import android.graphics.Color;

import java.util.Random;

public class BubbleTypes {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_BLUE = 1;
	public static final int TYPE_GREEN = 2;
	public static final int TYPE_ORANGE = 3;
	public static final int TYPE_RED = 4;

	public static int randomType(Random ran) {
		// nextInt(4) gives 0 to 3, so the result is 1 to 4 and never TYPE_NONE.
		return ran.nextInt(4) + 1;
	}

	public static int getBubbleColor(int type) {
		// Any code outside the four colours, including TYPE_NONE, falls back to white.
		int color = Color.WHITE;
		switch (type) {
		case TYPE_BLUE:
			color = 0xFF005DAD;
			break;
		case TYPE_GREEN:
			color = 0xFF22AC39;
			break;
		case TYPE_ORANGE:
			color = 0xFFFFF100;
			break;
		case TYPE_RED:
			color = 0xFFE7290F;
			break;
		}
		return color;
	}

}
