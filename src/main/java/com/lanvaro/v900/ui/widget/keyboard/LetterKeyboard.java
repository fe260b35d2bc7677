/*
 * Draws a six-row PC-style keyboard of function keys, digits, letters, modifiers and a space bar,
 * and reports taps as integer key codes to a KeyboardListener. onSizeChanged converts the codes
 * table into KeyEntity rectangles, choosing each key's width by its code so that every row fills
 * the view width exactly. onDraw paints each key with a white or dark nine-patch and a text label
 * from getKeyString. onTouchEvent hit-tests the release point against the same list, which stays
 * empty until the first size change.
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

/**
 * 自定义键盘
 */
public class LetterKeyboard extends View {

    /**
     * 最小移动
     */
    private static final int MIN_DISTANCE_MOVE = 4;

    private KeyboardListener listener;
    private NinePatch whiteBgPainter, grayBgPainter;
    private Paint paint;
    /**
     * Rows from top to bottom; the width formulas in onSizeChanged assume these exact row lengths
     * (12, 11, 12, 11, 9 and 5 keys), so changing a row means changing its formula too. Code 116
     * sits at both ends of the third row, so both keys report the same code.
     */
    private int[][] codes = {
            {100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111},
            {112, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99},
            {116, 80, 86, 68, 81, 83, 88, 84, 72, 78, 79, 116},
            {117, 64, 82, 67, 69, 70, 71, 73, 74, 75, 126},
            {119, 89, 87, 66, 85, 65, 77, 76, 123},
            {118, 120, 136, 124, 122}
    };
    private float vSpace, hSpace, paddingTop, letterTextSize, wordTextSize, symbolTextSize;
    /**
     * Rebuilt in row order on every size change and shared by drawing and hit-testing.
     */
    private List<KeyEntity> keys = new ArrayList<>();
    private PointF mStartPoint = new PointF();
    private PointF mLastPoint = new PointF();
    /**
     * Set once the pointer leaves the tap tolerance; reset on press and on release.
     */
    private boolean moved = false;

    public LetterKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        vSpace = ScreenUtil.getDpValue(context, 6);
        hSpace = ScreenUtil.getDpValue(context, 3);
        paddingTop = ScreenUtil.getDpValue(context, 19);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        Bitmap whiteBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_white);
        Bitmap grayBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_key_dark);
        whiteBgPainter = new NinePatch(whiteBg, whiteBg.getNinePatchChunk());
        grayBgPainter = new NinePatch(grayBg, grayBg.getNinePatchChunk());
        letterTextSize = ScreenUtil.getSpValue(context, 16);
        wordTextSize = ScreenUtil.getSpValue(context, 13);
        symbolTextSize = ScreenUtil.getSpValue(context, 11);
    }

    public LetterKeyboard(Context context) {
        this(context, null);
    }

    public KeyboardListener getListener() {
        return listener;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        keys.clear();
        // Each width is solved so its row spans w with a gap at both ends and between keys: 12
        // keyW keys and 13 gaps for the F row, 11 spaceW keys and 12 gaps for the digit row, two
        // tabs around 10 letters, Caps and Enter around 9, two shifts around 7, and four enterW
        // modifiers plus the space bar with 6 gaps. Example with w 1300 and hSpace 10: keyW 97.5,
        // tabW 97.5, enterW 151.25, shiftW 258.75, spaceBarW 635.
        float keyW = (w - hSpace * 13) / 12;
        // Six rows share the height left after the top padding and six gaps, which leaves one gap
        // below the last row.
        float keyH = (h - paddingTop - vSpace * 6) / 6;
        float spaceW = (w - hSpace * 12) / 11;
        float tabW = (w - keyW * 10 - hSpace * 13) / 2;
        float enterW = (w - keyW * 9 - hSpace * 12) / 2;
        float shiftW = (w - keyW * 7 - hSpace * 10) / 2;
        float spaceBarW = w - enterW * 4 - hSpace * 6;
        float _top = paddingTop;
        float _left;
        for (int i = 0; i < codes.length; i++) {
            _left = hSpace;
            for (int j = 0; j < codes[i].length; j++) {
                int keyCode = codes[i][j];
                RectF rect = new RectF();
                rect.left = _left;
                rect.top = _top;
                rect.bottom = rect.top + keyH;
                // Esc and the digits take spaceW, Tab takes tabW, Space takes spaceBarW, the six
                // Caps, Enter, Ctrl and Alt codes take enterW, both Shift codes take shiftW, and
                // every other code, including the F keys and letters, takes keyW.
                float w_ = 0;
                switch (keyCode) {
                    case 90:
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                    case 112: //ESC
                        w_ = spaceW;
                        break;
                    case 116: //TAB
                        w_ = tabW;
                        break;
                    case 136: //SPACE
                        w_ = spaceBarW;
                        break;
                    case 126: //ENTER
                    case 120: //LEFT ALT
                    case 118: //LEFT CTRL
                    case 122: //RIGHT CTRL
                    case 117:  //CAPS
                    case 124: //RIGHT ALT
                        w_ = enterW;
                        break;
                    case 119: //LEFT SHIFT
                    case 123: //RIGHT SHIFT
                        w_ = shiftW;
                        break;
                    default:
                        w_ = keyW;
                        break;
                }
                rect.right = rect.left + w_;
                KeyEntity entity = new KeyEntity();
                entity.code = keyCode;
                entity.rect = rect;
                keys.add(entity);

                // Keys in a row run left to right with one gap after each, starting one gap in
                // from the left edge.
                _left += hSpace + w_;
            }
            _top += vSpace + keyH;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (KeyEntity key : keys) {
            // Modifier codes get the dark background; Esc, Space, digits, F keys and letters get
            // the white one.
            switch (key.code) {
                case 116: //Tab
                case 117: //Caps
                case 118: //Ctrl
                case 119: //Shift
                case 120: //Alt Key
                case 122: //Ctrl
                case 123: //Shift
                case 124: //Alt
                case 126: //Enter
                    grayBgPainter.draw(canvas, key.rect);
                    break;
                default:
                    whiteBgPainter.draw(canvas, key.rect);
                    break;
            }
            String str = getKeyString(key.code);
            // Any label longer than one character, including two-character digit labels such as
            // 1!, uses the smaller word size, and single letters use the larger size. An unknown
            // code yields an empty label, so only its background is drawn.
            paint.setTextSize(str.length() > 1 ? wordTextSize : letterTextSize);
            paint.setColor(Color.BLACK);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float x = key.rect.left + key.rect.width() / 2;
            // Places the baseline so the font's top-to-bottom box is centred on the key: with top
            // -40 and bottom 10 the baseline lands 15 below the centre.
            float y = key.rect.top + key.rect.height() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            canvas.drawText(str, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Four dp converted to pixels; a pointer that stays closer than this on both axes leaves
        // the gesture a tap.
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
                // Only a hold that reaches the long-press timeout cancels the click here; the
                // moved flag is not checked, so a drag released over a key in time still reports
                // that key.
                if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    moved = false;
                    break;
                }
                // The first rectangle that contains the release point wins; a release in a gap or
                // outside every key sends nothing.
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
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    private String getKeyString(int code) {
        switch (code) {
            case 112:
                return "Esc";
            case 100:
                return "F1";
            case 101:
                return "F2";
            case 102:
                return "F3";
            case 103:
                return "F4";
            case 104:
                return "F5";
            case 105:
                return "F6";
            case 106:
                return "F7";
            case 107:
                return "F8";
            case 108:
                return "F9";
            case 109:
                return "F10";
            case 110:
                return "F11";
            case 111:
                return "F12";
            case 90: //1
                return "1!";
            case 91: //2
                return "2@";
            case 92: //3
                return "3#";
            case 93: //4
                return "4$";
            case 94: //5
                return "5%";
            case 95: //6
                return "6^";
            case 96: //7
                return "7&";
            case 97: //8
                return "8*";
            case 98: //9
                return "9(";
            case 99: //0
                return "0)";
            case 80:
                return "Q";
            case 81:
                return "R";
            case 82:
                return "S";
            case 83:
                return "T";
            case 84:
                return "U";
            case 85:
                return "V";
            case 86:
                return "W";
            case 87:
                return "X";
            case 88:
                return "Y";
            case 89:
                return "Z";
            case 72:
                return "I";
            case 73:
                return "J";
            case 74:
                return "K";
            case 75:
                return "L";
            case 76:
                return "M";
            case 77:
                return "N";
            case 78:
                return "O";
            case 79:
                return "P";
            case 64:
                return "A";
            case 65:
                return "B";
            case 66:
                return "C";
            case 67:
                return "D";
            case 68:
                return "E";
            case 69:
                return "F";
            case 70:
                return "G";
            case 71:
                return "H";
            case 116:
                return "Tab";
            case 117:
                return "Caps";
            case 118:
                return "Ctrl";
            case 119:
                return "Shift";
            case 120:
                return "Alt";
            case 122:
                return "Ctrl";
            case 123:
                return "Shift";
            case 124:
                return "Alt";
            case 126:
                return "Enter";
            case 136:
                return "Space";
        }
        // A code with no case here, including any code later added to the codes table, is drawn as
        // an empty label.
        return "";
    }

}
