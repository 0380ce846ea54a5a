package app.compat.view.animation;

import android.view.View;

/**
 * Wraps a view for platforms whose View has no property setters (before API 11). Every platform the app
 * runs on has them, so NEEDS_PROXY is false and ViewPropertyCompat uses the view's own setters.
 */
public final class ViewAnimationProxy {

    public static final boolean NEEDS_PROXY = android.os.Build.VERSION.SDK_INT < 11;

    private final View view;

    private ViewAnimationProxy(View view) {
        this.view = view;
    }

    public static ViewAnimationProxy wrap(View view) {
        return new ViewAnimationProxy(view);
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    public void setRotation(float rotation) {
        view.setRotation(rotation);
    }

    public void setTranslationX(float translationX) {
        view.setTranslationX(translationX);
    }

    public void setTranslationY(float translationY) {
        view.setTranslationY(translationY);
    }
}
