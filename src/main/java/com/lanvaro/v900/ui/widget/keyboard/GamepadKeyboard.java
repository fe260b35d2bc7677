/*
 * Draws a small gamepad-style button panel and reports taps on it as integer key codes to a
 * KeyboardListener. onSizeChanged turns the codes table into one KeyEntity rectangle per key.
 * onDraw paints those rectangles with a nine-patch background plus an icon or a label that depends
 * on mode. onTouchEvent hit-tests a short tap against the same list. The keys list stays empty
 * until the first size change, so nothing is drawn or clickable before layout, and mode changes
 * only what is drawn, not where keys sit.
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

public class GamepadKeyboard extends View {

    /**
     * Tap tolerance in dp: the touch handler multiplies it by the pixel size of 1 dp, and the
     * pointer must travel at least this far on one axis before the gesture counts as a drag.
     */
    private static final int MIN_DISTANCE_MOVE = 4;

    /**
     * Y B X A LB RB LT RT
     */
    private int[][] codes = {{8, 12, 13}, {11, 9, 14, 15}, {10, -254}};
    /**
     * Rebuilt from codes in row order on every size change; the touch handler reports the first
     * entry whose rectangle contains the release point.
     */
    private List<KeyEntity> keys = new ArrayList<>();
    private KeyboardListener listener;
    private Paint paint;
    private Bitmap delIcon, wheelIcon, triangle, circle, cross, square;
    private float vSpace, hSpace, paddingTop, textSize;
    private NinePatch whiteBgPainter, grayBgPainter;
    /**
     * Picks the label set in getKeyString: 11 and 3 to 6 get their own names, and any other value
     * gets the default names.
     */
    private int mode = 1;
    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();
    /**
     * Set once movement passes the tolerance and kept until release, so a drag that comes back
     * near its start still does not count as a tap.
     */
    private boolean moved = false;

    public GamepadKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        vSpace = ScreenUtil.getDpValue(context, 6);
        hSpace = ScreenUtil.getDpValue(context, 3);
        paddingTop = ScreenUtil.getDpValue(context, 19);
        textSize = ScreenUtil.getSpValue(context, 16);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        Bitmap whiteBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_white);
        Bitmap grayBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_dark);
        delIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyboard_del);
        wheelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyboard_wheel);

        triangle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_triangle);
        circle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_circle);
        cross = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_cross);
        square = BitmapFactory.decodeResource(getResources(), R.drawable.ic_key_ps_square);

        whiteBgPainter = new NinePatch(whiteBg, whiteBg.getNinePatchChunk());
        grayBgPainter = new NinePatch(grayBg, grayBg.getNinePatchChunk());
    }

    public GamepadKeyboard(Context context) {
        this(context, null);
    }

    public KeyboardListener getListener() {
        return listener;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only the labels depend on mode, so a redraw is enough and the rectangles from
        // onSizeChanged stay valid.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        keys.clear();
        // Three rows share the height left after the top padding and three vertical gaps, so the
        // last row ends one gap above the bottom; keyWT is two square keys plus the gap between
        // them. Example: h 300, paddingTop 57, vSpace 18 and hSpace 9 give keyH (300-57-54)/3 = 63
        // and keyWT 63*2+9 = 135.
        float keyH = (h - paddingTop - vSpace * 3) / 3;
        float keyWT = keyH * 2 + hSpace;
        float _top = paddingTop;
        float _left;
        for (int i = 0; i < codes.length; i++) {
            _left = hSpace;
            for (int j = 0; j < codes[i].length; j++) {
                int keyCode = codes[i][j];
                // Codes 8 and 10 start half a step in so they sit centred over the pair 11 and 9
                // in the middle row: the centre of 8, (3*hSpace+keyH)/2 + keyH/2, equals the
                // midpoint of the span from hSpace to 2*hSpace+2*keyH. Codes 12, 14 and -254 jump
                // so their right-hand group ends one gap before w; other codes continue after the
                // previous key.
                if (keyCode != -254) {
                    if (keyCode == 8 || keyCode == 10) {
                        _left = (hSpace * 3 + keyH) / 2;
                    } else if (keyCode == 12 || keyCode == 14) {
                        _left = w - hSpace - keyWT;
                    }
                } else {
                    _left = w - hSpace - keyWT;
                }
                RectF rect = new RectF();
                rect.left = _left;
                rect.top = _top;
                rect.bottom = rect.top + keyH;
                // Only -254 is wide, spanning keyWT; every other key is a keyH square, and the
                // next key in the row starts one gap after it.
                float iconW = keyCode == -254 ? keyWT : keyH;
                rect.right = rect.left + iconW;

                KeyEntity entity = new KeyEntity();
                entity.code = keyCode;
                entity.rect = rect;
                keys.add(entity);

                _left += hSpace + iconW;
            }
            _top += vSpace + keyH;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (KeyEntity key : keys) {
            if (key.code == -254) {
                grayBgPainter.draw(canvas, key.rect);
            } else {
                whiteBgPainter.draw(canvas, key.rect);
            }
            // When ProtocolTools reports an icon button for the current mode, only codes 8 to 11
            // have a bitmap, so any other code gets just its background. The icon is centred at
            // its own bitmap size, not scaled to the key.
            if (ProtocolTools.isIconButton(key.code, mode)) {
                Bitmap bitmap = null;
                switch (key.code) {
                    case 8:
                        bitmap = triangle;
                        break;
                    case 9:
                        bitmap = circle;
                        break;
                    case 10:
                        bitmap = cross;
                        break;
                    case 11:
                        bitmap = square;
                        break;
                    default:
                        break;
                }
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, key.rect.left + (key.rect.width() - bitmap.getWidth()) / 2, key.rect.top + (key.rect.height() - bitmap.getHeight()) / 2, paint);
                }
            } else {
                String str = getKeyString(key.code);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float x = key.rect.left + key.rect.width() / 2;
                // Places the baseline so the font's top-to-bottom box is centred on the key: with
                // top -40 and bottom 10 the baseline lands 15 below the key centre, and the box
                // spans 25 above and below it.
                float y = key.rect.top + key.rect.height() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                canvas.drawText(str, x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float minDelta = MIN_DISTANCE_MOVE * ScreenUtil.getDpValue(getContext(), 1);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                mStartPoint.set(x, y);
                mLastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mStartPoint.x) < minDelta && Math.abs(y - mStartPoint.y) < minDelta && !moved) {
                    break;
                }
                moved = true;
                mLastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only if the pointer stayed within the tolerance and
                // was held for less than the long-press timeout; otherwise the gesture is dropped
                // and the flag reset.
                if (moved || event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    moved = false;
                    break;
                }
                for (KeyEntity key : keys) {
                    if (key.rect.contains(x, y)) {
                        Timber.d("点击 ： %s", ProtocolTools.getKeyboardShortStr(key.code));
                        if (listener != null) {
                            listener.onKeyClick(key.code);
                        }
                        break;
                    }
                }
                moved = false;
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }

    private String getKeyString(int code) {
        switch (code) {
            case 8:
                // Mode 11 swaps the face labels (code 8 reads X instead of Y) and names the
                // shoulder codes L, R, ZL and ZR; modes 3 to 6 use L1, R1, L2 and R2.
                return mode == 11 ? "X" : "Y";
            case 9:
                return mode == 11 ? "A" : "B";
            case 10:
                return mode == 11 ? "B" : "A";
            case 11:
                return mode == 11 ? "Y" : "X";
            case 12:
                switch (mode) {
                    case 11:
                        return "L";
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "L1";
                    default:
                        return "LB";
                }
            case 13:
                switch (mode) {
                    case 11:
                        return "R";
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "R1";
                    default:
                        return "RB";
                }
            case 14:
                switch (mode) {
                    case 11:
                        return "ZL";
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "L2";
                    default:
                        return "LT";
                }
            case 15:
                switch (mode) {
                    case 11:
                        return "ZR";
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return "R2";
                    default:
                        return "RT";
                }
        }
        // Any code without a case, which in this layout is only -254, gets this fixed label.
        return "重置";
    }
}
