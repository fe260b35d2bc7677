/*
 * Draws a five-row key panel and turns taps into key codes for a KeyboardListener. onSizeChanged
 * turns the codes table into a list of KeyEntity rectangles for the current size. onDraw paints a
 * nine-patch background and a centred label in each rectangle, and onTouchEvent hit-tests the lift
 * point against the same list. The first row spreads eleven keys across the full width; the other
 * rows split the width into a left half of three columns and a right half of four. The rectangles
 * exist only after a size change, so nothing is drawn or clickable before layout.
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

public class NumKeyboard extends View {

    /**
     * Drag threshold, multiplied in onTouchEvent by ScreenUtil.getDpValue(context, 1) and compared
     * against the press start on each axis separately.
     */
    private static final int MIN_DISTANCE_MOVE = 4;
    private float hSpace1;
    // 按键之间的水平间距
    private float hSpace;
    // 按键之间的垂直间距
    private float vSpace;

    // 第一行的top
    private float paddingTop;

    // 画笔
    private Paint paint;
    /**
     * Backgrounds stretched into each key rectangle: the gray one only for codes 0x30 to 0x32, the
     * white one for every other key.
     */
    private NinePatch whiteBgPainter;
    private NinePatch grayBgPainter;
    private Bitmap delIcon;

    // 按钮的码值和坐标矩形
    private int[][] codes = new int[][]{
            {0x71, 0x72, 0x73, 0x80, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,},
            {0x89, 0x8D, 0x8E, 0x8F, 0x90,},
            {0x8B, 0x8C, 0x9A, 0x9B, 0x9C, 0x93,},
            {0x8A, 0x97, 0x98, 0x99, 0x92,},
            {0x30, 0x32, 0x31, 0x94, 0x95, 0x96, 0x91,}
    };
    /**
     * Rebuilt from codes on every size change in row-major order, so list order matches the table
     * and the tap hit test stops at the first rectangle containing the point.
     */
    private List<KeyEntity> keys = new ArrayList<>();

    /**
     * Labels longer than one character use wordTextSize, all others letterTextSize.
     */
    private float letterTextSize;
    private float wordTextSize;
    private float symbolTextSize;


    // 记录点过程中的状态值
    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();

    // 标识有没有移动过位置，没移动过就是点击，移动过就是拖拽
    private boolean moved = false;
    /**
     * Notified only on a tap that lands on a key; if null, the tap is only logged.
     */
    private KeyboardListener listener;

    public KeyboardListener getListener() {
        return listener;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public NumKeyboard(Context context) {
        this(context, null);
    }

    public NumKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        vSpace = ScreenUtil.getDpValue(context, 6);
        hSpace1 = ScreenUtil.getDpValue(context, 2);
        hSpace = ScreenUtil.getDpValue(context, 3);
        paddingTop = ScreenUtil.getDpValue(context, 19);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        Bitmap whiteBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_white);
        Bitmap grayBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_dark);
        delIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyboard_del);
        // Stretch regions are read from each decoded bitmap's own nine-patch chunk.
        whiteBgPainter = new NinePatch(whiteBg, whiteBg.getNinePatchChunk());
        grayBgPainter = new NinePatch(grayBg, grayBg.getNinePatchChunk());

        letterTextSize = ScreenUtil.getSpValue(context, 16);
        wordTextSize = ScreenUtil.getSpValue(context, 13);
        symbolTextSize = ScreenUtil.getSpValue(context, 11);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing first stops rectangles from the earlier size from remaining beside the new
        // ones.
        keys.clear();
        // 每个单元格的宽度
        float cellWidth0 = (w - 12 * hSpace) / 11F; // 第一行 11个
        // 其余几行的按键宽度按半行宽度计算
        float cellWidth1 = (w / 2F - 4 * hSpace) / 3F;
        // The left half holds three keys and four gaps, and the right half four keys, three gaps
        // and the right margin, so each fits in w/2; e.g. w = 1224 and hSpace = 6 give cellWidth1
        // = (612 - 24) / 3 = 196 and cellWidth2 = 147, and the right half ends at 612 + 4*147 +
        // 3*6 = 1218 = w - hSpace.
        float cellWidth2 = (w / 2F - 4 * hSpace) / 4F;

        // Five rows plus five gaps fill the height below paddingTop; the last row ends at
        // paddingTop + 4*vSpace + 5*cellHeight = h - vSpace, leaving one gap at the bottom.
        float cellHeight = (h - paddingTop - vSpace * 5) / 5F;

        float top = 0, left = 0;
        left = hSpace;
        top = paddingTop;
        for (int i = 0; i < codes.length; i++) {
            // Every row restarts at the left margin; from the second row on, top moves down one
            // row plus one gap.
            left = hSpace;
            if (i > 0) {
                top += vSpace + cellHeight;
            }
            for (int j = 0; j < codes[i].length; j++) {
                // 部分按键从固定的列开始
                if (codes[i][j] == 0x89 || codes[i][j] == 0x8A) {
                    // Up (0x89) and down (0x8A) sit in the second left column and leave the first
                    // empty; with the example sizes left = 12 + 196 = 208.
                    left = 2 * hSpace + cellWidth1;
                } else if (codes[i][j] == 0x8C) {
                    // 0x8C jumps to the third column (2*196 + 18 = 410), leaving the middle slot
                    // in its row empty.
                    left = 2 * cellWidth1 + 3 * hSpace;
                } else if (codes[i][j] == 0x8D || codes[i][j] == 0x97) {
                    // 0x8D and 0x97 start the right half at 3*cellWidth1 + 4*hSpace, which equals
                    // w/2 (612 in the example), so the keys after them line up in the four right
                    // columns.
                    left = 3 * cellWidth1 + 4 * hSpace;
                }
                RectF rect = new RectF();
                rect.left = left;
                rect.top = top;
                rect.bottom = rect.top + cellHeight;
                float keyWidth = 0;
                // Row 0 codes fall in neither range below and keep cellWidth0 = (w - 12*hSpace) /
                // 11, e.g. 1152 / 11 ≈ 104.7; later rows rely on each code hitting one range, and
                // a code in neither would get width zero.
                if (i == 0) {
                    keyWidth = cellWidth0;
                }
                if (codes[i][j] >= 0x89 && codes[i][j] <= 0x8C || codes[i][j] >= 0x30 && codes[i][j] <= 0x32) {
                    keyWidth = cellWidth1;
                }
                if (codes[i][j] >= 0x8D && codes[i][j] <= 0x9C) {
                    keyWidth = cellWidth2;
                }
                rect.right = rect.left + keyWidth;
                KeyEntity key = new KeyEntity();
                key.code = codes[i][j];
                key.rect = rect;
                keys.add(key);
                // Unpinned keys follow the previous one after one gap, which is how 0x8E to 0x90
                // fill the rest of the right half.
                left += hSpace + keyWidth;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (KeyEntity key : keys) {
            switch (key.code) {
                // Only the keys labelled 左键, 右键 and 中键 get the dark background.
                case 0x30: // 左键
                case 0x31: // 右键
                case 0x32: // 中键
                    // 绘制深色按钮
                    grayBgPainter.draw(canvas, key.rect);
                    break;
                default:
                    // 绘制白色按钮
                    whiteBgPainter.draw(canvas, key.rect);
            }

            String str = getKeyString(key.code);
            // Multi-character labels such as "Enter" or "[{" get the smaller word size; single
            // glyphs and the empty label get letterTextSize.
            paint.setTextSize(str.length() > 1 ? wordTextSize : letterTextSize);
            paint.setColor(Color.BLACK);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the font's top-to-bottom box on the key's vertical middle by adding half the
            // box height minus the descent below the baseline.
            float baseline = key.rect.top + key.rect.height() / 2F + ((fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom);
            canvas.drawText(str, key.rect.left + key.rect.width() / 2F, baseline, paint);
        }
    }

    /**
     * Maps a key code to its drawn label; a code with no case yields an empty string, so its key
     * shows only its background.
     */
    private String getKeyString(int code) {
        switch (code) {
            case 0x91:
                return "Enter";
            case 0x92:
                return ".";
            case 0x93:
                return "0";
            case 0x94:
                return "1";
            case 0x95:
                return "2";
            case 0x96:
                return "3";
            case 0x97:
                return "4";
            case 0x98:
                return "5";
            case 0x99:
                return "6";
            case 0x9A:
                return "7";
            case 0x9B:
                return "8";
            case 0x9C:
                return "9";
            case 0x80:
                return "[{";
            case 0x81:
                return "]}";
            case 0x82:
                return "\\|";
            case 0x83:
                return ";:";
            case 0x84:
                return "'\"";
            case 0x85:
                return ",<";
            case 0x86:
                return ".>";
            case 0x87:
                return "/?";
            case 0x88:
                return "Space";
            case 0x89:
                return "↑"; // 上键
            case 0x8A:
                return "↓"; // 下键
            case 0x8B:
                return "←"; // 左键
            case 0x8C:
                return "→"; // 右键
            case 0x8D:
                return "/";
            case 0x8E:
                return "*";
            case 0x8F:
                return "-";
            case 0x90:
                return "+";
            case 0x71: // 波浪号
                return "~";
            case 0x72: // 横线号
                return "-";
            case 0x73: // 等于号
                return "=";
            case 0x30:
                return "左键";
            case 0x31:
                return "右键";
            case 0x32:
                return "中键";
            default:
        }
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float d = ScreenUtil.getDpValue(getContext(), 1) * MIN_DISTANCE_MOVE;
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
                // Once either axis crosses d, moved stays true for the rest of the gesture even if
                // the finger returns; e.g. with d = 8 a drift of (5, 7) still taps, (9, 0) does
                // not.
                if (Math.abs(x - mStartPoint.x) >= d || Math.abs(y - mStartPoint.y) >= d || moved) {
                    moved = true;
                    mLastPoint.set(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The key is found from where the finger lifts, not where it went down.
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
