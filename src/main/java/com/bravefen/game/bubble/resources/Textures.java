/*
 * Holds the game's bitmaps as static state shared by all callers. loadBubbleResources decodes each
 * image from resources, the scale methods then resize each group once to screen-dependent sizes,
 * and the getters hand out the current bitmaps by bubble type. Each scale method replaces array
 * slots or fields with new bitmaps, so callers should fetch bitmaps after scaling rather than keep
 * earlier references. A scale method runs only once per load, because its flag is cleared only in
 * loadBubbleResources. recyleBitmaps frees the images and leaves the arrays null, so it belongs at
 * teardown.
 */
package com.bravefen.game.bubble.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.bravefen.game.bubble.R;
import com.bravefen.game.bubble.engine.model.BubbleTypes;

@SuppressLint("NewApi")
public class Textures {  
    /**
     * Slots 0 to 3 hold blue, green, orange and red, the order that getBubbleBitmap and
     * getBubbleLightBitmap index by; the resource tables below must follow the same order.
     */
    private static Bitmap bubbles[] = new Bitmap[4];
    private static Bitmap bubble_lights[] = new Bitmap[4];
    /**
     * Indexed by digit, so scores[7] is the image for 7.
     */
    public static Bitmap scores[] = new Bitmap[10];
    private static Bitmap shader;
    public static Bitmap menu_halo;
    public static Bitmap background;
    
    /**
     * A drawable's position here sets the slot it decodes into; the yellow drawable sits at slot
     * 2, which getBubbleBitmap returns for TYPE_ORANGE.
     */
    private static final int ball_resources[]	=  { R.drawable.ball_blue,
    													R.drawable.ball_green,
    													R.drawable.ball_yellow,
    													R.drawable.ball_red };
    private static final int bubble_light_resources[]	=  { R.drawable.bubble_light_blue,
																R.drawable.bubble_light_green,
																R.drawable.bubble_light_orange,
																R.drawable.bubble_light_red };
    private static final int score_number_resources[]	=  { R.drawable.num0,
    												R.drawable.num1,
    												R.drawable.num2,
    												R.drawable.num3,
    												R.drawable.num4,
    												R.drawable.num5,
    												R.drawable.num6,
    												R.drawable.num7,
    												R.drawable.num8,
    												R.drawable.num9 };
    
    public static Bitmap word_tap_max;
    public static Bitmap word_classic;
    public static Bitmap word_target;
    public static Bitmap word_push_column;
    
    /**
     * Each scale method sets its flag when it finishes, and only loadBubbleResources clears them,
     * so a second scale call with new sizes has no effect until the next load.
     */
    private static boolean bubbleScaled;
    private static boolean bubbleLightScaled;
    private static boolean numberScaled;
    private static boolean wordScaled;
    
    /**
     * Each array slot's old bitmap is recycled before its replacement is decoded, so calling this
     * again reloads unscaled images; shader, menu_halo and the word fields are reassigned without
     * recycling.
     */
    public static void loadBubbleResources(Context context) {
    	bubbleScaled = false;
    	bubbleLightScaled = false;
        numberScaled = false;
        wordScaled = false;
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	// RGB_565 keeps no alpha channel, and inScaled false decodes at the file's pixel size
    	// rather than scaling by screen density, so the scale methods start from the files' own
    	// sizes.
    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
    	opts.inScaled = false;
    	opts.inDither = true;
    	
    	Resources r = context.getResources();
    	for (int i = 0; i < bubbles.length; i++) {
    		Bitmap bmp = bubbles[i];
    		if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    		bubbles[i] = BitmapFactory.decodeResource(r, ball_resources[i], opts);
    	}
    	for (int i = 0; i < bubble_lights.length; i++) {
    		Bitmap bmp = bubble_lights[i];
    		if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    		bubble_lights[i] = BitmapFactory.decodeResource(r, bubble_light_resources[i], opts);
    	}
        for (int i = 0; i < scores.length; i++) {
        	Bitmap bmp = scores[i];
        	if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    		scores[i] = BitmapFactory.decodeResource(r, score_number_resources[i], opts);
    	}
    	shader = BitmapFactory.decodeResource(r, R.drawable.ball_shader, opts);
		menu_halo = BitmapFactory.decodeResource(r, R.drawable.menu_halo, opts);
    	
    	word_tap_max		= BitmapFactory.decodeResource(r, R.drawable.tapmax, opts);
    	word_classic		= BitmapFactory.decodeResource(r, R.drawable.classic, opts);
    	word_target		= BitmapFactory.decodeResource(r, R.drawable.target, opts);
    	word_push_column	= BitmapFactory.decodeResource(r, R.drawable.push_column, opts);
    	
    }
    
	/**
	 * Needs loadBubbleResources first, since it reads each ball and the shader. Each ball is drawn
	 * into a new w by h ARGB_8888 bitmap with the shader on top; a 128 by 128 ball with w and h of
	 * 48 gets a scale of 0.375 on both axes.
	 */
	public static void scaledBubbleResources(int w, int h) {
		if (bubbleScaled) return;
		Bitmap temp;
		Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        Matrix m = new Matrix();
        for (int i = 0; i < bubbles.length; i++) {
        	Bitmap bmp = bubbles[i];
        	Canvas canvas = new Canvas();
        	temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        	canvas.setBitmap(temp);
            m.setScale(w * 1.f / bmp.getWidth(), h * 1.f / bmp.getHeight());
            canvas.drawBitmap(bmp, m, paint);
            // The shader is drawn with the ball's matrix, so it fills the target exactly only when
            // it has the same pixel size as the ball.
            canvas.drawBitmap(shader, m, paint);
            bubbles[i] = temp;
            // The slot already points at the new bitmap, so recycling the source leaves this class
            // no reference to it.
            bmp.recycle();
        }
        bubbleScaled = true;
    }
	
	/**
	 * Same scaling as the ball pass, but with no shader drawn over the light.
	 */
	public static void scaleBubbleLightResources(int w, int h) {
		if (bubbleLightScaled) return;
		Bitmap temp;
		Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        Matrix m = new Matrix();
        for (int i = 0; i < bubble_lights.length; i++) {
        	Bitmap bmp = bubble_lights[i];
        	Canvas canvas = new Canvas();
        	temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        	canvas.setBitmap(temp);
            m.setScale(w * 1.f / bmp.getWidth(), h * 1.f / bmp.getHeight());
            canvas.drawBitmap(bmp, m, paint);
            bubble_lights[i] = temp;
            bmp.recycle();
        }
        bubbleLightScaled = true;
    }
	
	/**
	 * Sizes are multiplied by dx and dy and truncated, e.g. a 30 by 44 digit with dx and dy of 1.5
	 * becomes 45 by 66; a factor that truncates a side to 0 makes createScaledBitmap throw
	 * IllegalArgumentException.
	 */
	public static void scaleScoreNumberResources(float dx, float dy) {
        if (numberScaled) return;
        for (int i = 0; i < scores.length; i++) {
	        Bitmap bmp = scores[i];
	        Bitmap b = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * dx), (int)(bmp.getHeight() * dy), true);
	        scores[i] = b;
	        // createScaledBitmap may return the same instance when the size is unchanged, so
	        // the source is recycled only on older releases and only when a new bitmap was made.
	        if (Build.VERSION.SDK_INT < 16 && b != bmp) {
		        bmp.recycle();
	        }
        }
        numberScaled = true;
    }
	
	/**
	 * Applies the same truncating resize as the score digits to the four word images, each scaled
	 * by the same factors.
	 */
	public static void scaleWordResources(float dx, float dy) {
        if (wordScaled) return;
        // Each word is scaled, the old one recycled only on older releases when a new bitmap was
        // made, then the field is reassigned.
        Bitmap dst = Bitmap.createScaledBitmap(word_classic, (int)(word_classic.getWidth() * dx), (int)(word_classic.getHeight() * dy), true);
        if (Build.VERSION.SDK_INT < 16 && dst != word_classic) {
        	word_classic.recycle();
        }
        word_classic = dst;
        
        dst = Bitmap.createScaledBitmap(word_target, (int)(word_target.getWidth() * dx), (int)(word_target.getHeight() * dy), true);
        if (Build.VERSION.SDK_INT < 16 && dst != word_target) {
        	word_target.recycle();
        }
        word_target = dst;
        
        dst = Bitmap.createScaledBitmap(word_tap_max, (int)(word_tap_max.getWidth() * dx), (int)(word_tap_max.getHeight() * dy), true);
        if (Build.VERSION.SDK_INT < 16 && dst != word_tap_max) {
        	word_tap_max.recycle();
        }
        word_tap_max = dst;
        
        dst = Bitmap.createScaledBitmap(word_push_column, (int)(word_push_column.getWidth() * dx), (int)(word_push_column.getHeight() * dy), true);
        if (Build.VERSION.SDK_INT < 16 && dst != word_push_column) {
        	word_push_column.recycle();
        }
        word_push_column = dst;
        wordScaled = true;
    }
	
	/**
	 * Returns null for any type outside the four cases; before scaledBubbleResources runs, it
	 * returns the decoded, unscaled ball.
	 */
	public static Bitmap getBubbleBitmap(int type) {
		Bitmap bitmap = null;
		switch (type) {
			case BubbleTypes.TYPE_BLUE:
				bitmap = bubbles[0];
				break;
			case BubbleTypes.TYPE_GREEN:
				bitmap = bubbles[1];
				break;
			case BubbleTypes.TYPE_ORANGE:
				bitmap = bubbles[2];
				break;
			case BubbleTypes.TYPE_RED:
				bitmap = bubbles[3];
				break;
		}
    	return bitmap;
    }
	
	/**
	 * Same type-to-slot mapping as getBubbleBitmap, over the light images.
	 */
	public static Bitmap getBubbleLightBitmap(int type) {
		Bitmap bitmap = null;
		switch (type) {
			case BubbleTypes.TYPE_BLUE:
				bitmap = bubble_lights[0];
				break;
			case BubbleTypes.TYPE_GREEN:
				bitmap = bubble_lights[1];
				break;
			case BubbleTypes.TYPE_ORANGE:
				bitmap = bubble_lights[2];
				break;
			case BubbleTypes.TYPE_RED:
				bitmap = bubble_lights[3];
				break;
		}
    	return bitmap;
    }
	
    /**
     * Recycles each bitmap not yet recycled and nulls the three arrays; since the getters and
     * loadBubbleResources index those arrays, this must follow every other call on the class.
     */
    public static void recyleBitmaps() {
    	for (int i = 0; i < bubbles.length; i++) {
        	Bitmap bmp = bubbles[i];
        	if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        	bubbles[i] = null;
    	}
    	bubbles = null;
    	for (int i = 0; i < bubble_lights.length; i++) {
        	Bitmap bmp = bubble_lights[i];
        	if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        	bubble_lights[i] = null;
    	}
    	bubble_lights = null;
    	for (int i = 0; i < scores.length; i++) {
        	Bitmap bmp = scores[i];
        	if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        	scores[i] = null;
    	}
    	scores = null;
    	
    	// Each single field is nulled only when it held a live bitmap, so one already recycled
    	// stays referenced; background is recycled here though this class never loads it.
    	if (menu_halo != null && !menu_halo.isRecycled()) {
    		menu_halo.recycle();
    		menu_halo = null;
    	}
    	if (shader != null && !shader.isRecycled()) {
    		shader.recycle();
    		shader = null;
    	}
    	if (background != null && !background.isRecycled()) {
    		background.recycle();
    		background = null;
    	}
    	
    	if (word_tap_max != null && !word_tap_max.isRecycled()) {
    		word_tap_max.recycle();
    		word_tap_max = null;
    	}
    	if (word_classic != null && !word_classic.isRecycled()) {
    		word_classic.recycle();
    		word_classic = null;
    	}
    	if (word_target != null && !word_target.isRecycled()) {
    		word_target.recycle();
    		word_target = null;
    	}
    	if (word_push_column != null && !word_push_column.isRecycled()) {
    		word_push_column.recycle();
    		word_push_column = null;
    	}
    }
}
