/*
 * Draws a fixed-size horizontal bar from two bitmaps with a degree label underneath. The track
 * stays still, and the thumb starts at the centre and moves by a signed offset. setProgress turns
 * a raw value centred at 0x80 into that offset and into the degrees shown. The degrees are scaled
 * by maxValue, so setMaxValue must be called before setProgress or the label stays at 0°.
 */
package com.lanvaro.v900.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ScreenUtil;

import java.math.BigDecimal;

public class AngleSeekBar extends View {

    private static final int MIN_DISTANCE_MOVE = 4;

    private Bitmap mSeekBarTrack;
    private PointF mTrackPoint;

    private Bitmap mSeekBarThumb;

    private Paint mPaint;
    private int mWidth;
    private int mHeight;

    private int progress;
    private float offsetX;
    private float baseline;
    private int trackWidth;
    private String suffix;

    private int maxValue;
    private int value;

    public AngleSeekBar(Context context) {
        this(context, null);
    }

    public AngleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBarTrack = BitmapFactory.decodeResource(getResources(), R.drawable.bg_seekbar_track_v2);
        mSeekBarThumb = BitmapFactory.decodeResource(getResources(), R.drawable.bg_seekbar_thumb_v2);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ScreenUtil.getSpValue(context, 10));
        mPaint.setColor(Color.parseColor("#6d7ea7"));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        // Offset from the text's vertical centre to its baseline, used to place the label at the
        // bottom of the view.
        baseline = (fm.bottom - fm.top) / 2 - fm.bottom;

        // Adds 8 px of padding on each side of the track, matching the track's x position of 8.
        mWidth = mSeekBarTrack.getWidth() + 16;
        mHeight = (int) (mSeekBarThumb.getHeight() + textHeight);

        mTrackPoint = new PointF();
        mTrackPoint.x = 8;
        // Centres the track vertically within the thumb's height.
        mTrackPoint.y = (mSeekBarThumb.getHeight() - mSeekBarTrack.getHeight()) * 0.5f;
        // The distance the thumb can travel; offsetX reaches half of this in either direction.
        trackWidth = mWidth - mSeekBarThumb.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes only from the bitmaps and text, whatever the parent's measure specs are.
        setMeasuredDimension(mWidth, mHeight);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(mSeekBarTrack, mTrackPoint.x, mTrackPoint.y, mPaint);
        // The thumb is first centred in the view and then shifted by offsetX, which may be
        // negative.
        canvas.drawBitmap(mSeekBarThumb, offsetX + (mWidth - mSeekBarThumb.getWidth()) * 0.5f, 0, mPaint);
        canvas.drawText(value + "°", mWidth * 0.5f, mHeight - baseline, mPaint);
    }

    /**
     * The raw value is centred at 0x80: values below it move the thumb left,
     * values above it move the thumb right.
     *
     * @param progress raw angle value
     */
    public void setProgress(int progress) {
        // The value is divided to two decimals, rounding away from zero. For example, 0xC0 (192)
        // gives 64/128 = 0.5. With maxValue 900, the label shows 900 × 0.5 × 0.5 = 225° and the
        // thumb moves a quarter of trackWidth to the right. A value of 0 gives -1, which means
        // half of maxValue and a full half-track to the left.
        float scale = new BigDecimal(progress - 0x80).divide(new BigDecimal(0x80), 2, BigDecimal.ROUND_UP).floatValue();
        value = (int) Math.abs(maxValue * scale * 0.5f);
        offsetX = (trackWidth * scale * 0.5f);
        invalidate();
    }

    /**
     * Does not redraw; the new range is used on the next setProgress.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
