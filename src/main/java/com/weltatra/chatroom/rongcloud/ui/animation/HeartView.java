/*
 * A floating heart image drawn into a bitmap. setColor paints a built-in heart shape filled with
 * the colour and ringed with a white outline, at the 32 by 29 dp size that Config uses by default.
 * setColorAndDrawables instead tints a fill drawable with the colour and lays an outline drawable
 * over it. Either call replaces the image shown.
 */
package com.weltatra.chatroom.rongcloud.ui.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * One floating heart: a heart filled with the given colour inside a white outline, or a fill
 * drawable tinted with the colour under an outline drawable.
 */
public class HeartView extends AppCompatImageView {

    public HeartView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        float density = getResources().getDisplayMetrics().density;
        // The same 32 by 29 dp as Config's default heart width and height, so the bitmap fills the
        // heart's layout size.
        int width = (int) (32 * density);
        int height = (int) (29 * density);
        float border = 1.5f * density;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The shape is shrunk by one border on each side and shifted in, so the stroke, centred on
        // the path, stays inside the bitmap instead of being cut off at its edges.
        Path heart = heartPath(width - 2 * border, height - 2 * border);
        heart.offset(border, border);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawPath(heart, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(Color.WHITE);
        // The fill is drawn first and the white stroke over it, so the outline lies on top of the
        // fill's edge.
        canvas.drawPath(heart, paint);
        setImageBitmap(bitmap);
    }

    public void setColorAndDrawables(int color, int heartResId, int borderResId) {
        // mutate keeps the colour filter on this copy, so other users of the same drawable
        // resource are not tinted.
        Drawable fill = ContextCompat.getDrawable(getContext(), heartResId).mutate();
        Drawable outline = ContextCompat.getDrawable(getContext(), borderResId);
        int width = fill.getIntrinsicWidth();
        int height = fill.getIntrinsicHeight();
        // The bitmap takes the fill drawable's own size, and the outline is stretched to the same
        // bounds.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // SRC_ATOP paints the colour only where the fill already has pixels, so the heart keeps
        // its shape and shading.
        fill.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        fill.setBounds(0, 0, width, height);
        fill.draw(canvas);
        outline.setBounds(0, 0, width, height);
        outline.draw(canvas);
        setImageBitmap(bitmap);
    }

    /**
     * Starts at the dip between the lobes at a quarter of the height, runs down the left lobe to
     * the point at the bottom centre, and returns up the right lobe; the control points mirror
     * about w / 2.
     */
    private static Path heartPath(float w, float h) {
        Path path = new Path();
        path.moveTo(w / 2, h * 0.25f);
        path.cubicTo(w * 0.45f, 0, 0, 0, 0, h * 0.3f);
        path.cubicTo(0, h * 0.6f, w * 0.35f, h * 0.75f, w / 2, h);
        path.cubicTo(w * 0.65f, h * 0.75f, w, h * 0.6f, w, h * 0.3f);
        path.cubicTo(w, 0, w * 0.55f, 0, w / 2, h * 0.25f);
        path.close();
        return path;
    }
}
