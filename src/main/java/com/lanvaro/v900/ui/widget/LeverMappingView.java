/*
 * Draws a lever picture on a rounded background with nine key badges for slot codes 25 to 33
 * placed around it. A short tap on a badge is reported to a listener. onSizeChanged places the
 * lever and computes each badge's position. onDraw looks up each slot in the keymap, falling back
 * to the slot code itself, and draws an icon or text label for the mapped key. A badge is
 * highlighted from the press array when one is set, otherwise from selectedCode. The owner
 * supplies the keymap, press array and mode, and must call invalidate itself after changing the
 * presses.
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

public class LeverMappingView extends View {
    private static final int MIN_DISTANCE_MOVE = 4;

    /**
     * Selects the label set through ProtocolTools, and for modes 3 to 6 also the face-button icons
     * in getFuncIcon.
     */
    private int mode = 2;
    private Bitmap imgLever;
    private RectF rect;
    private RectF rectTouch;
    private RectF rectLever;
    private Bitmap bgNormal;
    private Bitmap bgSelected;
    private Bitmap imgSwitch;
    private Bitmap imgBrake;
    /**
     * Maps each slot code to the top-left corner of its badge. SparseArray iterates in ascending
     * key order, which is the order badges are drawn and hit-tested.
     */
    private SparseArray<PointF> coords;
    private float radius;
    private float phyTextSize;
    private Paint paint;
    private OnMappingSelectedListener listener;
    /**
     * setKeymap replaces this with the caller's array itself, so later changes to the caller's
     * array are visible on the next draw.
     */
    private SparseIntArray mappings;
    /**
     * -1 means no slot is selected.
     */
    private int selectedCode = -1;
    /**
     * Stays null until setPresses is called; while it is null, highlighting comes from
     * selectedCode.
     */
    private SparseBooleanArray presses;

    private Bitmap imgPsCross;
    private Bitmap imgPsCircle;
    private Bitmap imgPsSquare;
    private Bitmap imgPsTriangle;

    public LeverMappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeverMappingView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        coords = new SparseArray<>();
        mappings = new SparseIntArray();
        radius = ScreenUtil.getDpValue(context, 10f);
        phyTextSize = ScreenUtil.getSpValue(context, 9f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        imgLever = BitmapFactory.decodeResource(getResources(), R.drawable.pic_lever_v2);
        imgSwitch = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lever_switch);
        imgBrake = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lever_brake);
        bgNormal = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mapping_normal);
        bgSelected = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mapping_selected);

        imgPsCross = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_cross);
        imgPsCircle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_circle);
        imgPsSquare = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_square);
        imgPsTriangle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_triangle);
        rect = new RectF();
        // Sized to the lever bitmap; its position is set in onSizeChanged.
        rectLever = new RectF(0, 0, imgLever.getWidth(), imgLever.getHeight());
        // A single hit box the size of a badge, moved onto each badge in turn during tap
        // detection.
        rectTouch = new RectF(0, 0, bgSelected.getWidth(), bgSelected.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width comes from the parent. The height places the lever 97.33dp from the top and
        // leaves 28dp below it.
        int height = (int) (imgLever.getHeight() + ScreenUtil.getDpValue(getContext(), 125.33f));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        // Centres the lever horizontally, 97.33dp below the top edge.
        rectLever.offsetTo((rect.width() - imgLever.getWidth()) * 0.5f, ScreenUtil.getDpValue(getContext(), 97.33f));

        // Slots 26 and 25 sit above the lever, 21dp over its top edge, mirrored 83dp in from its
        // left and right edges.
        coords.put(26, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 83f), rectLever.top - ScreenUtil.getDpValue(getContext(), 21f) - bgNormal.getHeight()));
        coords.put(25, new PointF(rectLever.right - ScreenUtil.getDpValue(getContext(), 83f) - bgNormal.getWidth(), rectLever.top - ScreenUtil.getDpValue(getContext(), 21f) - bgNormal.getHeight()));

        // Slots 27, 29 and 31 form a row 16dp inside the top of the lever. Slots 28, 30, 32 and 33
        // form a row 16dp inside the bottom, with a fourth column at 255dp.
        coords.put(27, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 38.33f), rectLever.top + ScreenUtil.getDpValue(getContext(), 16f)));
        coords.put(29, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 110.67f), rectLever.top + ScreenUtil.getDpValue(getContext(), 16f)));
        coords.put(31, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 182.33f), rectLever.top + ScreenUtil.getDpValue(getContext(), 16f)));
        coords.put(28, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 38.33f), rectLever.bottom - ScreenUtil.getDpValue(getContext(), 16f) - bgNormal.getHeight()));
        coords.put(30, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 110.67f), rectLever.bottom - ScreenUtil.getDpValue(getContext(), 16f) - bgNormal.getHeight()));

        coords.put(32, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 182.33f), rectLever.bottom - ScreenUtil.getDpValue(getContext(), 16f) - bgNormal.getHeight()));
        coords.put(33, new PointF(rectLever.left + ScreenUtil.getDpValue(getContext(), 255f), rectLever.bottom - ScreenUtil.getDpValue(getContext(), 16f) - bgNormal.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#d8e0f9"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawBitmap(imgLever, rectLever.left, rectLever.top, paint);

        Bitmap bg;
        PointF coord;
        int key;
        int code;
        boolean selected;
        String text;
        Paint.FontMetrics fm;
        float baseline;
        for (int i = 0; i < coords.size(); i++) {
            key = coords.keyAt(i);
            // A slot with no keymap entry shows its own code.
            code = mappings.get(key, key);
            coord = coords.valueAt(i);
            selected = false;
            if (selectedCode == key) {
                selected = true;
            }
            // When a press array is set, its result replaces the selectedCode check completely, so
            // a selected slot that is not pressed is drawn as normal.
            if (null != presses) {
                selected = presses.get(key);
            }
            bg = selected ? bgSelected : bgNormal;
            //背景
            canvas.drawBitmap(bg, coord.x, coord.y, paint);

            Bitmap icon = null;
            // Slots 26 and 25 also get a picture placed one badge height plus 5.33dp above the top
            // of the badge.
            if (key == 26) {
                icon = imgSwitch;
            }
            if (key == 25) {
                icon = imgBrake;
            }
            if (null != icon) {
                canvas.drawBitmap(icon, coord.x + (bgNormal.getWidth() - icon.getWidth()) * 0.5f, coord.y - bgNormal.getHeight() - ScreenUtil.getDpValue(getContext(), 5.33f), paint);
            }

            //按键值
            if (ProtocolTools.isIconButton(code, mode)) {
                Bitmap funcIcon = getFuncIcon(code);
                if (null != funcIcon) {
                    canvas.drawBitmap(funcIcon, coord.x + (bgNormal.getWidth() - funcIcon.getWidth()) * 0.5f, coord.y + (bgNormal.getHeight() - funcIcon.getHeight()) * 0.5f, paint);
                }
            } else {
                text = ProtocolTools.getKeyText(code, mode);
                paint.setTextSize(phyTextSize);
                paint.setColor(selected ? Color.WHITE : Color.parseColor("#272c3f"));
                fm = paint.getFontMetrics();
                // Shifts the text so it is vertically centred on the badge's middle.
                baseline = (fm.bottom - fm.top) / 2 - fm.bottom;
                canvas.drawText(text, coord.x + bgNormal.getWidth() * 0.5f, coord.y + bgNormal.getHeight() * 0.5f + baseline, paint);
            }
        }
    }

    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();
    private boolean moved = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Movement threshold of 4dp, converted to pixels.
        float minDistance = ScreenUtil.getDpValue(getContext(), 1) * MIN_DISTANCE_MOVE;
        float downX;
        float downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mStartPoint.set(downX, downY);
                mLastPoint.set(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                downX = event.getX();
                downY = event.getY();
                // Once the threshold is crossed, moved stays true until the finger lifts.
                if (Math.abs(downX - mStartPoint.x) >= minDistance || Math.abs(downY - mStartPoint.y) >= minDistance || moved) {
                    moved = true;
                    mLastPoint.set(downX, downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                downX = event.getX();
                downY = event.getY();
                long downDuration = event.getEventTime() - event.getDownTime();
                // Only a press shorter than the system long-press timeout counts as a tap. The
                // first badge containing the lift point, in ascending slot order, wins, and the
                // listener receives the slot code rather than the mapped key.
                if (downDuration < ViewConfiguration.getLongPressTimeout()) {
                    PointF coord;
                    for (int i = 0; i < coords.size(); i++) {
                        coord = coords.valueAt(i);
                        rectTouch.offsetTo(coord.x, coord.y);
                        if (rectTouch.contains(downX, downY)) {
                            if (null != listener) {
                                listener.onSelected(coords.keyAt(i));
                            }
                            break;
                        }
                    }
                }
                moved = false;
                break;
            default:
                break;
        }
        // Claims every event, so this view keeps receiving the move and up events that follow a
        // down.
        return true;
    }

    /**
     * Only modes 3 to 6 have icons: codes 8, 9, 10 and 11 give triangle, circle, cross and square.
     * Every other combination returns null.
     */
    private Bitmap getFuncIcon(int code) {
        switch (mode) {
            case 3:
            case 4:
            case 5:
            case 6:
                switch (code) {
                    case 8:
                        return imgPsTriangle;
                    case 9:
                        return imgPsCircle;
                    case 10:
                        return imgPsCross;
                    case 11:
                        return imgPsSquare;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setKeymap(SparseIntArray keymap) {
        this.mappings = keymap;
    }

    public void setOnMappingSelectedListener(OnMappingSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The only setter that redraws; setMode, setKeymap and setPresses take effect on the next
     * invalidate.
     */
    public void setSelectedCode(int keyCode) {
        selectedCode = keyCode;
        invalidate();
    }

    public void setPresses(SparseBooleanArray presses) {
        this.presses = presses;
    }
}
