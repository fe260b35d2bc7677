/*
 * Draws a section slider across 80 % of the screen width: a nine-patch background and track, one
 * dot bitmap per label, a thumb, and a label under each dot. setLabels feeds layoutDot, which
 * builds matching dot and text positions; draw and the release snap both read those lists. A drag
 * moves the thumb freely along the track. On release, the index of the nearest dot becomes
 * mProgress, the thumb animates onto that dot over 200 ms, and then the listener is called.
 * setProgress jumps straight to a dot without notifying anyone.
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
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SectionSeekBar extends View {

    private static final int MIN_DISTANCE_MOVE = 4;

    private Bitmap mSeekBarThumb;
    private Bitmap mSeekBarDot;

    private NinePatch mBgPainter, mTrackPainter;

    private Paint mPaint;

    private int mWidth, mHeight;
    /**
     * Offset of the thumb from its leftmost position: at 0 the thumb centre sits on the track's
     * left edge, and at mTrackRect.width() it sits on the right edge.
     */
    private float offsetX;
    private float minMove;
    private Rect mBgRect, mTrackRect;
    private List<PointF> dotPoints = new ArrayList<>();
    private List<PointF> textPoints = new ArrayList<>();
    private PointF mThumbPoint;

    private float mTextMarginTop;
    private float baseline;
    private String[] dotTexts;
    private boolean draggable = true;

    private OnSeekBarChangeListener listener;

    public SectionSeekBar(Context context) {
        this(context, null);
    }

    public SectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Bitmap bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_seekbar);
        Bitmap track = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_seekbar_track);
        mSeekBarDot = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_seekbar_dot);
        mSeekBarThumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_seekbar_thumb);
        mBgPainter = new NinePatch(bg, bg.getNinePatchChunk());
        mTrackPainter = new NinePatch(track, track.getNinePatchChunk());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ScreenUtil.getSpValue(context, 13));
        mPaint.setColor(Color.parseColor("#b2b2b2"));
        mTextMarginTop = ScreenUtil.getDpValue(context, 4);
        minMove = ScreenUtil.getDpValue(context, 1) * MIN_DISTANCE_MOVE;

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        double screenWidth = ScreenUtil.getScreenSize(context).x;
        mWidth = (int) (screenWidth * 0.8);
        mHeight = (int) (bg.getHeight() + mTextMarginTop + textHeight);
        int nPadding = (int) ScreenUtil.getDpValue(context, 8);
        mBgRect = new Rect(nPadding, 0, mWidth - nPadding, bg.getHeight());
        // Example: on a 1080 px wide screen with an 8dp padding of 24 px, mWidth is 864 and
        // mBgRect spans 24..840 (816 wide). trackWidth is then 750.72, and the track below spans
        // 56..806, centred in the background.
        float trackWidth = (float) (mBgRect.width() * 0.92);
        mTrackRect = new Rect();
        mTrackRect.left = (int) ((mBgRect.width() - trackWidth) / 2) + mBgRect.left;
        mTrackRect.top = (mBgRect.height() - track.getHeight()) / 2;
        mTrackRect.right = (int) (mTrackRect.left + trackWidth);
        mTrackRect.bottom = mTrackRect.top + track.getHeight();

        mThumbPoint = new PointF();
        // This centres the thumb bitmap's height on the track.
        mThumbPoint.y = mTrackRect.top + (mTrackRect.height() - mSeekBarThumb.getHeight()) * 0.5f;
        // Placing the thumb half its width left of the track edge puts its centre on the track's
        // start when offsetX is 0.
        mThumbPoint.x = mTrackRect.left - mSeekBarThumb.getWidth() * 0.5f;

        // dotTexts is still null here, so this returns at once; positions are filled in when
        // setLabels runs.
        layoutDot();
    }

    public void setLabels(String[] s) {
        dotTexts = s;
        layoutDot();
        invalidate();
    }

    public void setProgress(int progress) {
        // An index past the last dot is ignored, which includes any call made before labels are
        // set.
        if (progress >= dotPoints.size()) {
            return;
        }
        mProgress = progress;
        PointF dot = dotPoints.get(progress);
        // The thumb is drawn at mThumbPoint.x + offsetX, so this offset puts the thumb centre on
        // the dot centre.
        offsetX = (dot.x + mSeekBarDot.getWidth() * 0.5f) - mTrackRect.left;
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
     * Index of the selected dot; a release sets it at once, before the snap animation finishes.
     */
    int mProgress;

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private void layoutDot() {
        if (dotTexts == null || dotTexts.length == 0) {
            return;
        }
        float TRACK_ALIGN_LINE_WIDTH = 12;
        // The first dot centre sits 6 px in from the track's left edge and the last 6 px in from
        // the right edge. Example: a 750 px track with five labels gives a step of 184.5, putting
        // the centres at left + 6, 190.5, 375, 559.5 and 744.
        float step = (float) (mTrackRect.width() - TRACK_ALIGN_LINE_WIDTH) / (dotTexts.length - 1);
        int y = mTrackRect.top + (mTrackRect.height() - 22) / 2;
        int DOT_ALIGN_LINE_WIDTH = 6;
        // Both lists are rebuilt together, so each label index matches a dot index.
        dotPoints.clear();
        textPoints.clear();
        for (int i = 0; i < dotTexts.length; i++) {
            PointF pointF = new PointF();
            pointF.y = y;
            // Stores the dot's left edge, half a dot width before its centre; the text point keeps
            // the centre because text is drawn centre-aligned.
            pointF.x = mTrackRect.left + DOT_ALIGN_LINE_WIDTH + i * step - mSeekBarDot.getWidth() * 0.5f;
            dotPoints.add(pointF);

            PointF textPoint = new PointF(mTrackRect.left + DOT_ALIGN_LINE_WIDTH + i * step, mHeight - baseline);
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
        // Draw order sets the layering: background, track, dots, the thumb over them, then the
        // labels.
        mBgPainter.draw(canvas, mBgRect);
        mTrackPainter.draw(canvas, mTrackRect);

        for (PointF f : dotPoints) {
            canvas.drawBitmap(mSeekBarDot, f.x, f.y, mPaint);
        }

        canvas.drawBitmap(mSeekBarThumb, mThumbPoint.x + offsetX, mThumbPoint.y, mPaint);

        if (dotTexts != null) {
            for (int i = 0; i < dotTexts.length; i++) {
                String text = dotTexts[i];
                // textPoints holds one point per label, because layoutDot fills it from this same
                // array.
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
                // The clamp keeps the thumb centre between the two ends of the track.
                if (offsetX > mTrackRect.width()) {
                    offsetX = mTrackRect.width();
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
                // Thumb centre in view coordinates, compared against dot centres.
                float targetX = mThumbPoint.x + offsetX + mSeekBarThumb.getWidth() * 0.5f;
                // Starting at the track width lets any dot on the track win, and the strict
                // comparison keeps the lower index on a tie. Example: with dot centres at 100 and
                // 300 and the thumb centre released at 180, the distances are 80 and 120, so index
                // 0 is chosen.
                float minDistance = mTrackRect.width();
                mProgress = 0;
                for (int i = 0; i < dotPoints.size(); i++) {
                    PointF dot = dotPoints.get(i);
                    float distance = Math.abs(dot.x + mSeekBarDot.getWidth() * 0.5f - targetX);
                    if (distance < minDistance) {
                        mProgress = i;
                        minDistance = distance;
                    }
                }

                PointF pointF = dotPoints.get(mProgress);
                // Uses the same formula as setProgress, so the thumb ends centred on the chosen
                // dot.
                float targetOffsetX = pointF.x + mSeekBarDot.getWidth() * 0.5f - mTrackRect.left;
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
                        // The listener hears the index only once the snap animation has ended.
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
