/*
 * Base for full-screen dialog fragments. onCreateView removes the title and sets the background,
 * then inflates the subclass layout and binds its views. It then creates a UI handler and a
 * background handler on a new thread, and finally calls InitView, logic and initListener in that
 * order. Subclasses supply the layout id and those three hooks. onResume stretches the dialog
 * window to match the parent in both directions. Helpers start activities with an optional
 * "intend_data" extra, show short toasts and sign the user out.
 */
package com.weltatra.chatroom.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.handler.MessageHandler;
import com.weltatra.yizhiliao.handler.WeakHandler;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;

public abstract class BaseDiaogFragment extends DialogFragment implements View.OnClickListener, MessageHandler {

    protected final static int HAND_MSG_ERR = 104;
    protected final static int HAND_CODE_OK = 101;
    Unbinder unbinder;
    /**
     * Both handlers are rebuilt on every onCreateView, so a handler kept from an earlier view is
     * not the current one.
     */
    protected WeakHandler<BaseDiaogFragment> uiHandler;
    protected WeakHandler<BaseDiaogFragment> backgroundHandler;
    private HandlerThread handlerThread;


    public void intentActivity(Class<?> t) {
        Intent intent = new Intent(getActivity(), t);
        startActivity(intent);
    }

    public void intentActivity(Class<?> t, String data) {
        Intent intent = new Intent(getActivity(), t);
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }

    public void intentActivity(Class<?> t, int data) {

        Intent intent = new Intent(getActivity(), t);
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }

    /**
     * Calls handleMessage directly instead of posting, so the message is handled on the caller's
     * thread; uiHandler is null until onCreateView has run.
     */
    @Override
    public void doHandler(Message msg) {
        uiHandler.handleMessage(msg);
    }

    /**
     * Forwards to the no-argument onAttach hook, which subclasses override to run code at attach
     * time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttach();
    }


    /**
     * Blanks the apikey, RTMtoken, channel and joinKey preferences, empties the account file and
     * logs out of the login manager. It then opens LoginActivity with CLEAR_TOP, which removes
     * activities above an existing LoginActivity in the task. mContext is used only to build the
     * intent.
     */
    protected void logOut(Context mContext) {

        PrefsManager.getInstance().putString("apikey", "");
        PrefsManager.getInstance().putString("RTMtoken", "");
        PrefsManager.getInstance().putString("channel", "");
        PrefsManager.getInstance().putString("joinKey", "");
        StorageUtil.writeFile("account", "", Context.MODE_PRIVATE);
        AgoraLoginManager.getInstance().logout();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public void onAttach() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(LayoutId(), container, false);
        // Binding happens before InitView so that subclass bound fields are set when the hooks
        // run; the binding is released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        uiHandler = new WeakHandler<BaseDiaogFragment>(this);

        // Each view creation starts a new background thread named after the concrete class; it
        // quits when the view is destroyed. backgroundHandler runs on its looper.
        handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        backgroundHandler = new WeakHandler<BaseDiaogFragment>(this, handlerThread.getLooper());
        // Fixed order: views are set up first, then logic runs, then listeners are attached.
        InitView(view, savedInstanceState);
        logic();
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Quitting drops any messages still queued on the background thread; the next onCreateView
        // starts a fresh thread.
        handlerThread.quit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    abstract protected int LayoutId();

    abstract protected void InitView(View view, Bundle arg);

    abstract protected void logic();

    abstract protected void initListener();

    @Override
    public void onResume() {
        super.onResume();
        // Both dimensions are set to MATCH_PARENT, so the dialog covers the screen whatever size
        // the layout would give it.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        super.onResume();
    }


    /**
     * Uses the host activity as context, so it needs the fragment to be attached.
     */
    public void showFgToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

}
