/*
 * Draws the three pedal mapping slots (codes 22, 21, 20) as badges above a pedal image and reports
 * which slot the user taps. onSizeChanged stores each slot's top-left corner in coords, derived
 * from where the pedal image sits. onDraw walks coords, looks up each slot's mapped value in
 * mappings (falling back to the slot's own code) and draws a badge, the slot name under it, and
 * either an icon or text for the value, chosen through ProtocolTools and the current mode.
 * onTouchEvent hit-tests the same corners with a badge-sized rectangle and passes the tapped code
 * to the listener, while the highlight comes from presses once set, otherwise from selectedCode.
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
 * 踏板
 */
public class PedalMappingView extends View {

    /**
     * Movement threshold in dp; onTouchEvent multiplies it by the pixel size of one dp, so at
     * density 3 it becomes 12 pixels.
     */
    private static final int MIN_DISTANCE_MOVE = 4;

    /**
     * Protocol mode handed to ProtocolTools and getFuncIcon to decide how each mapped value is
     * shown; setMode changes it without triggering a redraw.
     */
    private int mode = 2;
    private float radius;
    private float phyTextSize;
    private Paint paint;
    private RectF rect;
    /**
     * Hit area sized to the selected badge bitmap; onTouchEvent slides this one rectangle to each
     * slot's corner in turn instead of building a rectangle per slot.
     */
    private RectF rectTouch;
    /**
     * Placement of the pedal image; its size is fixed in init and only its position changes in
     * onSizeChanged.
     */
    private RectF rectPedal;

    // 外圈背景
    private Bitmap bgNormal;
    private Bitmap bgSelected;
    private Bitmap imgPedal;
    // 功能键图标
    private Bitmap imgPsCross;
    private Bitmap imgPsCircle;
    private Bitmap imgPsSquare;
    private Bitmap imgPsTriangle;

    // 记录按键坐标
    private SparseArray<PointF> coords;
    // 保存按键键值
    private SparseIntArray mappings;
    // 保存按键按下状态
    private SparseBooleanArray presses;
    // 当前选中了哪个按键
    private int selectedCode = -1;

    /**
     * Receives the code of a tapped slot; while it is null, taps are ignored.
     */
    private OnMappingSelectedListener listener;

    // 触摸开始位置
    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();
    /**
     * Becomes true once a drag passes the threshold and stays true until the finger lifts; tap
     * detection on ACTION_UP does not consult it.
     */
    private boolean moved = false;

    public PedalMappingView(Context context) {
        this(context, null);
    }

    public PedalMappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Decodes every bitmap up front because onMeasure and onSizeChanged read their sizes, so this
     * has to finish before layout, which both constructors ensure.
     */
    private void init(Context context) {
        coords = new SparseArray<>();
        mappings = new SparseIntArray();

        radius = ScreenUtil.getDpValue(context, 10);
        phyTextSize = ScreenUtil.getSpValue(context, 9);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);

        imgPedal = BitmapFactory.decodeResource(getResources(), R.drawable.pic_pedal_v2);
        bgNormal = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mapping_normal);
        bgSelected = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mapping_selected);
        imgPsCross = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_cross);
        imgPsCircle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_circle);
        imgPsSquare = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_square);
        imgPsTriangle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_triangle);

        rect = new RectF();
        rectPedal = new RectF(0, 0, imgPedal.getWidth(), imgPedal.getHeight());
        rectTouch = new RectF(0, 0, bgSelected.getWidth(), bgSelected.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the pedal image plus 121dp for the badge row and labels above it, while width
        // takes whatever size the parent's spec offers; a 200px image at density 2 gives 200 + 242
        // = 442px.
        int height = (int) (imgPedal.getHeight() + ScreenUtil.getDpValue(getContext(), 104 + 17));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        rect.set(0, 0, w, h);
        // Centres the pedal image horizontally with its top 96dp down, then derives each slot
        // corner from it: every badge's bottom edge sits 39.33dp above the pedal top, the clutch
        // badge starts 54.67dp in from the image's left, the accelerator badge ends 54.67dp in
        // from its right, and the brake badge is centred. Each size change overwrites the three
        // entries.
        rectPedal.offsetTo((rect.width() - imgPedal.getWidth()) * 0.5f, ScreenUtil.getDpValue(getContext(), 96));
        // 离合
        coords.put(22,
                new PointF(rectPedal.left + ScreenUtil.getDpValue(getContext(), 54.67f),
                        rectPedal.top - ScreenUtil.getDpValue(getContext(), 39.33f) - bgNormal.getHeight()));
        // 刹车
        coords.put(21,
                new PointF(rectPedal.left + (rectPedal.width() - bgNormal.getWidth()) * 0.5f,
                        rectPedal.top - ScreenUtil.getDpValue(getContext(), 39.33f) - bgNormal.getHeight()));
        // 油门
        coords.put(20,
                new PointF(rectPedal.right - ScreenUtil.getDpValue(getContext(), 54.67f) - bgNormal.getWidth(),
                        rectPedal.top - ScreenUtil.getDpValue(getContext(), 39.33f) - bgNormal.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the whole view with a rounded panel first so the pedal image and badges are drawn
        // on top of it.
        paint.setColor(Color.parseColor("#d8e0f9"));
        canvas.drawRoundRect(rect, radius, radius, paint);

        canvas.drawBitmap(imgPedal, rectPedal.left, rectPedal.top, paint);

        for (int i = 0; i < coords.size(); i++) {
            int code = coords.keyAt(i);
            // A slot with no mapping shows its own code, since get returns the default when the
            // key is absent.
            int value = mappings.get(code, code);
            PointF pf = coords.valueAt(i);

            boolean selected = selectedCode == code;
            // Once presses is set it decides the highlight alone and selectedCode has no visible
            // effect; a code missing from presses reads as not pressed.
            if (presses != null) {
                selected = presses.get(code);
            }
            canvas.drawBitmap(selected ? bgSelected : bgNormal, pf.x, pf.y, paint);
            // 绘制按键物理名称
            String phyname = getKeyString(code);
            paint.setTextSize(phyTextSize);
            paint.setColor(Color.parseColor("#777d91"));
            // Places the slot name under the badge: ascent is negative, so descent − ascent adds
            // one full line height to the badge's bottom edge, and CENTER alignment centres the
            // text on the badge's middle.
            canvas.drawText(phyname, pf.x + bgNormal.getWidth() * 0.5f, pf.y + bgNormal.getHeight() + paint.descent() - paint.ascent(), paint);

            // Values that ProtocolTools marks as icon buttons get a bitmap centred in the badge;
            // when getFuncIcon has no bitmap for that value and mode, the badge stays empty.
            if (ProtocolTools.isIconButton(value, mode)) {
                Bitmap icon = getFuncIcon(value);
                if (icon != null) {
                    canvas.drawBitmap(icon,
                            pf.x + (bgNormal.getWidth() - icon.getWidth()) * 0.5f,
                            pf.y + (bgNormal.getHeight() - icon.getHeight()) * 0.5f,
                            paint);
                }
            } else {
                String text = ProtocolTools.getKeyText(value, mode);
                paint.setTextSize(phyTextSize);
                paint.setColor(selected ? Color.WHITE : Color.parseColor("#272c3f"));
                Paint.FontMetrics fm = paint.getFontMetrics();
                float fontHeight = fm.bottom - fm.top;
                // Offset that centres the text vertically on the badge middle; top is negative, so
                // with top −20 and bottom 5 the height is 25, the offset is 12.5 − 5 = 7.5, and
                // the glyphs span 12.5 above to 12.5 below the centre.
                float baseline = fontHeight / 2 - fm.bottom;

                canvas.drawText(text, pf.x + bgNormal.getWidth() * 0.5f, pf.y + bgNormal.getHeight() * 0.5f + baseline, paint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recomputed on every event from the current display density.
        float startDistance = MIN_DISTANCE_MOVE * ScreenUtil.getDpValue(getContext(), 1);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartPoint.set(x, y);
                mLastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if the press lasted less than the long-press
                // timeout, however far the finger moved; the first slot whose badge-sized area
                // contains the release point is reported and the loop stops.
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    for (int i = 0; i < coords.size(); i++) {
                        PointF pf = coords.valueAt(i);
                        rectTouch.offsetTo(pf.x, pf.y);
                        if (rectTouch.contains(x, y)) {
                            if (listener != null) {
                                // Reports the slot's physical code (22, 21 or 20), not the value
                                // mapped to it.
                                listener.onSelected(coords.keyAt(i));
                            }
                            break;
                        }
                    }
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // After the first move beyond the threshold on either axis, moved keeps this
                // branch open for the rest of the gesture.
                if (Math.abs(x - mStartPoint.x) >= startDistance
                        || Math.abs(y - mStartPoint.y) >= startDistance
                        || moved) {
                    moved = true;
                    mLastPoint.set(x, y);
                }
                break;
        }

        // Consuming every event keeps the remaining MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * 获取功能键图标
     */
    private Bitmap getFuncIcon(int value) {
        // Only modes 3 to 6 have icons, and only for values 8 to 11; any other mode or value
        // yields null.
        switch (mode) {
            case 3:
            case 4:
            case 5:
            case 6:
                switch (value) {
                    case 8:
                        return imgPsTriangle;
                    case 9:
                        return imgPsCircle;
                    case 10:
                        return imgPsCross;
                    case 11:
                        return imgPsSquare;
                }
                break;
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Holds the caller's array itself, so later edits to it appear on the next draw; this setter
     * does not request a redraw.
     */
    public void setKeymap(SparseIntArray keymaps) {
        this.mappings = keymaps;
    }

    public void setOnMappingSelectedListener(OnMappingSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The only setter here that requests a redraw.
     */
    public void setSelectedCode(int keyCode) {
        this.selectedCode = keyCode;
        invalidate();
    }

    /**
     * A non-null array takes over the highlight from selectedCode; passing null hands it back.
     */
    public void setPresses(SparseBooleanArray presses) {
        this.presses = presses;
    }

    /**
     * Names the three slot codes; any other code gets an empty label.
     */
    private String getKeyString(int code) {
        switch (code) {
            case 22:
                return "离合";
            case 21:
                return "刹车";
            case 20:
                return "油门";
        }
        return "";
    }

}
