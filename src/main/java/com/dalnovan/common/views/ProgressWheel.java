/*
 * Spinner view that draws one of four bitmaps rotated about its center and animates it with a
 * Handler loop. startSpinning posts message 0. Each message redraws the view; while spinning is
 * set, it also advances the angle, picks the next frame after each full turn and reposts itself
 * after delayMillis. stopSpinning clears the flag and any pending messages, and setProgress shows
 * a fixed angle. Frames load only on the first size change, so drawing depends on that having run.
 */
package com.dalnovan.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dalnovan.planktone.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class ProgressWheel extends View {

    private int viewHeight = 0;
    private int viewWidth = 0;

	/**
	 * Per-instance array, shuffled in the constructor so each wheel cycles through the frames in
	 * its own order.
	 */
	private int frameIds[] = {
            R.drawable.progress1,
            R.drawable.progress2,
            R.drawable.progress3,
            R.drawable.progress4,
    };

    /**
     * Side length of the square frames, set to the view width when the frames load.
     */
    private float diameter = 100;
    private Paint paint;
    private Bitmap[] frames;
    private Matrix matrix = new Matrix();

    /**
     * Current angle in degrees, read and written by WheelHandler.
     */
    int rotation = 0;
    private int rotationStep = 6;
    /**
     * Extra degrees added on each tick, recomputed from the angle so the speed varies over a turn.
     */
    private int sweepAngle = 0;
    private int sweepStep = 6;
    private int delayMillis = 0;

    boolean spinning = false;
    private int frameIndex = 0;

	private WheelHandler handler;

	/**
	 * Fisher-Yates shuffle: each position, working from the end, swaps with a random index at or
	 * before it, so every order is equally likely.
	 */
	private void shuffle(int[] ints) {
		Random random = new Random();
		for (int i = ints.length - 1; i > 0; i--) {
			int index = random.nextInt(i + 1);
			// Simple swap
			int a = ints[index];
			ints[index] = ints[i];
			ints[i] = a;
		}
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

		shuffle(frameIds);

		handler = new WheelHandler(this);
    }

    // Scales each frame to the view width and flips it by 180 degrees
    private void loadFrames() {
        frames = new Bitmap[frameIds.length];
        // Frames are square with the view width as their side, so the wheel fills the width and
        // onDraw centers it on the height.
        diameter = viewWidth;
        for(int i=0;i<frameIds.length;i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), frameIds[i]);
            frames[i] = Bitmap.createScaledBitmap(bitmap, (int)diameter, (int)diameter, true);

            Matrix mat = new Matrix();
            mat.reset();
            mat.setRotate(180f,diameter/2f,diameter/2f);
            frames[i] = Bitmap.createBitmap(frames[i],0,0,(int)diameter,(int)diameter,mat,true);
        }
    }

    public void stopSpinning() {
        spinning = false;
        rotation = 0;
		handler.removeMessages(0);
    }

    public void startSpinning() {
        spinning = true;
        frameIndex = 0;
		handler.sendEmptyMessage(0);
    }

    public int getDelayMillis() {
        return delayMillis;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the square frame: a width of 100 and a height of 140 give offsets of 0 and 20.
        float offsetX = Math.abs(diameter - viewWidth)/2f;
        float offsetY = Math.abs(diameter - viewHeight)/2f;
        matrix.reset();
        // Rotating about the frame's own center before the centering shift makes the frame spin in
        // place.
        matrix.setRotate(rotation,diameter/2f,diameter/2f);
        matrix.postTranslate(offsetX, offsetY);
        if(frameIndex > frames.length) frameIndex = 0;
        canvas.drawBitmap(frames[frameIndex],matrix,paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first nonzero size loads frames; later size changes keep the original bitmaps
        // and dimensions.
        if( viewWidth == 0 && viewHeight == 0 ) {
            viewWidth = w;
            viewHeight = h;

            loadFrames();
            invalidate();
        }
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

	/**
	 * Advances the wheel's rotation and redraws it while spinning.
	 */
	private static class WheelHandler extends Handler {

		/**
		 * A weak reference, so queued messages don't keep a detached wheel alive.
		 */
		private WeakReference<ProgressWheel> wheelRef;

		public WheelHandler(ProgressWheel wheel) {
			wheelRef = new WeakReference<ProgressWheel>(wheel);
		}

		@Override
		public void handleMessage(Message msg) {
			if(wheelRef.get() == null)
				return;

			wheelRef.get().invalidate();
			if(wheelRef.get().spinning) {
				// The angle grows by the fixed step plus the current sweep. From 0 with a sweep of
				// 0 it becomes 6; the sweep then becomes 6 * (174 / 60) = 12, so the next angle is
				// 24.
				wheelRef.get().rotation = wheelRef.get().rotation + wheelRef.get().rotationStep + wheelRef.get().sweepAngle;
				// Integer division makes the sweep 0 within 60 degrees of 180 and larger further
				// away, so the wheel slows through the middle of each turn.
				wheelRef.get().sweepAngle = wheelRef.get().sweepStep * (Math.abs(180- wheelRef.get().rotation)/60);
				// Passing 360 resets the angle and moves on to the next frame.
				if(wheelRef.get().rotation > 360) {
					wheelRef.get().rotation = 0;
					wheelRef.get().frameIndex++;
				}
				// Wraps the frame index back to the first frame; skipped while the frames are not
				// loaded.
				if(wheelRef.get().frames != null && wheelRef.get().frameIndex >= wheelRef.get().frames.length)
					wheelRef.get().frameIndex = 0;

				// Reposts only while spinning, so clearing the flag ends the loop after this tick.
				this.sendEmptyMessageDelayed(0,wheelRef.get().delayMillis);
			}
		}
	}

    /**
     * degrees is used directly as the wheel's angle. Since spinning is false, the single message
     * only redraws.
     */
    public void setProgress(int degrees) {
        spinning = false;
        rotation = degrees;
		handler.sendEmptyMessage(0);
    }
}
