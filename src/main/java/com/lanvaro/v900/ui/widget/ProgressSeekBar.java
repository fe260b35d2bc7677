/*
 * Draws a horizontal slider from three bitmaps, a nine-patch background, a nine-patch track and a
 * thumb, with the current value printed below. All geometry is fixed in the constructor from the
 * screen width and bitmap sizes, and the view always measures to that size. The value exists in
 * two linked forms: progress, stored relative to min, and offsetX, the thumb's pixel distance
 * along the track; setProgress derives the offset from the value, while dragging derives the value
 * from the offset. setMin and setMax have to come before setProgress, and the listener hears only
 * about values set by dragging.
 */
package com.lanvaro.v900.ui.widget;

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

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

public class ProgressSeekBar extends View {

    /**
     * Drag threshold in dp, converted once to pixels as minMove.
     */
    private static final int MIN_DISTANCE_MOVE = 4;

    private int mWidth;
    private int mHeight;
    private Rect mBgRect;       // 背景区域范围
    private Rect mTrackRect;    // 轨道区域范围
    private PointF mThumbPoint; // 拖动按钮的绘制点
    private NinePatch mBgPainter;    // 背景
    private NinePatch mTrackPainter;    // 滑动轨道
    private Bitmap mSeekBarThumb;    // 可拖动的按钮
    private Paint mPaint;

    private float minMove;  // 有效移动的最小移动距离
    /**
     * Stored as a distance from min, so 0 means the minimum; getProgress adds min back.
     */
    private int progress;
    private int min, max;
    private float textY, mTextMarginTop, baseline;
    /**
     * Thumb distance in pixels from the track's left end, clamped between 0 and the track width
     * while dragging.
     */
    private float offsetX;
    /**
     * When false, onTouchEvent returns false, so the view gets no further events of a gesture
     * after its ACTION_DOWN.
     */
    private boolean draggable = true;

    private PointF startPoint = new PointF();
    private PointF lastPoint = new PointF();
    private boolean moved = false;

    private OnSeekBarChangeListener listener;

    public ProgressSeekBar(Context context) {
        this(context, null);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_seekbar);
        Bitmap trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_seekbar_track);
        mSeekBarThumb = BitmapFactory.decodeResource(getResources(), R.drawable.bg_seekbar_thumb);

        mBgPainter = new NinePatch(bitmap, bitmap.getNinePatchChunk());
        mTrackPainter = new NinePatch(trackBitmap, trackBitmap.getNinePatchChunk());

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ScreenUtil.getSpValue(context, 13));
        mPaint.setColor(Color.parseColor("#b2b2b2"));
        mTextMarginTop = ScreenUtil.getDpValue(context, 4);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        baseline = (fontHeight / 2) - fm.bottom;

        // Width is fixed at 80% of the screen width whatever the parent allows; height is the
        // background bitmap plus a 4dp gap plus one line of text.
        mWidth = (int) (ScreenUtil.getScreenSize(context).x * 0.8d);
        mHeight = (int) (bitmap.getHeight() + mTextMarginTop + fontHeight);

        // 背景区域范围
        int bgOffsetX = (int) ScreenUtil.getDpValue(context, 8);
        // The background is inset 8dp on both sides of the view.
        mBgRect = new Rect(bgOffsetX, 0, mWidth - bgOffsetX, bitmap.getHeight());
        // 轨道区域范围
        float offsetX = (float) (mBgRect.width() * 0.92d);
        // The track is 92% of the background width and centred inside it both ways; a 500px
        // background starting at x = 16 gives a 460px track starting at 20 + 16 = 36.
        mTrackRect = new Rect();
        mTrackRect.left = (int) ((mBgRect.width() - offsetX) / 2) + mBgRect.left;
        mTrackRect.top = (mBgRect.height() - trackBitmap.getHeight()) / 2;
        mTrackRect.right = (int) (mTrackRect.left + offsetX);
        mTrackRect.bottom = mTrackRect.top + trackBitmap.getHeight();
        // 拖动按钮绘制点
        mThumbPoint = new PointF();
        // The thumb is centred vertically on the track.
        mThumbPoint.y = mTrackRect.top + (mTrackRect.height() - mSeekBarThumb.getHeight()) * 0.5f;
        // Starting half a thumb width left of the track puts the thumb's centre on the track's
        // left end at offset 0 and on its right end when the offset equals the track width.
        mThumbPoint.x = mTrackRect.left - mSeekBarThumb.getWidth() * 0.5f;

        minMove = MIN_DISTANCE_MOVE * ScreenUtil.getDpValue(context, 1);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setDraggable(boolean enabled) {
        this.draggable = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reports the fixed size from the constructor, whatever the specs ask for.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // Custom painting follows super.draw, so it lands on top of whatever the base View draws.
        super.draw(canvas);

        mBgPainter.draw(canvas, mBgRect);
        mTrackPainter.draw(canvas, mTrackRect);
        // The thumb is shifted right from its rest point by offsetX; the value is then drawn
        // centred across the full view width in the band below the background.
        canvas.drawBitmap(mSeekBarThumb, mThumbPoint.x + offsetX, mThumbPoint.y, mPaint);
        // 绘制进度
        canvas.drawText(String.valueOf(getProgress()), mWidth * 0.5f, mHeight - baseline, mPaint);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setProgress(int progress) {
        // Converts to the stored relative form and moves the thumb to match: with min 0, max 100
        // and a 400px track, setProgress(25) gives offsetX = 25 / 100 × 400 = 100. No listener is
        // told.
        this.progress = progress - min;
        offsetX = (float) (this.progress) / (max - min) * mTrackRect.width();
        invalidate();
    }

    public int getProgress() {
        return progress + min;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 请求父布局不拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);

                // Keeps the press point for the threshold test and the point each drag step is
                // measured from.
                startPoint.set(x, y);
                lastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts toward the threshold; once it is passed, moved
                // lets every later move through.
                if (Math.abs(x - startPoint.x) >= minMove || moved) {
                    moved = true;
                    // Adds the change since the previous event, so the thumb moves with the finger
                    // from where it already was instead of jumping to the touch point.
                    float offset = x - lastPoint.x;
                    // 判断移动位置
                    offsetX = offsetX + offset;
                    if (offsetX < 0) {
                        offsetX = 0;
                    }
                    if (offsetX > mTrackRect.width()) {
                        offsetX = mTrackRect.width();
                    }
                    // Turns the clamped offset back into a relative value, truncating: an offset
                    // of 150 on a 400px track with range 100 gives 37.5, stored as 37.
                    progress = (int) (offsetX / mTrackRect.width() * (max - min));
                    invalidate();
                    lastPoint.set(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 请求父布局正常处理
                getParent().requestDisallowInterceptTouchEvent(false);

                // Only a drag that passed the threshold is reported, so a plain tap reports
                // nothing; clearing moved here makes the next gesture start below the threshold
                // again.
                if (moved) {
                    moved = false;
                    if (listener != null) {
                        listener.onProgressChanged(getProgress());
                    }
                }
                break;
        }

        return draggable;
    }

    /**
     * Called with the full value, min included, once per finished drag.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);
    }
}
