package com.bravefen.game.bubble;

/**
 * The game's Application as the tests' host: Robolectric calls onTerminate after each test, which
 * a device never does, and BubbleApplication's onTerminate drops the texture arrays for good while
 * the next test's onCreate loads into the same statics.
 */
public class TestBubbleApplication extends BubbleApplication {

	/**
	 * Left empty so the textures the first test loads stay there for the tests after it.
	 */
	@Override
	public void onTerminate() {
	}
}
