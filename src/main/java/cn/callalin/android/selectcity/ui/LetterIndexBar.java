/*
 * Draws a vertical strip of letters and turns touches on it into letter selections. onDraw centres
 * each letter in a row capped at 120px and records the top of each glyph in letterPositions.
 * dispatchTouchEvent maps the touch y to an index through those positions, highlights that letter
 * and notifies the listener when the index changes, and again when the touch ends. Touch mapping
 * is only correct after a draw has followed setLetterIdxData, because the positions are filled
 * only in onDraw.
 */
package cn.callalin.android.selectcity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.callalin.android.core.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母导航条
 */
public class LetterIndexBar extends View {

    private OnTouchingLetterChangedListener listener;

    private List<String> letters = new ArrayList<>(); // 字母列表

    /**
     * Starts with length 0 because letters is still empty when this field is set up;
     * setLetterIdxData replaces it, and its entries stay zero until onDraw fills them.
     */
    private int[] letterPositions = new int[letters.size()];
    /**
     * -1 means no letter is highlighted.
     */
    private int touchedIndex = -1;// 选中索引
    private Paint paint = new Paint();

    /**
     * Raw pixel values, not scaled by screen density.
     */
    int paddingTop = 50; // 预留的文字起始位置
    int paddingBottom = 50; // 预留的底部空白

    public LetterIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LetterIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterIndexBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.size() == 0) {
            return;
        }

        int height = getHeight() - paddingTop - paddingBottom;// 获取对应高度
        int width = getWidth(); // 获取对应宽度

        int itemHeight;
        // Each row gets an even share of the padded height, capped at 120px. For example, 600px
        // tall minus 100px of padding with 26 letters gives 19px; with only 2 letters it would be
        // 250px, so the cap of 120px applies.
        if (height / letters.size() > 120) {
            itemHeight = 120;
        } else {
            itemHeight = height / letters.size();// 获取每一个字母的高度
        }

        float topOffset = paddingTop;
        for (int i = 0; i < letters.size(); i++) {
            // The paint settings are applied again on every pass because the paint is reset at the
            // end of each loop.
            paint.setColor(0xff333333);
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtils.dipToPx(12F));
            if (i == touchedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
            }
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
            Rect rect = new Rect();
            // Only the first character's bounds are measured, and that gives the text height.
            paint.getTextBounds(letters.get(i), 0, 1, rect);
            int textHeight = rect.height();
            // The baseline sits at the middle of the row plus half the text height. For example,
            // with topOffset 50, itemHeight 19 and textHeight 9, yPos is 50 + 14 = 64, and the
            // next topOffset is 64 + (9 - 4) = 69, one row further down.
            float yPos = topOffset + (itemHeight + textHeight) / 2;

            // Records the top of the glyph, which indexForY treats as the start of this letter's
            // touch band.
            letterPositions[i] = (int) (yPos - textHeight);

            canvas.drawText(letters.get(i), xPos, yPos, paint);

            topOffset = yPos + (itemHeight / 2 - textHeight / 2);
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldTouchedIndex = touchedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        final int curTouchedIndex = indexForY(y);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                // Release or cancel clears the highlight and the background whatever letter was
                // touched.
                touchedIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchEnded();
                }
                break;
            default:
                // The listener fires only when the index changes, so dragging within one letter
                // reports it once; the range check also rejects every touch while there are no
                // letters.
                if (oldTouchedIndex != curTouchedIndex && curTouchedIndex >= 0 && curTouchedIndex < letters.size()) {
                    if (listener != null) {
                        listener.onLetterTouched(letters.get(curTouchedIndex), curTouchedIndex);
                    }
                    touchedIndex = curTouchedIndex;
                    invalidate();
                }
                break;
        }
        // Returning true claims every event, so the bar receives the whole gesture.
        return true;
    }

    /**
     * A y at or above the first letter's top maps to 0. Otherwise a letter's band runs from its
     * own top to the next letter's top, and the last letter takes everything below its top. An
     * empty array yields 0.
     */
    private int indexForY(float y) {
        for (int i = 0; i < letterPositions.length; ++i) {
            final int letterY = letterPositions[i];
            if (y <= letterPositions[0] || i == letterPositions.length - 1 || (y >= letterY && y < letterPositions[i + 1])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener 字母触摸监听
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    /**
     * 设置显示字母数据
     *
     * @param letters 字母列表
     */
    public void setLetterIdxData(List<String> letters) {
        // The letters are copied into this view's own list, and the positions array is replaced
        // with zeros; invalidate is not called here.
        this.letters.clear();
        this.letters.addAll(letters);
        letterPositions = new int[this.letters.size()];
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchEnded();
        public void onLetterTouched(String s, int index);
    }
}
