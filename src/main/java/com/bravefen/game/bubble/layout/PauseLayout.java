/*
 * Builds a pause overlay sized from the display metrics: a full-screen view with a partly
 * transparent grey background is added first, and a vertical, horizontally centred content column
 * 80 pixels narrower than the screen is configured to sit in the middle.
 */
package com.bravefen.game.bubble.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PauseLayout extends RelativeLayout {

	public PauseLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		// get Metrics
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		// Sizes are physical pixels, so the overlay covers the whole display whatever its density.
		final int WIDTH = metrics.widthPixels;
		final int HEIGHT = metrics.heightPixels;

		// pause layout background
		LayoutParams pause_layout_params = new LayoutParams(WIDTH, HEIGHT);
		View v = new View(getContext());
		v.setLayoutParams(pause_layout_params);
		v.setBackgroundColor(0xCC999999);
		addView(v);
		new RelativeLayout(getContext());

		// pause content layout
		LinearLayout child = new LinearLayout(getContext());
		LayoutParams child_layout_params = new LayoutParams(
				WIDTH - 80, LayoutParams.WRAP_CONTENT);
		child_layout_params.addRule(CENTER_IN_PARENT);
		child.setLayoutParams(child_layout_params);
		child.setOrientation(LinearLayout.VERTICAL);
		child.setGravity(Gravity.CENTER_HORIZONTAL);
		// On screens at least 480 pixels wide, the top block is sized in density-independent
		// units, 300 by 250 dp converted with metrics.density.
		if (metrics.widthPixels >= 480) {
			LayoutParams lp = new LayoutParams(
					(int) (300 * metrics.density), (int) (250 * metrics.density));
			LinearLayout toplayout = new LinearLayout(getContext());
			toplayout.setLayoutParams(lp);
		}
	}

}
