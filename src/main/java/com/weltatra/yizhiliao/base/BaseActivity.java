/*
 * Gives every screen shared helpers on top of the lifecycle hooks described below. reply() turns a
 * request's answer into a message on the handler, so results reach doHandler on the main thread.
 * savedAccount and handleUnauthorized keep the stored user and the sign-in state consistent with
 * the server. The engine accessors all go through worker(), which starts the shared Agora thread
 * on first use.
 */
package com.weltatra.yizhiliao.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.handler.MessageHandler;
import com.weltatra.yizhiliao.handler.WeakHandler;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.agora.openvcall.model.EngineConfig;
import io.agora.openvcall.model.MyEngineEventHandler;
import io.agora.openvcall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import java.util.Map;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: setWindowFlags,
 * initLanguage, setContentView(getLayoutId()) with ButterKnife binding, initData, initView,
 * initListener, logic, registerHandler and initUIandEvent; the Agora worker thread starts when a
 * screen first asks for it (worker()).
 * onStop runs onLeave; onDestroy runs unregisterHandler, deInitUIandEvent and onRelease.
 * Messages sent to handler reach doHandler on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements MessageHandler {

    /**
     * One per screen; onDestroy clears its queue.
     */
    protected Handler handler = new WeakHandler<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlags();
        initLanguage();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initData();
        initView();
        initListener();
        logic();
        // Runs after the views are bound and logic() has run, so messages that arrive once
        // registered find the screen ready.
        registerHandler();
        initUIandEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onLeave();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy, while the views and fields are still usable.
        unregisterHandler();
        deInitUIandEvent();
        onRelease();
        // Drops queued messages and posted runnables, so none reach doHandler after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /** Window flags that must be set before the content view. */
    protected void setWindowFlags() {
    }

    protected void initLanguage() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void logic() {
    }

    /** Registers handler where messages come from (such as RongChatManager). */
    protected void registerHandler() {
    }

    protected void unregisterHandler() {
    }

    /** Sets up what needs the Agora engine. */
    protected void initUIandEvent() {
    }

    protected void deInitUIandEvent() {
    }

    /** The screen is no longer visible. */
    protected void onLeave() {
    }

    /** The screen is being destroyed. */
    protected void onRelease() {
    }

    @Override
    public void doHandler(Message msg) {
    }

    /**
     * The common top bar's back button closes the screen.
     */
    protected void initCommon() {
        View back = findViewById(R.id.top_bar_backImg);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    /** The plain top bar (layout title_bar_simple): back closes the screen, its text shows the title. */
    protected void initTitleBar(CharSequence title) {
        // The layout must contain top_bar_titleTv, or the cast line throws a NullPointerException.
        initCommon();
        ((TextView) findViewById(R.id.top_bar_titleTv)).setText(title);
    }

    /**
     * Lays the content out behind a transparent status bar; the screen moves its top bar down.
     */
    protected void initStatusBar() {
        Window window = getWindow();
        // The status bar colour only applies when the translucent flag is off and the window draws
        // the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The layout then extends under the status bar, while STABLE keeps the insets the same
        // when the system bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** A request's answer: its body as message what, a failure as 104. */
    protected HttpCallback reply(final int what) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The body travels as msg.obj. The failure message has no object, so doHandler
                // must not read obj for what 104.
                handler.obtainMessage(what, result).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                handler.obtainMessage(104).sendToTarget();
            }
        };
    }

    /** The account that an edit of it answered, made the user's own; null, after saying why, when it was refused. */
    protected Broadcaster savedAccount(String answer) {
        // An answer that does not parse shows the generic request error. A refused edit shows the
        // server's message, and showToast skips an empty one.
        BroadcasterInfoResult saved = JsonUtils.fromJson(answer, BroadcasterInfoResult.class);
        if (saved == null || saved.getResult() != 0) {
            showToast(saved == null ? getString(R.string.request_err) : saved.getMessage());
            return null;
        }
        // The accepted account is stored as the signed-in user and written to disk before it is
        // returned.
        MyApplication.setUserInfo(saved.getData());
        return saved.getData();
    }

    public void showToast(String text) {
        // Null or empty text shows nothing, so callers can pass server messages unchecked.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLongToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a screen with data as its "intend_data" extra.
     */
    protected void openActivity(Class<?> cls, String data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }

    /**
     * The session is no longer valid (code 1002: signed in elsewhere, blocked or unauthorized):
     * drops the stored credentials and user, signs out of Agora and RongCloud, and opens the
     * login screen in a fresh task.
     */
    protected void handleUnauthorized(Activity activity) {
        // These are the stored preference keys cleared on sign-out; other preferences stay.
        for (String key : new String[]{"apikey", "RTMtoken", "RCtoken", "channel", "joinKey"}) {
            PrefsManager.getInstance().remove(key);
        }
        MyApplication.setUserInfo(null);
        AgoraLoginManager.getInstance().logout();
        RongChatManager.logout();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes every existing screen, so back cannot return into the
        // signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** The engine's thread, started by the first screen that uses it. */
    protected WorkerThread worker() {
        // Only the first call creates the thread, and it blocks until the thread is ready; later
        // calls return at once.
        MyApplication.getInstance().initWorkerThread();
        return MyApplication.getInstance().getWorkerThread();
    }

    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected MyEngineEventHandler event() {
        return worker().eventHandler();
    }
}
