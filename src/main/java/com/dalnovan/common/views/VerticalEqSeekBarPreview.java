/*
 * Preview variant of the vertical equalizer band slider, with the same flow as VerticalEqSeekBar
 * but always drawing the preview handle. setProgress and onLayout call refresh, which repaints the
 * handle with the value progress - 10, tints the progress layer by step, and repositions the thumb
 * at once and again 10 ms later. Width and height are swapped for measuring and sizing, and the
 * canvas is rotated to draw the bar upright. setNoTouchMode turns touch input off.
 */
package com.dalnovan.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dalnovan.planktone.R;

public class VerticalEqSeekBarPreview extends SeekBar {

    /**
     * One tint per progress step; with 21 entries, progress must be in 0..20 whenever the track is
     * tinted. All entries hold the same color.
     */
    private static int[] trackColors = new int[] {
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
            Color.parseColor("#565656") ,
    };

    /**
     * The progress layer, looked up once in applyTrackColor and reused after that.
     */
    private ClipDrawable progressClip;

    /**
     * The default converter maps progress to progress - 10; callers may swap it because the field
     * is public.
     */
    public PlainVerticalSeekBar.ProgressConverter valueConverter;

    /**
     * -1 until the first setThumb measures the handle; after that, half its width.
     */
    private int thumbInset = -1;

    /**
     * When true, onTouchEvent returns false without changing progress.
     */
    private boolean noTouchMode = false;

    public VerticalEqSeekBarPreview(Context context) {
        super(context);
        initConverter();
    }

    public VerticalEqSeekBarPreview(Context context, AttributeSet attrs) {
        super(context,attrs);
        initConverter();
    }

    public VerticalEqSeekBarPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initConverter();
    }

    private void initConverter() {
        valueConverter = new PlainVerticalSeekBar.ProgressConverter() {
            @Override
            public float toValue(int progress) {
                return progress - 10f;
            }
        };
    }

    public void refresh() {
        // setThumb builds the handle from the current progress and ignores its argument, so null
        // is acceptable.
        setThumb(null);
        relayout();
        // The runnable repeats relayout 10 ms later from the message queue.
        postDelayed(refreshTask,10);
    }

    public void relayout() {
        // Replays the current size so SeekBar repositions the thumb; does nothing before the first
        // layout has given the view a width.
        if (getWidth() > 0) onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public void applyTrackColor() {
        if( progressClip == null )
            progressClip = (ClipDrawable) ((LayerDrawable)getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);

        // SRC_IN recolors the layer's visible pixels with the step's tint while keeping their
        // alpha.
        progressClip.setColorFilter(trackColors[getProgress()], PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout rebuilds the handle and repositions it for the new size.
        refresh();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with swapped specs, then swaps the result back so the view takes vertical
        // dimensions.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && !noTouchMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Inverted mapping: a touch at the top gives max and one at the bottom gives
                    // 0. With max 20 and height 200, y 50 gives 15.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return true;
        }
        return false;
    }

    public void setNoTouchMode(boolean noTouchMode) {
        this.noTouchMode = noTouchMode;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // refresh runs after super, so the label shows the new progress.
        refresh();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            relayout();
        }
    };

    // Draws the current band value onto the handle bitmap, rotated to match the vertical bar
    @Override
    public void setThumb(Drawable thumb) {
        // Tinting comes first, so the track matches the progress the label is built from.
        applyTrackColor();

        Bitmap handleBitmap = null;
        handleBitmap = BitmapFactory
            .decodeResource(getResources(), R.drawable.eq_preview_handle);

        // Bitmaps decoded this way are immutable, so a mutable ARGB_8888 copy is needed to draw
        // the label.
        Bitmap canvasBitmap = handleBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(canvasBitmap);

        // The int cast drops the fraction: progress 13 shows "3".
        String progressText = String.valueOf((int) (getProgress() - 10f));

        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.eq_bar_thumb_text_size));
        textPaint.setColor(0xffe9e9e9);

        int textWidth = (int) textPaint.measureText(progressText);
        // Centers the text vertically from the unrotated height; ascent is negative, so the
        // baseline moves below the middle.
        int coordY = (int) (canvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        // The +90 turn undoes the -90 turn in onDraw, so the number appears upright on screen.
        canvas.rotate(90, canvasBitmap.getWidth()/2, canvasBitmap.getHeight()/2);

        // Centered horizontally by subtracting the measured text width from the bitmap width and
        // halving the rest.
        canvas.drawText(progressText, (canvasBitmap.getWidth() - textWidth) / 2, coordY, textPaint);

        if( thumbInset < 0 ) {
            Drawable th = new BitmapDrawable(getResources(), canvasBitmap);
            thumbInset = th.getIntrinsicWidth() / 2;
            super.setThumb(th);
        }
        else {
            super.setThumb(new BitmapDrawable(getResources(), canvasBitmap));
        }
        // An inset of half the handle width at both ends keeps the handle from being clipped at 0
        // and at max.
        setPadding(thumbInset, 0, thumbInset, 0);
    }
}
