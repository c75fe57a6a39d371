package cn.callalin.android.select.car.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar of index letters. Touching or dragging over it reports the letter under the finger
 * and shows it in the attached LetterIndexFloat.
 */
public class LetterIndexBar extends View {

    public interface LetterChangeListener {
        void onTouchingLetterChanged(String s);
    }

    public interface ScrollListener {
        void onScroll();
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangeListener letterChangeListener;
    private ScrollListener scrollListener;
    private LetterIndexFloat letterIndexFloat;
    private int touchedIndex = -1;

    public LetterIndexBar(Context context) {
        super(context);
        init();
    }

    public LetterIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param letters    index letters in list order
     * @param withTopSign puts "#" (back to the top) before the letters
     */
    public void setLetters(List<String> letters, boolean withTopSign) {
        this.letters.clear();
        if (withTopSign) {
            this.letters.add("#");
        }
        if (letters != null) {
            this.letters.addAll(letters);
        }
        invalidate();
    }

    public List<String> getLetters() {
        return new ArrayList<>(letters);
    }

    public void setLetterIndexFloat(LetterIndexFloat letterIndexFloat) {
        this.letterIndexFloat = letterIndexFloat;
    }

    public void setOneScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.letterChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#3399ff") : 0xff333333);
            float y = itemHeight * i + (itemHeight + paint.getTextSize()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    /**
     * Index of the letter at height y, clamped to the list.
     */
    int indexForY(float y) {
        if (letters.isEmpty() || getHeight() <= 0) {
            return -1;
        }
        int index = (int) (y / getHeight() * letters.size());
        return Math.max(0, Math.min(letters.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                if (letterIndexFloat != null) {
                    letterIndexFloat.hideLetter();
                }
                invalidate();
                break;
            default:
                if (scrollListener != null) {
                    scrollListener.onScroll();
                }
                int index = indexForY(event.getY());
                if (index >= 0 && index != touchedIndex) {
                    touchedIndex = index;
                    String letter = letters.get(index);
                    if (letterIndexFloat != null) {
                        letterIndexFloat.showLetter(letter);
                    }
                    if (letterChangeListener != null) {
                        letterChangeListener.onTouchingLetterChanged(letter);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
