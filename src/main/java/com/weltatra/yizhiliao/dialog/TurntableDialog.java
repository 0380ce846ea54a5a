/*
 * The play button starts disabled. onCreate requests the prize list, and a good reply fills
 * prizes, shows the price and enables play. play sets the spinning flag and asks the server for a
 * result; onPlayed then maps the returned gift id to a prize index for spinTo. Every failure path
 * and the end of the animation go through stopSpin, which clears the flag and re-enables play.
 */
package com.weltatra.yizhiliao.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.DensityUtils;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The gift wheel of a video call. The prizes and the price of a spin come from the server; a spin is
 * played (and paid) on the server, which names the prize; the wheel then turns to it, the prize goes
 * to the listener for sending to the peer, and onFinish tells the listener the spin is over.
 */
public class TurntableDialog extends AlertDialog {

    public interface OnTurntableListener {
        void onWin(Gifts gift, int gType);

        void onFinish();
    }

    private final Activity activity;
    private final String peerUid;
    private final OnTurntableListener listener;
    private final List<Gifts> prizes = new ArrayList<>();
    private FrameLayout wheel;
    private TextView priceView;
    private View playButton;
    /**
     * True from a play tap until the animation ends or the request fails. It blocks a second spin
     * and makes the close button do nothing mid-spin.
     */
    private boolean spinning;

    public TurntableDialog(Activity activity, String peerUid, OnTurntableListener listener) {
        super(activity);
        this.activity = activity;
        this.peerUid = peerUid;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_turntable);
        wheel = findViewById(R.id.layout_wheel);
        priceView = findViewById(R.id.txt_price);
        playButton = findViewById(R.id.btn_play);
        // Stays disabled until showPrizes has a non-empty prize list, so a failed or empty prize
        // request leaves it disabled.
        playButton.setEnabled(false);
        playButton.setOnClickListener(v -> play());
        findViewById(R.id.img_close).setOnClickListener(v -> {
            if (!spinning) {
                dismiss();
            }
        });
        ApiClient.getInstance().getTurntableCommodity(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                showPrizes(result);
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                showToast(activity.getString(R.string.request_net_err));
            }
        });
    }

    /** Expects {"result":0,"data":{"diamonds":price,"gifts":[Gifts...]}}. */
    private void showPrizes(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing result field reads as -1, so such a reply is treated as an error and its
            // message is shown.
            if (json.optInt("result", -1) != 0) {
                showToast(json.optString("message"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            List<Gifts> gifts = JsonUtils.fromJson(data.getJSONArray("gifts").toString(),
                    new TypeToken<List<Gifts>>() {
                    }.getType());
            // A null or empty list returns early and keeps the play button disabled.
            if (gifts == null || gifts.isEmpty()) {
                return;
            }
            prizes.clear();
            prizes.addAll(gifts);
            priceView.setText(activity.getString(R.string.turntable_price, data.optInt("diamonds")));
            // Posted to the wheel so that layoutPrizes runs after layout, once getWidth and
            // getHeight are no longer zero.
            wheel.post(this::layoutPrizes);
            playButton.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Places the prize icons on a circle, the first at the top, going clockwise. */
    private void layoutPrizes() {
        wheel.removeAllViews();
        int size = DensityUtils.dp2px(activity, 44);
        // Icon centres sit one icon size in from the edge: a 600 px wide wheel with 132 px icons
        // gives a radius of 300 − 132 = 168.
        float radius = wheel.getWidth() / 2f - size;
        for (int i = 0; i < prizes.size(); i++) {
            // Each prize sits at i/n of a full turn, clockwise from the top. With 8 prizes, index
            // 2 is at 90°, where sin is 1 and cos is 0, so its icon lands right of centre at
            // mid-height.
            double angle = Math.toRadians(360.0 * i / prizes.size());
            ImageView icon = new ImageView(activity);
            GlideUtils.loadImage(prizes.get(i).getIcon(), icon);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.leftMargin = (int) (wheel.getWidth() / 2f + radius * Math.sin(angle) - size / 2f);
            lp.topMargin = (int) (wheel.getHeight() / 2f - radius * Math.cos(angle) - size / 2f);
            wheel.addView(icon, lp);
        }
    }

    private void play() {
        if (spinning) {
            return;
        }
        spinning = true;
        playButton.setEnabled(false);
        ApiClient.getInstance().playGame(peerUid, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                onPlayed(result);
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                stopSpin();
                showToast(activity.getString(R.string.request_net_err));
            }
        });
    }

    /** Expects {"result":0,"data":{"giftId":id,"uid":gType}}; result 8 means not enough diamonds. */
    private void onPlayed(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("result", -1);
            if (code != 0) {
                stopSpin();
                showToast(code == 8 ? activity.getString(R.string.custom_not_enough) : json.optString("message"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // gType is read from the "uid" field of data and passed to onWin unchanged.
            int giftId = data.getInt("giftId");
            int gType = data.getInt("uid");
            // Prizes are matched on getUid against giftId. If none matches, the spin ends with no
            // animation and no callback.
            for (int i = 0; i < prizes.size(); i++) {
                if (prizes.get(i).getUid() == giftId) {
                    spinTo(i, gType);
                    return;
                }
            }
            stopSpin();
        } catch (JSONException e) {
            stopSpin();
            e.printStackTrace();
        }
    }

    private void spinTo(int index, int gType) {
        // Starting from the current angle modulo 360 avoids a visible jump: after a spin that
        // ended at 2070°, the next one starts at 270°.
        float start = wheel.getRotation() % 360;
        // Five full turns, plus the turn that brings the prize to the top: rotating clockwise by
        // 360 − 360·index/n moves the icon at 360·index/n round to 360°. For index 2 of 8, that is
        // 1800 + 270 = 2070°; index 0 gives 2160°, six whole turns.
        float target = 360 * 5 + (360 - 360f * index / prizes.size());
        ObjectAnimator animator = ObjectAnimator.ofFloat(wheel, View.ROTATION, start, target);
        // Four seconds with deceleration, so the wheel slows into the target.
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the callbacks run, and onWin always comes before
                // onFinish.
                stopSpin();
                listener.onWin(prizes.get(index), gType);
                listener.onFinish();
            }
        });
        animator.start();
    }

    private void stopSpin() {
        spinning = false;
        playButton.setEnabled(true);
    }

    private void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
