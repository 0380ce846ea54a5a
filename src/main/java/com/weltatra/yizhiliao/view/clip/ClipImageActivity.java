/*
 * Decodes the image path the screen was started with and shows it in a ClipView, where the user
 * drags the picture under a square frame. On OK the framed square is written to a timestamped PNG
 * in the cache dir, and its path is returned as the result. A failed decode toasts and finishes at
 * once, while a failed write toasts and keeps the screen open. ClipView holds all the crop state:
 * frame and image rectangles are set in onSizeChanged, moved by onTouchEvent and read by clip().
 */
package com.weltatra.yizhiliao.view.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square crop of an image file: the picture (extra "intend_data", a file path) is dragged under a
 * square frame; OK writes the framed part as a PNG and returns its path in the result's
 * "intend_data".
 */
public class ClipImageActivity extends BaseActivity {
    private static final int MAX_SIDE = 2048;
    private ClipView clipView;

    public static void start(Activity activity, String path, int requestCode) {
        activity.startActivityForResult(intentFor(activity, path), requestCode);
    }

    public static void start(Fragment fragment, String path, int requestCode) {
        // getContext() is null once the fragment is detached, so this must be called while the
        // fragment is attached.
        fragment.startActivityForResult(intentFor(fragment.getContext(), path), requestCode);
    }

    private static Intent intentFor(Context context, String path) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        intent.putExtra("intend_data", path);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void initView() {
        // Decoding happens before any view is made, so a null result can end the screen with
        // nothing attached.
        Bitmap bitmap = BitmapUtil.decodeBitmap(getContentResolver(), getIntent().getStringExtra("intend_data"), MAX_SIDE);
        if (bitmap == null) {
            showToast(getString(R.string.clip_load_failed));
            finish();
            return;
        }
        clipView = new ClipView(this, bitmap);
        ((FrameLayout) findViewById(R.id.clipContainer)).addView(clipView);
        findViewById(R.id.btn_clip_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_clip_ok).setOnClickListener(v -> saveClip());
    }

    private void saveClip() {
        // The millisecond timestamp gives each save its own file name, so a second crop does not
        // write over the path an earlier result returned.
        File out = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream. Only an IOException from opening or closing it is
        // caught, and in that case no result is set and the screen stays open.
        try (FileOutputStream fos = new FileOutputStream(out)) {
            clipView.clip().compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            showToast(getString(R.string.clip_save_failed));
            return;
        }
        // This is reached only after the write raised no IOException; the caller reads the
        // absolute path under the same extra key the input used.
        setResult(RESULT_OK, new Intent().putExtra("intend_data", out.getAbsolutePath()));
        finish();
    }

    /**
     * Shows the bitmap scaled so that it always covers the centred square frame, and lets it be
     * dragged within those bounds.
     */
    private static class ClipView extends View {
        private final Bitmap bitmap;
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF frame = new RectF();
        private final RectF image = new RectF();
        private float lastX;
        private float lastY;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            shadePaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame is a centred square with a side of 80% of the shorter view side. For
            // example, a 1000×1600 view gets side 800 and frame (100,400)-(900,1200).
            float side = Math.min(w, h) * 0.8f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // The larger of the two ratios makes both scaled sides at least as long as the frame
            // side, so the image always covers the frame. Example: a 2000×1000 bitmap gets scale
            // max(0.4, 0.8) = 0.8, giving 1600×800 centred at (-300,400)-(1300,1200).
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale;
            float ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The bounds keep every image edge on or outside the matching frame edge. In the
                // example, dx may range from 900-1300 = -400 to 100-(-300) = 400, and dy is pinned
                // to 0 because the image height equals the frame height.
                float dx = clamp(event.getX() - lastX, frame.right - image.right, frame.left - image.left);
                float dy = clamp(event.getY() - lastY, frame.bottom - image.bottom, frame.top - image.top);
                image.offset(dx, dy);
                invalidate();
            }
            // The last position is updated on every event, including DOWN, so the first MOVE
            // measures from where the finger landed. Returning true keeps the MOVE events coming
            // after DOWN.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bitmap is drawn first so the four shade strips above, below, left and right of
            // the frame darken everything but the frame's inside; the white outline is drawn last,
            // on top.
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        /** The part of the bitmap under the frame. */
        Bitmap clip() {
            // The scale is uniform, so the width alone gives the ratio from view pixels back to
            // bitmap pixels.
            float scale = image.width() / bitmap.getWidth();
            // In the example, 800/0.8 = 1000 and the shorter bitmap side is also 1000, so side =
            // 1000; x = round(400/0.8) = 500 and y = 0, and the result is createBitmap(bitmap,
            // 500, 0, 1000, 1000).
            int side = Math.min(Math.round(frame.width() / scale), Math.min(bitmap.getWidth(), bitmap.getHeight()));
            // Clamping to 0..width-side keeps the rounded square inside the bitmap, so
            // createBitmap is never asked for pixels past an edge.
            int x = Math.max(0, Math.min(bitmap.getWidth() - side, Math.round((frame.left - image.left) / scale)));
            int y = Math.max(0, Math.min(bitmap.getHeight() - side, Math.round((frame.top - image.top) / scale)));
            return Bitmap.createBitmap(bitmap, x, y, side, side);
        }
    }
}
