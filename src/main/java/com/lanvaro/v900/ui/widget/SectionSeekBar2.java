/*
 * Draws a section slider sized from its bitmaps: a track, a thumb over it, and label texts in a
 * row below, spread evenly over the thumb's travel. setLabels fills textPoints, whose x values
 * mark both where the labels are drawn and where the thumb centre snaps to. A drag moves the thumb
 * freely. On release, the index of the nearest label becomes mProgress, the thumb animates onto it
 * over 200 ms, and then the listener gets the index. setProgress moves the thumb without notifying
 * anyone.
 */
package com.lanvaro.v900.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SectionSeekBar2 extends View {

    private static final int MIN_DISTANCE_MOVE = 4;

    private Bitmap mSeekBarTrack, mSeekBarThumb;

    private Paint mPaint;

    /**
     * Only the difference thumbPadding - trackPadding, which is 9, is used: it is the track's left
     * inset and also half of the extra view width.
     */
    private int mWidth, mHeight, trackPadding = 36, thumbPadding = 45;
    /**
     * Left edge of the thumb in view pixels; a drag keeps it between 0 and trackWidth.
     */
    private float offsetX;
    private float minMove;//手指在按键上移动的最小距离变化值
    /**
     * Travel of the thumb's left edge: the view width minus the thumb width.
     */
    private int trackWidth;
    private PointF mTrackPoint;
    private List<PointF> textPoints = new ArrayList<>();

    private float baseline;
    private String[] dotTexts;
    private boolean draggable = true;

    private OnSeekBarChangeListener listener;

    public SectionSeekBar2(Context context) {
        this(context, null);
    }

    public SectionSeekBar2(Context context, AttributeSet attrs) {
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

        // The track width plus 9 px on each side.
        mWidth = mSeekBarTrack.getWidth() + (thumbPadding - trackPadding) * 2;
        mHeight = (int) (mSeekBarThumb.getHeight() + textHeight);

        mTrackPoint = new PointF();
        mTrackPoint.x = thumbPadding - trackPadding;
        mTrackPoint.y = (mSeekBarThumb.getHeight() - mSeekBarTrack.getHeight()) * 0.5f;

        trackWidth = mWidth - mSeekBarThumb.getWidth();

        // dotTexts is null during construction, so this returns without doing anything.
        layoutDot();
    }

    public void setLabels(String[] s) {
        dotTexts = s;
        layoutDot();
        invalidate();
    }

    public void setProgress(int progress) {
        // An index past the last label, or any call made before setLabels, leaves the thumb where
        // it is.
        if (progress >= textPoints.size()) {
            return;
        }
        mProgress = progress;
        PointF dot = textPoints.get(progress);
        // The thumb centre goes over the label, as the release snap places it.
        offsetX = dot.x - mSeekBarThumb.getWidth() * 0.5f;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Index of the selected label; a release updates it before the snap animation ends.
     */
    int mProgress;

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private void layoutDot() {
        if (dotTexts == null || dotTexts.length == 0) {
            return;
        }
        // Labels run from the thumb centre at offsetX 0 to the thumb centre at offsetX trackWidth.
        // Example: a 300 px view with a 40 px thumb has a trackWidth of 260, so three labels give
        // a step of 130 and x positions 20, 150 and 280.
        float step = (float) (trackWidth) / (dotTexts.length - 1);
        textPoints.clear();
        for (int i = 0; i < dotTexts.length; i++) {
            PointF textPoint = new PointF(mSeekBarThumb.getWidth() * 0.5f + i * step, mHeight - baseline);
            textPoints.add(textPoint);
        }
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
        // The thumb is drawn at y 0; mTrackPoint.y centres the track on it, and the labels sit in
        // the text row below.
        canvas.drawBitmap(mSeekBarThumb, offsetX, 0, mPaint);

        if (dotTexts != null) {
            for (int i = 0; i < dotTexts.length; i++) {
                String text = dotTexts[i];
                PointF f = textPoints.get(i);
                canvas.drawText(text, f.x, f.y, mPaint);
            }
        }
    }

    private PointF startPoint = new PointF(), lastPoint = new PointF();
    private boolean moved = false;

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
                // A drag only starts after a 4dp horizontal move from touch-down; until then
                // lastPoint stays at the down point.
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

                invalidate();
                lastPoint.set(x, y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!moved) {
                    break;
                }
                moved = false;
                // Thumb centre. Continuing the example in layoutDot, a release at offsetX 100
                // gives a centre of 120. The distances 100, 30 and 160 then pick index 1, and the
                // thumb animates to offset 130.
                float targetX = offsetX + mSeekBarThumb.getWidth() * 0.5f;
                // Starting at trackWidth lets any label win, and the strict comparison keeps the
                // lower index on a tie.
                float minDistance = trackWidth;
                mProgress = 0;
                for (int i = 0; i < textPoints.size(); i++) {
                    PointF dot = textPoints.get(i);
                    float distance = Math.abs(dot.x - targetX);
                    if (distance < minDistance) {
                        mProgress = i;
                        minDistance = distance;
                    }
                }

                PointF pointF = textPoints.get(mProgress);
                float targetOffsetX = pointF.x - mSeekBarThumb.getWidth() * 0.5f;
                AnimatorSet set = new AnimatorSet();
                ValueAnimator animator = ValueAnimator.ofFloat(offsetX, targetOffsetX);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(animation -> {
                    offsetX = (float) animation.getAnimatedValue();
                    invalidate();
                });
                // The set's duration applies to its single animator; each frame writes offsetX and
                // redraws.
                set.setDuration(200)
                        .playTogether(animator);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener hears the index only after the snap animation has ended.
                        Timber.d("Progress : %s", mProgress);
                        if (listener != null) {
                            listener.onProgressChanged(mProgress);
                        }
                    }
                });
                set.start();
        }

        // Returning false on ACTION_DOWN when not draggable makes the framework withhold the rest
        // of the gesture.
        return draggable;
    }
}
