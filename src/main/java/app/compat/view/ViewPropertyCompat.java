/*
 * Sets alpha, rotation and translation on a view through the NineOldAndroids AnimatorProxy when
 * the platform needs it, and through the View's own setters otherwise. Each public method makes
 * the same choice from AnimatorProxy.NEEDS_PROXY, so callers use one API on every platform level.
 */
package app.compat.view;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * View property compat
 */
public final class ViewPropertyCompat {

    public static void setAlpha(View view, float alpha) {
        // NEEDS_PROXY is true on platform levels whose View lacks these property setters; the
        // proxy then applies the value through a view animation.
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setAlpha(alpha);
        } else {
            LegacyProperty.setAlpha(view, alpha);
        }
    }

    public static void setRotation(View view, float rotation) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotation(rotation);
        } else {
            LegacyProperty.setRotation(view, rotation);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationX(translationX);
        } else {
            LegacyProperty.setTranslationX(view, translationX);
        }
    }

    public static void setTranslationY(View view, float translationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationY(translationY);
        } else {
            LegacyProperty.setTranslationY(view, translationY);
        }
    }

    /**
     * Reached only when no proxy is needed, so the native View property setters exist.
     */
    private static final class LegacyProperty {

        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }

        static void setRotation(View view, float rotation) {
            view.setRotation(rotation);
        }

        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(View view, float translationY) {
            view.setTranslationY(translationY);
        }
    }

}
