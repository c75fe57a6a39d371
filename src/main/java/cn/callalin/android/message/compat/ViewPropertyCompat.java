/*
 * Sets a view's alpha and X/Y translation at any platform level. When
 * ViewPropertyAnimation.LEGACY_MODE is true, below API 11, the value goes to a
 * ViewPropertyAnimation attached to the view. Otherwise the View's own setters are called through
 * LegacyViewProperty.
 */
package cn.callalin.android.message.compat;

import android.annotation.SuppressLint;
import android.view.View;

import cn.callalin.android.message.compat.animation.ViewPropertyAnimation;

public final class ViewPropertyCompat {
    public static void setAlpha(View view, float alpha) {
        if (ViewPropertyAnimation.LEGACY_MODE) {
            ViewPropertyAnimation.obtain(view).setAlpha(alpha);
        } else {
            LegacyViewProperty.setAlpha(view, alpha);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if (ViewPropertyAnimation.LEGACY_MODE) {
            ViewPropertyAnimation.obtain(view).setTranslationX(translationX);
        } else {
            LegacyViewProperty.setTranslationX(view, translationX);
        }
    }

    public static void setTranslationY(View view, float translationY) {
        if (ViewPropertyAnimation.LEGACY_MODE) {
            ViewPropertyAnimation.obtain(view).setTranslationY(translationY);
        } else {
            LegacyViewProperty.setTranslationY(view, translationY);
        }
    }

    @SuppressLint("NewApi")
    private static final class LegacyViewProperty {
        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }

        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(View view, float translationY) {
            view.setTranslationY(translationY);
        }
    }
}
