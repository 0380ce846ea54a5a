/*
 * Shows the user's chat conversations from the local ChatDatabase and keeps them current. logic()
 * applies the first 20 records and wires the adapter. A top pull or the mark-all-read menu runs
 * loadMessages, which loads every record on a ThreadUtil worker. Both paths go through
 * applyRecords, which starts profile lookups for uids missing from BroadcasterCache and posts
 * message 101. doHandler then refills messagelist and releases mLoadLock, which makes loadMessages
 * drop new calls while a load is running. Taps open a chat and mark it read, long presses delete
 * one conversation, and the top-right menu clears or marks everything read.
 */
package com.weltatra.chatroom.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.MessageAdapter;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.model.RecycleViewItemClickSupport;
import com.weltatra.yizhiliao.result.CommonParseModel;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.ThreadUtil;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists chat records from ChatDatabase. A pull from the top reloads them in the background.
 * messagelist is the one list the adapter renders, so loads refill it in place, on the main thread
 * where message 101 notifies the adapter, and never swap the reference.
 */
public class MessageFragment extends BaseFragment {

    /**
     * These views are found by id in InitView; the generated binder only attaches the rightImg
     * click.
     */
    ImageView backImg;
    TextView titleText;
    RecyclerView recyclerView;
    SwipyRefreshLayout refreshLayout;
    RelativeLayout emptyLayout;
    ImageView rightImg;

    private MessageAdapter adapter;
    /**
     * Set by applyRecords: true when the last load returned records, which tells doHandler to
     * replace the list; false leaves the shown list as it was.
     */
    private boolean isRef = true;
    private List<ChatRecordModel> messagelist = new ArrayList<>();

    @Override
    protected int LayoutId() {
        return R.layout.message_frg;
    }

    @Override
    protected void InitView(View view, Bundle savedInstanceState) {

        // The top bar views sit inside the toplayout container, so each one is looked up through
        // it.
        backImg = (ImageView) view.findViewById(R.id.toplayout).findViewById(R.id.top_bar_backImg);
        titleText = (TextView) view.findViewById(R.id.toplayout).findViewById(R.id.top_bar_titleTv);
        rightImg = (ImageView) view.findViewById(R.id.toplayout).findViewById(R.id.top_bar_rightImg);

        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);

        titleText.setText(R.string.main2);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.mipmap.icon_top_right_black);

        backImg.setVisibility(View.GONE);
        //初始化RecyclerView的布局管理者
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void initListener(){
        // Needs adapter to exist; logic() creates it before calling this method.
        adapter.setOnAvatarClickListener(uid -> {
            intentActivity(MemberInfoActivity.class,uid);
        });

        RecycleViewItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (recyclerView, position, v) -> {
                    // Skips stale or out-of-range positions, for example a tap delivered after
                    // clear-all emptied the list.
                    if (position < 0 || messagelist.size() <= 0 || position > messagelist.size() - 1) {
                        return;
                    }
                    ChatRecordModel model = messagelist.get(position);
                    // Clears the row's badge in memory only; the database is marked read in
                    // openChat.
                    model.setUnreadNum(0);
                    // The count is read before openChat marks the uid read, so it still holds the
                    // number to report. For example, 3 unread leads to a read_message broadcast
                    // carrying 3.
                    int count = ChatDatabase.getInstance().getUnreadCount(model.getUid());
                    openChat(model.getUid(), count);
                }
        );

        RecycleViewItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(
                (recyclerView, position, v) -> {
                    // The same positions as a tap are ignored.
                    if (position < 0 || position > messagelist.size() - 1) {
                        return false;
                    }
                    confirmDelete(position);
                    return true;
                }
        );
    }

    @Override
    protected void logic() {
        //从本地数据库加载聊天记录
        applyRecords(ChatDatabase.getInstance().loadRecords(20));
        // applyRecords above only queues message 101, so this adapter already exists when
        // doHandler refills messagelist and notifies it.
        adapter = new MessageAdapter(getContext(), messagelist);
        recyclerView.setAdapter(adapter);

        //刷新组件
        refreshLayout.setDirection(RefreshDirection.TOP);
        refreshLayout.setOnRefreshListener(direction -> {
            if (direction == RefreshDirection.TOP) {
                isRef = true;
                // Dropped while an earlier load still holds mLoadLock; that load's message 101
                // then stops the spinner.
                loadMessages();
            }
        });

        initListener();
    }

    @OnClick(R.id.top_bar_rightImg)
    public void rightClick(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.main_message);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mune_clear:
                        DialogUtil.showConfirmDialog(getActivity(), true, R.string.txt_null, R.string.clearallmsg, (dialog, which) -> {
                            DialogUtil.showLoading(getActivity());
                            // Runs before clearAll, so the stored sent count is taken while the
                            // database still holds the records.
                            saveSendMsgCount();
                            ChatDatabase.getInstance().clearAll();
                            // new Handler() uses the looper of the thread handling the click, the
                            // main thread, so this block runs there after a fixed 1 s with the
                            // loading dialog shown.
                            new Handler().postDelayed(() -> {
                                DialogUtil.dismissLoading();
                                // Cleared in place to keep the adapter's reference. The empty view
                                // is shown here directly because doHandler only ever hides it.
                                messagelist.clear();
                                emptyLayout.setVisibility(View.VISIBLE);
                                updateAdapter();
                                MainActivity.instance.setUnreadBadge(0);
                            }, 1000);
                        }, (dialog, which) -> {

                        });
                        break;
                    case R.id.mune_read:
                        DialogUtil.showLoading(getActivity());
                        ChatDatabase.getInstance().markAllRead();
                        new Handler().postDelayed(() -> {
                            DialogUtil.dismissLoading();
                            // loadMessages returns at once and refills the list later through
                            // message 101, so updateAdapter here only redraws the current list. If
                            // a load already holds mLoadLock, no reload happens.
                            loadMessages();
                            updateAdapter();
                            MainActivity.instance.setUnreadBadge(0);
                        }, 1000);
                        break;
                }
                return false;
            }
        });
    }

    // 查询用户信息（网络异步）
    private void fetchMemberInfo(String uid) {
        LogUtils.debug("getMemberInfo", "uid:" + uid);
        // These two uids never trigger a lookup. Callers pass only non-null uids; a null would
        // throw at equals.
        if (uid.equals("9999") || uid.equals("10000")) {
            return;
        }
        LogUtils.info("查询 获取用户信息：" + uid);

        // Asynchronous: the method returns before the response arrives. A profile is cached only
        // when result is 0, and an uncached uid is asked for again on the next load.
        ApiClient.getInstance().getMemberInfo(uid, new HttpCallback() {
            @Override
            public void onSuccess(String message) {
                LogUtils.info("用户信息：" + message);
                CommonParseModel<SimpleBroadcaster> model = JsonUtils.fromJson(message, new TypeToken<CommonParseModel<SimpleBroadcaster>>() {
                }.getType());
                if (model != null && model.getResult() == 0) {
                    BroadcasterCache.getInstance().put(model.data);
                }
            }
        });
    }
    /**
     * Default load job: it reads every record, not just the first 20, and calls applyRecords on
     * the worker, so lookups and their sleeps run inline before message 101 is posted.
     */
    private Runnable loadTask = () -> {
        LogUtils.debug("线程", Thread.currentThread().getName());
        List<ChatRecordModel> tmpRecords = ChatDatabase.getInstance().loadAllRecords();
        applyRecords(tmpRecords);
    };
    /**
     * True when no load is running; loadMessages clears it and message 101 in doHandler sets it
     * back.
     */
    private boolean mLoadLock = true;

    /**
     * synchronized makes the check and clear of mLoadLock a single step for callers on different
     * threads. Does nothing while the fragment is detached.
     */
    public synchronized  void loadMessages() {
        if (!isAdded()) {
            return;
        }
        LogUtils.debug("线程--加载消息", Thread.currentThread().getName());
        if (mLoadLock) {
            mLoadLock = false;
            if(loadTask == null){
                loadTask = () -> {
                    LogUtils.debug("线程", Thread.currentThread().getName());
                    List<ChatRecordModel> tmpRecords = ChatDatabase.getInstance().loadAllRecords();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    applyRecords(tmpRecords);
                };
            }
            // Runs on a ThreadUtil worker; the lock stays cleared until doHandler handles this
            // load's message.
            ThreadUtil.INSTANCE.execute(loadTask);
        }
    }

    /**
     * Null or empty input leaves the list unchanged and sets isRef false. Message 101 is always
     * posted, with the records, so the spinner stops and the load lock is released; its handler
     * refills the list. On a worker thread, lookups run
     * inline with a 1 s sleep per uncached uid. For example, 5 uncached uids delay message 101 by
     * about 5 s.
     */
    private void applyRecords(List<ChatRecordModel> records) {
        if (records != null && records.size() > 0) {
            // 主线程中不能请求网络，改到后台线程查询用户信息
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    ThreadUtil.INSTANCE.execute(() -> {
                        try {
                            for (int i = 0; i < records.size(); i++) {
                                // Only uids absent from BroadcasterCache are fetched; cached uids
                                // cost no sleep.
                                if (records.get(i).getUid() != null && BroadcasterCache.getInstance().get(records.get(i).getUid()) == null) {
                                    fetchMemberInfo(records.get(i).getUid());
                                    Thread.sleep(1000);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    for (int i = 0; i < records.size(); i++) {
                        if (records.get(i).getUid() != null && BroadcasterCache.getInstance().get(records.get(i).getUid()) == null) {
                            fetchMemberInfo(records.get(i).getUid());
                            Thread.sleep(1000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            isRef = true;
        } else {
            isRef = false;
        }

        // msg.obj carries this same list object, and doHandler copies its items into messagelist.
        Message m = handler.obtainMessage(101, records);
        m.sendToTarget();
    }

    @Override
    public void doHandler(Message msg) {
        if (msg.what == 101) {
            if (isRef) {
                // Cleared and refilled rather than reassigned, because the adapter holds this
                // list. The cast is unchecked; msg.obj is the List posted by applyRecords.
                messagelist.clear();
                messagelist.addAll((List<ChatRecordModel>) msg.obj);
                adapter.notifyDataSetChanged();
            }
            // Stopped on every message 101, including empty results, so a pull does not leave the
            // spinner running.
            refreshLayout.setRefreshing(false);
            // This only hides the empty view. An empty result does not show it; the clear-all
            // action does that.
            if (messagelist.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            }
            // Reopens the gate closed in loadMessages, so the next pull can load.
            mLoadLock = true;
        }
    }

    /**
     * Creates the adapter if logic() has not done so yet. Otherwise it hands the adapter
     * messagelist again, the object it already holds, and redraws.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new MessageAdapter(getContext(), messagelist);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(messagelist);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts ChatActivity and marks the uid read in the database. When count is above zero it
     * broadcasts read_message with that count as intend_data; a count of 0 sends nothing.
     */
    private void openChat(String uid, int count) {
        intentActivity(ChatActivity.class, uid);
        ChatDatabase.getInstance().markAsRead(uid);
        adapter.notifyDataSetChanged();
        if (count > 0) {
            Intent intent = new Intent();
            intent.setAction("read_message");
            intent.putExtra("intend_data", count);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * The row's model and uid are captured when the dialog opens. Choosing Delete removes that
     * object from the list, stores the sent count and then deletes that uid's record.
     */
    private void confirmDelete(int position) {
        final ChatRecordModel model = messagelist.get(position);
        final String uid = model.getUid();
        String[] dialogItems = {"Delete"};
        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(getActivity());
        diaBuilder.setTitle("select");
        diaBuilder.setItems(dialogItems, (dialogInterface, i) -> {
            messagelist.remove(model);
            adapter.notifyDataSetChanged();
            saveSendMsgCount();
            ChatDatabase.getInstance().deleteRecord(uid);
        });
        diaBuilder.show();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Stores, under a key built from the user's uid, the larger of the saved sent count and the
     * database's current one, so this method never lowers the saved value. Saved 12 with 5 in the
     * database keeps 12; saved 3 with 5 stores 5.
     */
    private void saveSendMsgCount() {
        int originalCount = PrefsManager.getInstance().getInt("send_msg_count" + MyApplication.getUserInfo().getUid());
        int currentCount = ChatDatabase.getInstance().getSentMessageCount();
        if (originalCount > currentCount) {
            // 取两者中较大的值
            currentCount = originalCount;
        }
        PrefsManager.getInstance().putInt("send_msg_count" + MyApplication.getUserInfo().getUid(), currentCount);
    }
}
