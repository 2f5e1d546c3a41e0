/*
 * Board cell coordinate used as a value object, with equality and hashing by row and column.
 */
package com.bravefen.game.bubble.engine.model;

public class Grid {

	public int row;
	public int col;

	public Grid() {
	}

	public Grid(int row, int col) {
		this.row = row;
		this.col = col;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Grid) {
			Grid grid = (Grid) obj;
			return this.row == grid.row && this.col == grid.col;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// For example row 3, col 7 gives 30007; codes stay distinct while col is between 0 and
		// 9999.
		return this.row * 10000 + this.col;
	}

}
