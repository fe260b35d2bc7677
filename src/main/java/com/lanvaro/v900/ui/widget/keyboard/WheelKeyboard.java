/*
 * Draws a six-row controller button panel and turns taps into button codes for a KeyboardListener.
 * onSizeChanged builds KeyEntity rectangles from the codes table, and onDraw paints each one with
 * a nine-patch background and a centred label. onTouchEvent hit-tests the lift point of a short,
 * still press against those rectangles. The mode field changes only the labels of the shoulder,
 * trigger and four face keys, not their codes or positions, so setMode just repaints. Rows use
 * three grids: seven equal columns for the first and fifth rows, six columns for the three middle
 * rows and three wide keys for the last.
 */
package com.lanvaro.v900.ui.widget.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanvaro.v900.R;
import com.lanvaro.v900.utils.ProtocolTools;
import com.lanvaro.v900.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WheelKeyboard extends View {

    private static final int MIN_DISTANCE_MOVE = 4;
    /**
     * Label set read by getKeyString: 3 to 6 give L1/R1/L2/R2, 11 gives L/R/ZL/ZR and reorders the
     * face labels, and any other value, including the initial 1, gives LB/RB/LT/RT.
     */
    private int mode = 1;
    private boolean hasBack = false;

    // 按键之间的水平间距
    private float hSpace;
    // 按键之间的垂直间距
    private float vSpace;

    // 第一行的top
    private float paddingTop;

    // 画笔
    private Paint paint;
    private NinePatch whiteBgPainter;
    private NinePatch grayBgPainter;
    private Bitmap delIcon;

    // 按钮的码值和坐标矩形
    private int[][] codes = new int[][]{
            {0x0c, 0x0e, 0x01, 0x10, 0x02, 0x0f, 0x0d,},
            {0x04, 0x11, 0x12, 0x08,},
            {0x07, 0x05, 0x00, 0x03, 0x0b, 0x09,},
            {0x06, 0x1a, 0x19, 0x0a,},
            {0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21,},
            {0x16, 0x15, 0x14,},
    };
    /**
     * Filled by onSizeChanged in the table's row order, then read by onDraw and by the tap hit
     * test.
     */
    private List<KeyEntity> keys = new ArrayList<>();

    private float letterTextSize;
    private float wordTextSize;
    private float symbolTextSize;


    // 记录点过程中的状态值
    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();

    // 标识有没有移动过位置，没移动过就是点击，移动过就是拖拽
    private boolean moved = false;
    private KeyboardListener listener;

    public KeyboardListener getListener() {
        return listener;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public WheelKeyboard(Context context) {
        this(context, null);
    }

    /**
     * Gaps, top padding and text sizes are fixed here and read later by onSizeChanged and onDraw.
     */
    public WheelKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        vSpace = ScreenUtil.getDpValue(context, 4);
        hSpace = ScreenUtil.getDpValue(context, 3);
        paddingTop = ScreenUtil.getDpValue(context, 9.33f);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        Bitmap whiteBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_white);
        Bitmap grayBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_dark);
        delIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyboard_del);
        whiteBgPainter = new NinePatch(whiteBg, whiteBg.getNinePatchChunk());
        grayBgPainter = new NinePatch(grayBg, grayBg.getNinePatchChunk());

        letterTextSize = ScreenUtil.getSpValue(context, 16);
        wordTextSize = ScreenUtil.getSpValue(context, 13);
        symbolTextSize = ScreenUtil.getSpValue(context, 11);
    }

    public int getMode() {
        return mode;
    }

    /**
     * invalidate is enough because no rectangle depends on mode; only the labels change on the
     * next draw.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public boolean hasBack() {
        return hasBack;
    }

    public void setHasBack(boolean hasBack) {
        this.hasBack = hasBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt from scratch on each size change so rectangles from the earlier size do not
        // remain.
        keys.clear();
        // 每个单元格的宽度
        float cellWidth1 = (w - 7 * hSpace) / 6F;
        // Six rows with six gaps below paddingTop, so the last row ends one vSpace above the
        // bottom.
        float cellHeight = (h - paddingTop - vSpace * 6) / 6F;

        // Two columns' width, used only to pin 0x11 and 0x1a at 3*hSpace + cellWidth, the start of
        // the third column.
        float cellWidth = cellWidth1 * 2;
        // Seven columns with eight gaps for the first and fifth rows; cellWidth4 gives three keys
        // with four gaps for the last row.
        float cellWidth3 = (w - 8 * hSpace) / 7F;
        float cellWidth4 = (w - 4 * hSpace) / 3F;

        float top = 0, left = 0;
        left = hSpace;
        top = paddingTop;
        for (int i = 0; i < codes.length; i++) {
            left = hSpace;
            if (i > 0) {
                top += vSpace + cellHeight;
            }
            for (int j = 0; j < codes[i].length; j++) {
                // 部分按键从固定的列开始
                if (codes[i][j] == 0x04 || codes[i][j] == 0x06) {
                    // Up (0x04) and down (0x06) start half a column-plus-gap in, hSpace +
                    // (cellWidth1 + hSpace) / 2; in the example that is 62.5, so they span 62.5 to
                    // 175.5 and centre on 119, the middle of the left and right arrows in columns
                    // one and two of the row between them.
                    left = (3 * hSpace + cellWidth1) / 2F;
                } else if (codes[i][j] == 0x08 || codes[i][j] == 0x0a) {
                    // The same half-column shift from the fifth column, 62.5 + 4*117 = 530.5,
                    // centres 0x08 and 0x0a on 587, the middle of 0x0b and 0x09 in columns five
                    // and six.
                    left = (3 * hSpace + cellWidth1) / 2F + 4 * (hSpace + cellWidth1);
                } else if (codes[i][j] == 0x11 || codes[i][j] == 0x1a) {
                    // The key after each of these (0x12, 0x19) follows one gap later in the fourth
                    // column, and the next pinned key jumps out to the shifted position, leaving a
                    // hole between.
                    left = 3 * hSpace + cellWidth;
                }
                RectF rect = new RectF();
                rect.left = left;
                rect.top = top;
                rect.bottom = rect.top + cellHeight;
                float keyWidth;
                // First-row keys and the fifth row 0x1b to 0x21 take the seven-column width, the
                // last row 0x14 to 0x16 the three-column width, and every other code one
                // six-column cell.
                if (codes[i][j] == 0x01 || codes[i][j] == 0x02) {
                    keyWidth = cellWidth3;
                } else if (codes[i][j] >= 0x0c && codes[i][j] <= 0x10) {
                    keyWidth = cellWidth3;
                } else if (codes[i][j] >= 0x1b && codes[i][j] <= 0x21) {
                    keyWidth = cellWidth3;
                } else if (codes[i][j] >= 0x14 && codes[i][j] <= 0x16) {
                    keyWidth = cellWidth4;
                } else {
                    keyWidth = cellWidth1;
                }
                rect.right = rect.left + keyWidth;
                KeyEntity key = new KeyEntity();
                key.code = codes[i][j];
                key.rect = rect;
                keys.add(key);
                // Unpinned keys follow the previous key after one gap, so the six keys of the
                // third row fill columns one to six in order.
                left += hSpace + keyWidth;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (KeyEntity key : keys) {
            // The four arrows and the four face keys 0x08 to 0x0b get the dark background; all
            // others are white.
            switch (key.code) {
                case 0x04: // 方向键↑
                case 0x05: // 方向键→
                case 0x06: // 方向键↓
                case 0x07: // 方向键←
                case 0x08:
                case 0x09:
                case 0x0a:
                case 0x0b:
                    // 绘制深色按钮
                    grayBgPainter.draw(canvas, key.rect);
                    break;
                default:
                    // 绘制白色按钮
                    whiteBgPainter.draw(canvas, key.rect);
            }

            String str = getKeyString(key.code);
            // Labels longer than one character, such as "MODE" or two-character Chinese names, use
            // wordTextSize; "▲", "A" and other single glyphs use letterTextSize.
            paint.setTextSize(str.length() > 1 ? wordTextSize : letterTextSize);
            paint.setColor(Color.BLACK);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Puts the middle of the font's top-to-bottom box on the key's vertical centre, so
            // labels of either size sit centred.
            float baseline = key.rect.top + key.rect.height() / 2F + ((fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom);
            canvas.drawText(str, key.rect.left + key.rect.width() / 2F, baseline, paint);
        }
    }

    /**
     * Shoulder, trigger and face labels depend on mode; every other code has a fixed label, and a
     * code with no case yields an empty string.
     */
    private String getKeyString(int code) {
        switch (code) {
            case 0x10: // 模式键
                return "MODE";
            case 0x01: // 摇杆左键
                return "L3";
            case 0x02: // 摇杆右键
                return "R3";
            case 0x0c: // 左边扳机
                // e.g. mode 4 draws 0x0c as "L1", mode 11 as "L" and mode 1 as "LB".
                switch (mode) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "L1";
                    case 11:
                        return "L";
                    default:
                        return "LB";
                }
            case 0x0d: // 右边扳机
                switch (mode) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "R1";
                    case 11:
                        return "R";
                    default:
                        return "RB";
                }
            case 0x0e: // 左扳机
                switch (mode) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "L2";
                    case 11:
                        return "ZL";
                    default:
                        return "LT";
                }
            case 0x0f: // 右扳机
                switch (mode) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "R2";
                    case 11:
                        return "ZR";
                    default:
                        return "RT";
                }
            case 0x08:
                // 0x0b equals mode 11: in that mode the face keys 0x08 to 0x0b read X, A, B, Y
                // instead of Y, B, A, X, so each position keeps its code but shows another name.
                if (mode == 0x0b) {
                    return "X";
                }
                return "Y";
            case 0x09:
                if (mode == 0x0b) {
                    return "A";
                }
                return "B";
            case 0x0a:
                if (mode == 0x0b) {
                    return "B";
                }
                return "A";
            case 0x0b:
                if (mode == 0x0b) {
                    return "Y";
                }
                return "X";
            case 0x00: // SHARE
                return "SHARE";
            case 0x03: // OPTION
                return "OPTIONS";
            case 0x04: // 方向键↑
                return "▲";
            case 0x05: // 方向键→
                return "▶";
            case 0x06: // 方向键↓
                return "▼";
            case 0x07: // 方向键←
                return "◀";
            case 0x11: // 左拨片
                return "左拨片";
            case 0x12: // 右拨片
                return "右拨片";
            case 0x1A: // 左键
                return "挡.左键";
            case 0x19: // 右键
                return "挡.右键";
            case 0x1b: // 1
                return "1挡";
            case 0x1c: // 2
                return "2挡";
            case 0x1d: // 3
                return "3挡";
            case 0x1e: // 4
                return "4挡";
            case 0x1f: // 5
                return "5挡";
            case 0x20: // 6
                return "6挡";
            case 0x21: // 倒档
                return "倒挡";
            case 0x14: // 油门
                return "油门";
            case 0x15: // 刹车
                return "刹车";
            case 0x16: // 离合
                return "离合";
            default:
        }
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Four times ScreenUtil.getDpValue(context, 1), compared against the press start on each
        // axis separately.
        float minDelta = ScreenUtil.getDpValue(getContext(), 1) * MIN_DISTANCE_MOVE;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new press clears drag state left by the previous gesture, including one that
                // ended without ACTION_UP.
                moved = false;
                mStartPoint.set(x, y);
                mLastPoint.set(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once either axis crosses minDelta, moved stays true for the rest of the gesture
                // even if the finger returns; e.g. with minDelta = 8 a drift of (5, 7) still taps,
                // (0, 9) does not.
                if (Math.abs(x - mStartPoint.x) >= minDelta || Math.abs(y - mStartPoint.y) >= minDelta || moved) {
                    moved = true;
                    mLastPoint.set(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap needs no drag and a press shorter than the long-press timeout. The hit is
                // taken at the lift point.
                if (!moved && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    // 点击
                    for (KeyEntity keyEntity : keys) {
                        if (keyEntity.rect.contains(x, y)) {
                            Timber.d("点击 ： %s", ProtocolTools.getKeyboardShortStr(keyEntity.code));
                            if (listener != null) {
                                listener.onKeyClick(keyEntity.code);
                            }
                            // Stops at the first match; a lift in a gap between keys matches no
                            // rectangle and fires nothing.
                            break;
                        }
                    }
                }
                // Cleared on lift so the next gesture starts as a possible tap.
                moved = false;
                break;
            }
            default:
        }
        // Returning true for every action keeps the later move and up events of the gesture coming
        // to this view.
        return true;
    }
}
