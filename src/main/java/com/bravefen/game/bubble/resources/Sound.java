/*
 * Maps a bubble type to an index into the sound table; the SOUND_ constants are array slots, and
 * NUM_SOUNDS is the table length used to size and bound-check that table.
 */
package com.bravefen.game.bubble.resources;

import com.bravefen.game.bubble.engine.model.BubbleTypes;

public class Sound {
    public static final int SOUND_ONE		= 0;
    public static final int SOUND_TWO		= 1;
    public static final int SOUND_THREE		= 2;
    public static final int SOUND_FOUR		= 3;
    public static final int SOUND_FIVE		= 4;
    public static final int NUM_SOUNDS		= 5;
    
    public static int getSoundByType(int type) {
    	// Types that match no case keep this SOUND_ONE default.
    	int sound = SOUND_ONE;
    	switch (type) {
    	case BubbleTypes.TYPE_BLUE:
    		sound = SOUND_ONE;
			break;
		case BubbleTypes.TYPE_GREEN:
			sound = SOUND_TWO;
			break;
		case BubbleTypes.TYPE_ORANGE:
			sound = SOUND_THREE;
			break;
		case BubbleTypes.TYPE_RED:
			sound = SOUND_FIVE;
			break;
		}
    	return sound;
    }
}
