/*
 * Loads a fixed set of sound clips into one SoundPool and plays them by Sound's index constants,
 * at the music stream's current volume; cleanUp releases the pool and must be the last call.
 */
package com.bravefen.game.bubble.resources;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bravefen.game.bubble.R;

public class SoundManager {
	Context context;
	private int soundIds[];
	private SoundPool soundPool;
	public SoundManager(Context c) {
		context = c;
	    // At most six clips play at once; each of the five slots loads the same raw resource, so
	    // the slot ids differ but the clip is the same.
	    soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
	    soundIds = new int[Sound.NUM_SOUNDS];
	    soundIds[Sound.SOUND_ONE]	= soundPool.load(c, R.raw.broken, 1);
	    soundIds[Sound.SOUND_TWO]	= soundPool.load(c, R.raw.broken, 1);
	    soundIds[Sound.SOUND_THREE]	= soundPool.load(c, R.raw.broken, 1);
	    soundIds[Sound.SOUND_FOUR]	= soundPool.load(c, R.raw.broken, 1);
	    soundIds[Sound.SOUND_FIVE]	= soundPool.load(c, R.raw.broken, 1);
	}
	
	final public void playSound(int soundId) {
	    if(soundId >= 0 && soundId < Sound.NUM_SOUNDS) {
	        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // Volume is current over max, e.g. 6 of 15 gives 0.4; ids outside 0 to NUM_SOUNDS-1
	        // are ignored by the check above.
	        float streamVolume = streamVolumeCurrent / streamVolumeMax;
	        soundPool.play(soundIds[soundId], streamVolume, streamVolume, 1, 0, 1f);
	    }
	}
	final public void cleanUp() {
		soundIds = null;
		context = null;
		soundPool.release();
		soundPool = null;
	}
}
