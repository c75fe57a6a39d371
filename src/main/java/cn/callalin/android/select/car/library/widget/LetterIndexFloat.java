package cn.callalin.android.select.car.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The large letter shown over the list while a finger is on the LetterIndexBar.
 */
public class LetterIndexFloat extends TextView {

    public LetterIndexFloat(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public LetterIndexFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void showLetter(String letter) {
        setText(letter);
        setVisibility(VISIBLE);
    }

    public void hideLetter() {
        setVisibility(GONE);
    }
}
