/*
 * Draws a fixed-size slider from two bitmaps: a track, a thumb over it, and the current value with
 * an optional suffix as text below. The value is kept as an offset from min in progress. The thumb
 * position offsetX is either derived from that value by setProgress or moved directly by a drag,
 * after which progress is recomputed from it. Call setMin and setMax before setProgress, because
 * offsetX is computed from the range only at that call. The listener fires only when a finger
 * lifts after a real drag.
 */
package com.lanvaro.v900.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

public class ProgressSeekBar2 extends View {

    private Bitmap mSeekBarThumb;
    private Bitmap mSeekBarTrack;
    private Paint mPaint;
    private int mWidth, mHeight;
    /**
     * Left edge of the thumb in view pixels; a drag keeps it within 0..trackWidth.
     */
    private float offsetX;
    private float minMove;
    /**
     * Travel of the thumb's left edge: the view width minus the thumb width, which keeps a dragged
     * thumb inside the view.
     */
    private int trackWidth;
    private PointF mTrackPoint;
    private float baseline;
    private String suffix;
    private int max;
    private int min;
    /**
     * Stored relative to min; getProgress adds min back.
     */
    private int progress;
    private boolean draggable = true;
    private OnSeekBarChangeListener listener;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);
    }

    public ProgressSeekBar2(Context context) {
        this(context, null);
    }

    public ProgressSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBarTrack = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_seekbar_track_v2);
        mSeekBarThumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_seekbar_thumb_v2);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ScreenUtil.getSpValue(context, 10));
        mPaint.setColor(Color.parseColor("#6d7ea7"));
        minMove = ScreenUtil.getDpValue(context, 1) * MIN_DISTANCE_MOVE;

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        // The track is drawn 8 px in from the left, so adding 16 leaves an equal 8 px margin on
        // each side.
        mWidth = mSeekBarTrack.getWidth() + 16;
        mHeight = (int) (mSeekBarThumb.getHeight() + textHeight);

        mTrackPoint = new PointF();
        mTrackPoint.x = 8.0f;
        // Centres the track vertically on the thumb, which is drawn at y 0.
        mTrackPoint.y = (mSeekBarThumb.getHeight() - mSeekBarTrack.getHeight()) * 0.5f;

        trackWidth = mWidth - mSeekBarThumb.getWidth();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private boolean moved = false;

    private PointF startPoint = new PointF(), lastPoint = new PointF();

    private static final int MIN_DISTANCE_MOVE = 4;

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(mSeekBarTrack, mTrackPoint.x, mTrackPoint.y, mPaint);
        canvas.drawBitmap(mSeekBarThumb, offsetX, 0, mPaint);

        StringBuilder sb = new StringBuilder();
        sb.append(getProgress());
        if (!TextUtils.isEmpty(suffix)) {
            sb.append(suffix);
        }
        canvas.drawText(sb.toString(), mWidth * 0.5f, mHeight - baseline, mPaint);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setProgress(int progress) {
        this.progress = progress - min;
        // Example: with min 10, max 110 and a value of 60, this.progress is 50 and offsetX is 50 /
        // 100 of trackWidth, the middle of the travel.
        offsetX = (float) this.progress / (max - min) * trackWidth;
        invalidate();
    }

    public int getProgress() {
        return this.progress + min;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startPoint.set(x, y);
                lastPoint.set(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // While under the threshold, lastPoint stays at the down point, so the first move
                // past it applies the whole distance since touch-down; after that moved stays true
                // and every move counts.
                if (Math.abs(x - startPoint.x) < minMove && !moved) {
                    break;
                }
                moved = true;
                float delta = x - lastPoint.x;
                offsetX += delta;

                if (offsetX < 0) {
                    offsetX = 0;
                }
                if (offsetX > trackWidth) {
                    offsetX = trackWidth;
                }
                // The cast truncates: with a range of 100, a thumb at 99.9 % of trackWidth gives
                // 99, and only the clamped right end reaches the full range.
                progress = (int) (offsetX / trackWidth * (max - min));
                invalidate();
                lastPoint.set(x, y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // A tap without a drag fires no callback.
                if (!moved) {
                    break;
                }
                moved = false;
                if (listener != null) {
                    listener.onProgressChanged(getProgress());
                }
        }

        // Returning false on ACTION_DOWN when not draggable makes the framework withhold the rest
        // of the gesture, so the thumb cannot be dragged.
        return draggable;
    }
}
