/*
 * Draws a wheel image with labeled slots placed around it, and turns taps on those slots into
 * selection callbacks. init loads every bitmap and sizes the wheel and hit rectangles, and
 * onMeasure picks a height from the mode. onSizeChanged then computes each slot's top-left corner
 * into coords, keyed by physical code. onDraw walks coords, shows each slot's mapped value from
 * mappings as an icon or as text, and highlights it from presses or selectedCode. onTouchEvent
 * hit-tests the same coords on finger-up and reports the key to the listener.
 */
package com.lanvaro.v900.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ProtocolTools;
import com.lanvaro.v900.utils.ScreenUtil;

/**
 * @Desc: 转盘映射封装View
 */

public class WheelMappingView extends View {

    /**
     * Layout selector: 1 builds the large layout, and any other value builds the four-slot one;
     * getKeyString and getFuncIcon also branch on specific values (3 to 9, 11). Starts at 2, so
     * the compact layout is used until setMode is called.
     */
    private int mode = 2;
    private Paint paint;
    /**
     * Corner radius of the background rounded rectangle, 10dp converted to pixels in init.
     */
    private float radius;
    /**
     * Text size, 9sp in pixels, shared by the label under each slot and the mapping text inside
     * it.
     */
    private float phyTextSize;
    /**
     * Whole view bounds, reset in onSizeChanged and filled as the rounded background.
     */
    private RectF rect;
    /**
     * Wheel bitmap bounds; its size comes from imgWheel in init, and only its position is moved in
     * onSizeChanged, so every slot coordinate is derived from its edges.
     */
    private RectF rectWheel;
    /**
     * Reusable hit box the size of bgSelected, moved onto each slot during hit testing instead of
     * allocating a rectangle per slot.
     */
    private RectF rectTouch;
    private Bitmap imgWheel;
    private Bitmap bgNormal;
    private Bitmap bgSelected;
    private Bitmap imgPsCross;
    private Bitmap imgPsCircle;
    private Bitmap imgPsSquare;
    private Bitmap imgPsTriangle;
    private Bitmap imgUp;
    private Bitmap imgDown;
    private Bitmap imgLeft;
    private Bitmap imgRight;
    private Bitmap imgCross;
    private Bitmap imgCircle;
    private Bitmap imgSquare;
    private Bitmap imgTriangle;
    private Bitmap imgXboxSelect;
    private Bitmap imgXboxStart;
    private Bitmap imgXboxHome;
    private Bitmap imgSwitchSelect;
    private Bitmap imgSwitchStart;
    private Bitmap imgSwitchHome;

    /**
     * Slot top-left corners keyed by physical code; its key set decides which slots are drawn and
     * which are tappable.
     */
    private SparseArray<PointF> coords;
    /**
     * Physical code to mapped value; a code with no entry is shown as mapped to itself.
     */
    private SparseIntArray mappings;
    private OnMappingSelectedListener listener;
    /**
     * Highlighted code; -1 matches no key placed in coords, so nothing is highlighted by default.
     */
    private int selectedCode = -1;
    /**
     * When non-null, replaces selectedCode as the highlight source for every slot.
     */
    private SparseBooleanArray presses;

    /**
     * 触发滑动的最小距离
     */
    private final static int MIN_DISTANCE_MOVE = 4;
    /**
     * Where the current gesture went down; the move threshold is measured from here, not from the
     * last point.
     */
    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();
    /**
     * Set once a drag passes the threshold and kept until ACTION_UP clears it.
     */
    private boolean moved = false;

    public WheelMappingView(Context context) {
        this(context, null);
    }

    public WheelMappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        coords = new SparseArray<>();
        mappings = new SparseIntArray();
        radius = ScreenUtil.getDpValue(context, 10f);
        phyTextSize = ScreenUtil.getSpValue(context, 9f);
        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        // 初始化BitMap
        initBitmap();
        rect = new RectF();
        // Runs after initBitmap because both rectangles take their sizes from the decoded bitmaps;
        // only their offsets change later.
        rectWheel = new RectF(0, 0, imgWheel.getWidth(), imgWheel.getHeight());
        rectTouch = new RectF(0, 0, bgSelected.getWidth(), bgSelected.getHeight());
    }

    private void initBitmap() {
        imgWheel = BitmapFactory.decodeResource(getResources(), R.drawable.pic_wheel_v2);

        bgNormal = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mapping_normal);
        bgSelected = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mapping_selected);

        imgPsCross = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_cross);
        imgPsCircle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_circle);
        imgPsSquare = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_square);
        imgPsTriangle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_triangle);
        imgXboxSelect = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_xone_select);
        imgXboxStart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_xone_start);
        imgXboxHome = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_xone_home);
        imgSwitchSelect = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_switch_select);
        imgSwitchStart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_switch_start);
        imgSwitchHome = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_switch_home);

        imgUp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_up_v2);
        imgDown = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_down_v2);
        imgLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_left_v2);
        imgRight = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_right_v2);
        imgCross = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_cross_v2);
        imgCircle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_circle_v2);
        imgSquare = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_square_v2);
        imgTriangle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wheel_triangle_v2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size whatever the spec mode, while the height ignores the spec
        // entirely: wheel height plus 266.66dp of room for slot rows in mode 1, or plus 58.33dp
        // otherwise.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        if (mode == 1) {
            height = (int) (imgWheel.getHeight() + ScreenUtil.getDpValue(getContext(), 266.66f));
        } else {
            height = (int) (imgWheel.getHeight() + ScreenUtil.getDpValue(getContext(), 58.33f));
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        // Slots are rebuilt from scratch, so codes left over from the other layout do not survive
        // a mode change; the two branches measure different heights, so switching between them
        // normally triggers this method again.
        coords.clear();
        if (mode == 1) {
            // Centered horizontally, with its top 84.33dp down to leave room for the two slots
            // placed 56dp above the wheel.
            rectWheel.offsetTo(
                    (rect.width() - imgWheel.getWidth()) * 0.5f,
                    ScreenUtil.getDpValue(getContext(), 84.33f));
            // Codes 17 and 18 sit above the wheel, 26dp in from its left and right edges; 18
            // subtracts the slot width so its right edge lands 26dp inside.
            coords.put(17,
                    new PointF(
                            rectWheel.left + ScreenUtil.getDpValue(getContext(), 26),
                            rectWheel.top - ScreenUtil.getDpValue(getContext(), 56))
            );
            coords.put(18,
                    new PointF(
                            rectWheel.right - ScreenUtil.getDpValue(getContext(), 26) - bgNormal.getWidth(),
                            rectWheel.top - ScreenUtil.getDpValue(getContext(), 56))
            );
            // 左上角
            coords.put(4,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 3))
            );
            coords.put(6,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 54))
            );
            coords.put(7,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 104.67f))
            );
            coords.put(5,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 155.67f))
            );
            // 左下角
            coords.put(12,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 24.67f))
            );
            coords.put(14,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 74.67f))
            );
            coords.put(1,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 124))
            );
            // 右上角
            coords.put(10,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 3))
            );
            coords.put(9,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 54))
            );
            coords.put(11,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 104.67f))
            );
            coords.put(8,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 155))
            );
            // 右下角
            coords.put(13,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 24.67f))
            );
            coords.put(15,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 74.67f))
            );
            coords.put(2,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 124))
            );
            // 下
            coords.put(0,
                    new PointF(
                            rectWheel.left + (rectWheel.width() - bgNormal.getWidth()) * 0.5f,
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 74.67f))
            );
            coords.put(3,
                    new PointF(
                            rectWheel.left + (rectWheel.width() - bgNormal.getWidth()) * 0.5f,
                            rectWheel.bottom + ScreenUtil.getDpValue(getContext(), 124))
            );
        } else {
            // Compact layout places only four slots (17 and 1 on the left, 18 and 2 on the right),
            // using the same 8dp gap as the large layout.
            rectWheel.offsetTo(
                    (rect.width() - imgWheel.getWidth()) * 0.5f,
                    ScreenUtil.getDpValue(getContext(), 30.33f));
            coords.put(17,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 54.33f))
            );
            coords.put(18,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 54.33f))
            );
            coords.put(1,
                    new PointF(
                            rectWheel.left - ScreenUtil.getDpValue(getContext(), 8) - bgNormal.getWidth(),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 112.67f))
            );
            coords.put(2,
                    new PointF(
                            rectWheel.right + ScreenUtil.getDpValue(getContext(), 8),
                            rectWheel.top + ScreenUtil.getDpValue(getContext(), 112.67f))
            );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景区域
        paint.setColor(Color.parseColor("#d8e0f9"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 绘制手柄
        canvas.drawBitmap(imgWheel, rectWheel.left, rectWheel.top, paint);
        // 绘制映射位
        for (int i = 0; i < coords.size(); i++) {
            int key = coords.keyAt(i);
            // The default argument makes an unmapped code display itself; mappings must be
            // non-null here.
            int value = mappings.get(key, key);
            PointF pointF = coords.valueAt(i);
            // With presses set, its entry alone decides the highlight: a code missing from presses
            // is drawn unselected even if it equals selectedCode.
            boolean selected = selectedCode == key;
            if (presses != null) {
                selected = presses.get(key);
            }
            canvas.drawBitmap(
                    selected ? bgSelected : bgNormal,
                    pointF.x,
                    pointF.y,
                    paint);
            // Codes 4 to 11 get an icon drawn under the slot; every other code gets a text label
            // there instead.
            switch (key) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    // 绘制按键图标
                    Bitmap bitmap = getWheelIcon(key);
                    // Skips the rest of this slot, including its mapping, if no icon exists;
                    // getWheelIcon covers every code from 4 to 11, so this does not trigger for
                    // these cases.
                    if (bitmap == null) continue;
                    canvas.drawBitmap(
                            bitmap,
                            pointF.x + (bgNormal.getWidth() - bitmap.getWidth()) * 0.5f,
                            pointF.y + bgNormal.getHeight() + ScreenUtil.getDpValue(getContext(), 1.67f),
                            paint);
                    break;
                default:
                    // 绘制底部按键名称
                    String keyStr = getKeyString(key);
                    paint.setTextSize(phyTextSize);
                    paint.setColor(Color.parseColor("#777d91"));
                    // Baseline sits one line height (descent minus the negative ascent) below the
                    // slot's bottom, so the label's tops start just under the slot.
                    canvas.drawText(keyStr,
                            pointF.x + bgNormal.getWidth() * 0.5f,
                            pointF.y + bgNormal.getHeight() + paint.descent() - paint.ascent(), paint);
                    break;
            }
            // 绘制映射
            if (ProtocolTools.isIconButton(value, mode)) {
                Bitmap bitmap = getFuncIcon(value);
                if (bitmap != null) {
                    canvas.drawBitmap(
                            bitmap,
                            pointF.x + (bgNormal.getWidth() - bitmap.getWidth()) * 0.5f,
                            pointF.y + (bgNormal.getHeight() - bitmap.getHeight()) * 0.5f,
                            paint);
                }
            } else {
                // 绘制按键映射文字
                String text = ProtocolTools.getKeyText(value, mode);
                paint.setTextSize(phyTextSize);
                paint.setColor(selected ? Color.WHITE : Color.parseColor("#272c3f"));
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Moves the baseline so the glyph box is centered: with top -10 and bottom 3, the
                // offset is 6.5 - 3 = 3.5, and the box spans center-6.5 to center+6.5.
                float roundOffY = (fm.bottom - fm.top) / 2 - fm.bottom;
                canvas.drawText(
                        text,
                        pointF.x + bgNormal.getWidth() * 0.5f,
                        pointF.y + bgNormal.getHeight() * 0.5f + roundOffY,
                        paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag threshold of 4dp in pixels, recomputed on every event.
        float minMove = ScreenUtil.getDpValue(getContext(), 1f) * MIN_DISTANCE_MOVE;
        float curX = event.getX();
        float curY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:             // 触摸屏幕时刻
                mStartPoint.set(curX, curY);
                mLastPoint.set(curX, curY);
                break;
            case MotionEvent.ACTION_MOVE:             // 触摸并移动时刻
                // Once moved is true, every later move updates mLastPoint, even if the finger
                // returns within the threshold.
                if (Math.abs(curX - mStartPoint.x) >= minMove || Math.abs(curY - mStartPoint.y) >= minMove
                        || moved) {
                    moved = true;
                    mLastPoint.set(curX, curY);
                }
                break;
            case MotionEvent.ACTION_UP:               // 终止触摸时刻
                // A release counts as a tap only if the press lasted less than the system
                // long-press timeout; the moved flag plays no part in this test.
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    // Slots are tested in ascending code order and the first hit wins; the
                    // listener gets the physical code, not its mapped value.
                    for (int i = 0; i < coords.size(); i++) {
                        PointF pointF = coords.valueAt(i);
                        rectTouch.offsetTo(pointF.x, pointF.y);
                        if (rectTouch.contains(curX, curY)) {
                            if (listener != null) {
                                listener.onSelected(coords.keyAt(i));
                            }
                            break;
                        }
                    }
                }
                // Reset here so the next gesture starts without the drag state of this one.
                moved = false;
                break;
        }
        // Returning true for every action keeps the whole gesture, including the up event the hit
        // test needs, coming to this view.
        return true;
    }

    /**
     * 获取转轮按键图标
     */
    private Bitmap getWheelIcon(int key) {
        // Only called by onDraw for codes 4 to 11, so the null return is not reached there.
        switch (key) {
            case 4:
                return imgUp;
            case 5:
                return imgRight;
            case 6:
                return imgDown;
            case 7:
                return imgLeft;
            case 8:
                return imgTriangle;
            case 9:
                return imgCircle;
            case 10:
                return imgCross;
            case 11:
                return imgSquare;
        }
        return null;
    }

    /**
     * 获取按键名称
     */
    private String getKeyString(int key) {
        // Labels shared by all modes come first; codes 12 to 15 are then named by mode, and
        // anything else gets an empty string.
        switch (key) {
            case 0:
                return "SHARE";
            case 1:
                return "L3";
            case 2:
                return "R3";
            case 3:
                return "OPTIONS";
            case 16:
                return "MODE";
            case 17:
                return "\u5de6\u62e8\u7247";
            case 18:
                return "\u53f3\u62e8\u7247";
        }
        // For example, code 14 gives ZL in mode 11, LT in modes 7 to 9, and L2 in every other
        // mode.
        switch (mode) {
            case 11:
                switch (key) {
                    case 14:
                        return "ZL";
                    case 15:
                        return "ZR";
                    case 12:
                        return "L";
                    case 13:
                        return "R";
                }
                break;
            case 7:
            case 8:
            case 9:
                switch (key) {
                    case 14:
                        return "LT";
                    case 15:
                        return "RT";
                    case 12:
                        return "LB";
                    case 13:
                        return "RB";
                }
                break;
            default:
                switch (key) {
                    case 14:
                        return "L2";
                    case 15:
                        return "R2";
                    case 12:
                        return "L1";
                    case 13:
                        return "R1";
                }
                break;
        }
        return "";
    }

    /**
     * 获取功能按键映射的图片
     */
    private Bitmap getFuncIcon(int value) {
        // Returns null when the mode or value has no icon, which onDraw treats as draw nothing
        // inside the slot.
        switch (mode) {
            case 3:
            case 4:
            case 5:
            case 6:
                if (value == 8) {
                    return imgPsTriangle;
                } else if (value == 9) {
                    return imgPsCircle;
                } else if (value == 10) {
                    return imgPsCross;
                } else if (value == 11) {
                    return imgPsSquare;
                }
                // PS modes also use the Xbox function icons
            case 7:
            case 8:
            case 9:
                if (value == 0) {
                    return imgXboxSelect;
                } else if (value == 3) {
                    return imgXboxStart;
                } else if (value == 16) {
                    return imgXboxHome;
                }
                break;
            case 11:
                if (value == 0) {
                    return imgSwitchSelect;
                } else if (value == 3) {
                    return imgSwitchStart;
                } else if (value == 16) {
                    return imgSwitchHome;
                }
                break;
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // requestLayout is needed as well as invalidate because onMeasure's height depends on
        // mode, and the slot positions are rebuilt only once the size changes.
        invalidate();
        requestLayout();
    }

    public int getMode() {
        return mode;
    }

    public void setKeymap(SparseIntArray mappings) {
        // Keeps the caller's array and does not redraw; the caller must invalidate to show new
        // mappings, and the array must not be null when onDraw runs.
        this.mappings = mappings;
    }

    public void setOnMappingSelectedListener(OnMappingSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedCode(int selectedCode) {
        this.selectedCode = selectedCode;
        // Only changes what is drawn while presses is null; otherwise presses decides the
        // highlight.
        invalidate();
    }

    public void setPresses(SparseBooleanArray presses) {
        // Stores the caller's array without redrawing; setting null hands highlighting back to
        // selectedCode.
        this.presses = presses;
    }

}
