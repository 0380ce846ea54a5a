/*
 * Subclasses call setupViews, setupTimers and the video setup methods once their views are bound.
 * onRelease undoes this work: it cancels the timers, removes the IM handler and gift receiver, and
 * releases the gift manager. IM events arrive through a main-looper handler into onCallEvent, and
 * peer gifts through an in-app broadcast into onGiftReceived; both are hooks the call screens
 * override. Gift rows and full-screen gift effects share a queue that plays one effect at a time.
 * The diamond and gift counters feed updateCoins and the call record written at the end.
 */
package com.weltatra.yizhiliao.activity.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.gift.GiftManager;
import com.weltatra.yizhiliao.rongcloud.ui.message.CallStatusMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;

import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The part both one-to-one video call screens share (the caller's CallingChatActivity and the
 * callee's VideoChatAnchorActivity): video views, the call clock, the gift panel and gift
 * animations, coins, the remaining-time tip, reporting the peer and telling the peer how the call
 * ended. Subclasses drive the call itself.
 */
public abstract class VideoChatBaseActivity extends BaseActivity {

    LinearLayout view_voice;
    FrameLayout bigContainer;
    FrameLayout smallContainer;
    TextView nameTv;
    TextView timeTv;
    LinearLayout llgiftcontent;
    LinearLayout giftWholeLayout;
    TextView balanceTv;
    TextView claatimeTv;
    TextView warnTv;
    ImageView img_turntable;
    LottieAnimationView big_gift_view;
    ImageView mohuImg;
    RelativeLayout chargeLayout;
    ImageView switchImg;
    LinearLayout jingbiLayout;
    TextView jingbiTv;
    RelativeLayout giftbottomLayout;
    ViewPager toolbox_pagers_face;
    LinearLayout face_dots_container;
    TextView banlanceTv;
    TextView giftChargeTv;

    /** Seconds ticked by the clock since it first started; talk time is measured from startSeconds. */
    static volatile int currentSeconds;
    /**
     * Static and volatile: the clock's timer thread writes these and the UI thread reads them.
     * Being static, the values carry over from one call screen to the next.
     */
    static volatile int startSeconds;

    String channelName;
    String remoteUid;
    Broadcaster broadcaster;
    int chatTime;
    int renewCount;
    int videoCandy;
    int giftCandy;
    String callTime;
    /**
     * Null until recordChat has made the folder for this call.
     */
    String recordPath;
    Timer timer;
    /**
     * Created by setupTimers and used only for the ten-second hide of the time tip.
     */
    Timer callTimer;
    Animation turntableAnimation;
    /**
     * True only for broadcasters (auth 2); set in setupViews.
     */
    boolean showCoins;
    boolean remoteVideoStalled;
    /**
     * Diamond totals of gifts sent and received in this call. receivedDiamonds is added to the
     * coins shown, and both go into the call record.
     */
    int sentDiamonds;
    int receivedDiamonds;
    int giftCount;
    /**
     * Gifts waiting for their full-screen effect, played front first.
     */
    final List<Gifts> giftQueue = new ArrayList<>();

    View.OnClickListener blurClickListener = v -> {
        // Stops or resumes sending the own camera picture to the peer.
        boolean blurred = !v.isSelected();
        // Selected means the picture is withheld; each tap flips the state.
        v.setSelected(blurred);
        rtcEngine().muteLocalVideoStream(blurred);
    };

    private GiftManager giftManager;
    /**
     * True while an effect plays, so new gifts only join the queue.
     */
    private boolean playingGiftEffect;
    /**
     * Open gift rows by key; an entry exists until its three-second remover runs.
     */
    private final Map<String, GiftRow> giftRows = new HashMap<>();

    /**
     * Bound to the main looper so onCallEvent always runs on the UI thread, whatever thread the IM
     * layer posts from.
     */
    private final Handler imHandler = new Handler(Looper.getMainLooper(), msg -> {
        onCallEvent(msg.what);
        return true;
    });

    private final BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extra carries the gift id.
            onGiftReceived(intent.getStringExtra("intend_data"));
        }
    };

    @Override
    protected void initListener() {
        // Tapping the big video closes the gift panel.
        bigContainer.setOnClickListener(v -> giftbottomLayout.setVisibility(View.GONE));
        giftChargeTv.setOnClickListener(v -> openActivity(AccountActivity.class, "0"));
    }

    @Override
    protected void onRelease() {
        // The receiver, handler and gift manager come from setupViews, which must have run first;
        // unregisterReceiver throws for a receiver that was never registered.
        stopTimers();
        RongChatManager.removeHandler(imHandler);
        unregisterReceiver(giftReceiver);
        giftManager.release();
        // The queue is emptied before the animation is cancelled, so any end callback the cancel
        // triggers finds nothing left and only hides the view.
        giftQueue.clear();
        big_gift_view.cancelAnimation();
    }

    /** The gift picked in the gift panel; subclasses send it. */
    public void onGiftSent(Gifts gift) {
        giftbottomLayout.setVisibility(View.GONE);
    }

    /** A gift the peer sent arrived over IM; subclasses fetch and show it. */
    public void onGiftReceived(String giftId) {
        // The count rises only here, so an override that doesn't call through leaves giftsReceived
        // short.
        giftCount++;
    }

    /** Call progress: 0 none, 1 ringing, 2 in call; a hook for subclasses. */
    public void onCallStatus(int status) {
    }

    /** Every IM event code that reaches the call screen. */
    public void onCallEvent(int event) {
        // 1002: the IM server blocked this account or signed it in elsewhere.
        if (event == 1002) {
            onCutDownForbidden();
        }
    }

    public void onCutDownForbidden() {
        // The base behaviour only shows a toast; the call keeps running unless a subclass acts.
        showToast(getString(R.string.unauthorized_access));
    }

    void setupViews() {
        turntableAnimation = AnimationUtils.loadAnimation(this, R.anim.rotary_animation);
        warnTv.setText(R.string.video_warn);
        warnTv.setVisibility(View.INVISIBLE);
        Broadcaster self = MyApplication.getUserInfo();
        // Broadcasters earn coins from the call; users only spend.
        showCoins = self.getAuth() == 2;
        // Fills the my_count2 pattern with the own deposit.
        balanceTv.setText(String.format(getString(R.string.my_count2), String.valueOf(self.getDeposit())));

        giftManager = new GiftManager(this);
        giftManager.setLayoutResource(toolbox_pagers_face, face_dots_container, banlanceTv, giftChargeTv);
        // A gift picked in the panel reaches onGiftSent, where subclasses send it.
        giftManager.setiGridViewClickListener(this::onGiftSent);
        giftManager.setGiftsData(MyApplication.getInstance().getGifts());

        // When an effect ends or fails to load, the next queued one starts, so the queue drains
        // one effect at a time.
        big_gift_view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playNextGiftEffect();
            }
        });
        big_gift_view.setFailureListener(error -> playNextGiftEffect());

        // Not exported, so only broadcasts sent from within this app reach the gift receiver.
        registerReceiver(giftReceiver, new IntentFilter("gift_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        RongChatManager.addHandler(imHandler);
    }

    /** Starts the one-second call clock; callTimer carries the remaining-time tip. */
    void setupTimers() {
        timer = new Timer();
        // Ticks once a second after a one-second delay, on the timer's own thread, until
        // stopTimers cancels it.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                currentSeconds++;
            }
        }, 1000, 1000);
        // Must exist before showCallTimeTip schedules on it.
        callTimer = new Timer();
    }

    void stopTimers() {
        // The null checks let stopTimers run even if setupTimers never did. A cancelled Timer
        // accepts no new tasks, so the tip can't be scheduled after this.
        if (timer != null) {
            timer.cancel();
        }
        if (callTimer != null) {
            callTimer.cancel();
        }
    }

    /** 2: in call, the gift panel closed; 3: the gift panel opens with fresh gifts and balance. */
    void switchMode(int mode) {
        // Any value other than 3 acts as 2.
        if (mode == 3) {
            giftManager.setGiftsData(MyApplication.getInstance().getGifts());
            banlanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
        } else {
            giftbottomLayout.setVisibility(View.GONE);
        }
    }

    void setupLocalVideo(FrameLayout container) {
        SurfaceView view = new SurfaceView(this);
        container.addView(view);
        // Previews the own camera into the new surface under the own RTC uid from config.
        worker().preview(true, view, config().mUid);
    }

    void setupRemoteVideo(FrameLayout container, String uid) {
        SurfaceView view = new SurfaceView(this);
        container.addView(view);
        // uid must be a decimal number. RENDER_MODE_HIDDEN fills the view and crops whatever
        // overflows.
        rtcEngine().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(uid)));
    }

    /** Shows the remaining-time tip that the caller has filled in, for ten seconds. */
    void showCallTimeTip() {
        claatimeTv.setVisibility(View.VISIBLE);
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run off the UI thread, so the hide is posted back to it.
                runOnUiThread(() -> claatimeTv.setVisibility(View.GONE));
            }
        }, 10000);
    }

    /** Slides the view once across the screen from right to left. */
    void startTransAnimation(TextView view) {
        View parent = (View) view.getParent();
        // Cancels a slide still running, so a new one restarts from the right edge.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // Starting at the parent's width puts the view just past the right edge, and ending at
        // minus its own width puts it just past the left. It therefore crosses fully in eight
        // seconds and is then hidden.
        view.setTranslationX(parent.getWidth());
        view.animate().translationX(-view.getWidth()).setDuration(8000)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }

    /** Coins earned so far: the started minutes at the own per-minute price plus gifts received. */
    void updateCoins(int seconds, int chargeValues) {
        // Every started minute counts in full. For example, 125 seconds at 30 per minute gives (2
        // + 1) × 30 = 90, plus receivedDiamonds.
        jingbiTv.setText(String.valueOf((seconds / 60 + 1) * chargeValues + receivedDiamonds));
    }

    /** Sends the gift to the peer as an IM gift message, so the peer's screen shows it. */
    void sendGiftMessage(Gifts gift, int count) {
        // The gift id, icon, name and price travel with the count; remoteUid must parse as an int
        // for the recipient field.
        GiftMessage message = new GiftMessage(count, gift.getUid(), gift.getIcon(), gift.getName(),
                String.valueOf(gift.getDiamonds()));
        message.setContent(gift.getName());
        message.setTouid(Integer.parseInt(remoteUid));
        RongChatManager.sendPrivateMessage(remoteUid, message);
    }

    /**
     * Shows a row "gift xN" in the gift list for three seconds (direction 1 sent, 2 received);
     * repeats of the same key within that time raise N. With withEffect, the gift's full-screen
     * animation is queued as well.
     */
    void showGiftAnimation(String key, Gifts gift, int direction, boolean withEffect) {
        // For example, the same key shown twice within three seconds gives one row with count 2.
        // After three quiet seconds the row goes away, and the next show starts again at 1.
        GiftRow row = giftRows.get(key);
        if (row == null) {
            row = new GiftRow(key, gift);
            giftRows.put(key, row);
            llgiftcontent.addView(row.view);
        }
        row.count++;
        row.text.setText(getString(direction == 1 ? R.string.gift_row_sent : R.string.gift_row_received,
                gift.getName(), row.count));
        // Every repeat pushes the removal back to three seconds from now.
        row.view.removeCallbacks(row.remover);
        row.view.postDelayed(row.remover, 3000);

        // Only gifts with an effect URL join the queue. If nothing is playing, playback starts at
        // once; otherwise the gift waits for the current effect.
        if (withEffect && !TextUtils.isEmpty(gift.getAnimEffectUrl())) {
            giftQueue.add(gift);
            if (!playingGiftEffect) {
                playNextGiftEffect();
            }
        }
    }

    private void playNextGiftEffect() {
        // An empty queue ends the chain and hides the view until the next gift.
        if (giftQueue.isEmpty()) {
            playingGiftEffect = false;
            big_gift_view.setVisibility(View.GONE);
            return;
        }
        playingGiftEffect = true;
        big_gift_view.setVisibility(View.VISIBLE);
        // remove(0) takes the oldest gift, so effects play in arrival order.
        big_gift_view.setAnimationFromUrl(giftQueue.remove(0).getAnimEffectUrl());
        big_gift_view.playAnimation();
    }

    /**
     * One row in the gift list: the icon and text, the count, and the runnable that removes the
     * row from both the list and giftRows.
     */
    private class GiftRow {
        final LinearLayout view = new LinearLayout(VideoChatBaseActivity.this);
        final TextView text = new TextView(VideoChatBaseActivity.this);
        final Runnable remover;
        int count;

        GiftRow(String key, Gifts gift) {
            view.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(VideoChatBaseActivity.this);
            // 36 dp in pixels; at density 2 that is 72.
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            view.addView(icon, new LinearLayout.LayoutParams(size, size));
            text.setTextColor(Color.WHITE);
            view.addView(text);
            Glide.with(VideoChatBaseActivity.this).load(gift.getIcon()).into(icon);
            remover = () -> {
                llgiftcontent.removeView(view);
                giftRows.remove(key);
            };
        }
    }

    /** Sends the peer the call's end state (1 cancelled or failed, 2 peer hung up, 3 timeout, 4 done). */
    void notifyCallEnd(int status) {
        // Uses the call time string when one was set, and otherwise formats chatTime.
        String duration = TextUtils.isEmpty(callTime) ? DateUtils.formatTime(chatTime) : callTime;
        // The third field is the send time in epoch millis, as a string.
        CallStatusMessage message = new CallStatusMessage(duration, status, String.valueOf(System.currentTimeMillis()));
        RongChatManager.sendPrivateMessage(remoteUid, message);
    }

    /** Writes this call's record into its own folder; recordPath then points there for upload. */
    void recordChat(String channel, int seconds) {
        // Each channel gets its own folder under the app's private files dir, so records of
        // different calls stay apart; the same channel a second time rewrites its call.json.
        File dir = new File(getFilesDir(), "call_record/" + channel);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // If the folder can't be made, nothing is written and recordPath keeps its previous
            // value.
            return;
        }
        recordPath = dir.getAbsolutePath();
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("channel", channel);
        record.put("peer", remoteUid);
        record.put("seconds", seconds);
        record.put("sentDiamonds", sentDiamonds);
        record.put("receivedDiamonds", receivedDiamonds);
        record.put("giftsReceived", giftCount);
        record.put("endTime", System.currentTimeMillis());
        // Try-with-resources closes the writer even on failure. A failed write is only logged, and
        // recordPath still points at the folder.
        try (FileWriter writer = new FileWriter(new File(dir, "call.json"))) {
            writer.write(JsonUtils.toJson(record));
        } catch (IOException e) {
            LogUtils.error("VideoChatBaseActivity", "call record not written: " + e.getMessage());
        }
    }

    /** Tells the peer over RTM that this side hung up. */
    void sendHangupMessage() {
        // The id "-1" and the event "call-end" mark the message as a hang-up for the peer.
        MessageBase base = new MessageBase("-1", getString(R.string.cut_down_call), System.currentTimeMillis());
        base.setEvent("call-end");
        String json = JsonUtils.toJson(new com.weltatra.yizhiliao.entity.Message(base));
        AgoraLoginManager.getInstance().sendMessage(remoteUid, json, "-1");
    }

    /** Lets the user report the peer with one of the listed reasons. */
    void report() {
        String[] reasons = getResources().getStringArray(R.array.report);
        new AlertDialog.Builder(this)
                .setTitle(R.string.report)
                .setItems(reasons, (dialog, which) -> ApiClient.getInstance().report(remoteUid, reasons[which], new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        showToast(getString(R.string.retport_succ));
                    }
                }))
                .show();
    }

    /** Logs a failed request: its address, the callback that saw it and the screen. */
    void reportError(String url, String event, String screen) {
        // The screen name is the log tag, followed by the event and the url.
        LogUtils.error(screen, event + " " + url);
    }
}
