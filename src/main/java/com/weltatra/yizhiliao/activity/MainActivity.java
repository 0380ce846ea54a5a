package com.weltatra.yizhiliao.activity;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.chatroom.ui.MessageFragment;
import com.weltatra.chatroom.view.DialogUi;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.BootCompleteReceiver;
import com.weltatra.yizhiliao.upload.AliyunUploader;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.pay.ActivityInitHelper;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.RechargeMsgEntity;
import com.weltatra.yizhiliao.entity.RobotMessage;
import com.weltatra.yizhiliao.entity.VideoCallRecordEntity;
import com.weltatra.yizhiliao.dialog.PromptDialog;
import com.weltatra.yizhiliao.fragments.IndexFrg;
import com.weltatra.yizhiliao.fragments.SelfNewFragment;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.i.notify.RoomEventListener;
import com.weltatra.yizhiliao.model.MyofferUpdateManager;
import com.weltatra.yizhiliao.model.PowerManager;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftsResult;
import com.weltatra.yizhiliao.result.RobotMessageResult;
import com.weltatra.yizhiliao.result.StorageResult;
import com.weltatra.yizhiliao.server.ConnectionMonitor;
import com.weltatra.yizhiliao.utils.AppUtil;
import com.weltatra.yizhiliao.utils.Constants;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LocationHelper;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.AppStartupHelper;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.OrderRecorder;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.ThreadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    private SelfNewFragment selfFragment;

    @BindView(R.id.main_framelayout)
    ViewPager main_framelayout;


    private ActionReceiver receiver;
    @BindView(R.id.main0_img)
    ImageView mainImg0;
    @BindView(R.id.main2_img)
    ImageView mainImg2;
    @BindView(R.id.main3_img)
    ImageView mainImg3;
    public static MainActivity instance;
    private IndexFrg indexFrg;
    private MessageFragment chatFragment;
    boolean isDragging;
    String chatId;
    private AliyunKey aliyunKey;
    private String uploadPath;
    private AliyunUploader uploader;
    private BootCompleteReceiver bootCompleteReceiver;
    private ConnectionMonitor serverConnection;
    @BindView(R.id.unReadLayout)
    FrameLayout unReadLayout;
    @BindView(R.id.unreadView)
    TextView unreadView;

    private void loadBroadcasterInfo() {
        ApiClient.getInstance().getUserInfo(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.logWithTag("loginRongCloud", response);
                if (!TextUtils.isEmpty(response)) {
                    BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
                    if (result == null || result.getResult() != 0 || result.getData() == null) {
                        LogUtils.logWithTag("loginRongCloud", "解析失败");
                        return;
                    }
                    MyApplication.setUserInfo(result.getData());
                    loginAgoraChannel();
                }
            }
        });
    }
    private void registerMessageReceiver() {
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("main_activity_receive");
        filter.addAction("read_message");
        filter.addAction("main_activity_intent");
        filter.addAction(Constants.uploadBroadcast);
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    public void refreshIndexFragment() {
        if (indexFrg != null) {
            indexFrg.selectFollowTab();
        }
    }

    private void notifyMessageReceived() {
        LogUtils.logWithTag("RecevMessageEvent", "");
        handler.obtainMessage(5).sendToTarget();
    }

    private void onReadMessage(int status) {
        LogUtils.logWithTag("readMessageEvent", "");
        handler.obtainMessage(5).sendToTarget();
    }

    private void refreshUnreadBadge(int count) {
        setUnreadBadge(count);
    }

    private void loginAgoraChannel() {
        String userId= PrefsManager.getInstance().getUserId();
        String rtmToken= PrefsManager.getInstance().getString("RTMtoken");
        AgoraLoginManager.getInstance().setLoginListener(new RoomEventListener() {
            @Override
            public void onLoginFailed(int code) {
                LogUtils.log("onLoginFailed"+code);

                switch (code) {
                    case 103:
                    case 105:
                        goToLogin();
                        break;
                    default:
                        AgoraLoginManager.getInstance().login();
                        break;
                }
            }
            @Override
            public void onForceLogout(int code) {
                goToLogin();

            }


            @Override
            public void onLoginSuccess(String userId, String channelName) {
                LogUtils.log("agora登陆成功");
            }
        });

        AgoraLoginManager.getInstance().login(userId , rtmToken);
    }

    private void goToLogin() {
        Intent intent = getIntent();

        ApiClient.getInstance().logout(new HttpCallback());
        PrefsManager.getInstance().clear();
        Intent login = new Intent(this, LoginActivity.class);
        String args = intent.getStringExtra("args");
        if (args != null && !args.equals("") && args.equals("Login")) {
            login.putExtras(intent.getExtras());
        }
        startActivity(login);
        finish();
    }
    private void showClauseIfAgreed() {
        if (PrefsManager.getInstance().getBoolean("agree_login")) {
            new DialogUi(this).showClause(s -> {
            });
        }
    }

    private void endPreviousCall() {
        ApiClient.getInstance().endLastCall(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> stringMap) {
                LogUtils.logWithTag("MainActivity", "服务器请求错误");
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logWithTag("MainActivity", "结束上次没有结束的通话" + response);
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 7: {
                if (msg.obj != null) {
                    String ret = (String) msg.obj;
                    RechargeMsgEntity entity = JsonUtils.fromJson(ret, RechargeMsgEntity.class);
                    LogUtils.log("支付事件上报成功--3");
                    OrderRecorder.reportPending();
                }
            }
            break;
            case 40001:
                if (cachedFiles != null) {
                    int l = cachedFiles.size();
                    if (l > 0)
                        for (int i = 0; i < l; i++) {
                            if (cachedFiles.get(i).exists()) {
                                cachedFiles.get(i).delete();
                            }
                        }
                }
                break;
            case 666666:
            case 666667:
                if (cachedFiles != null) {
                    int l = cachedFiles.size();
                    if (l > 0)
                        for (int i = 0; i < l; i++) {
                            if (cachedFiles.get(i).exists()) {
                                cachedFiles.get(i).delete();
                            }
                        }
                }
                break;
            case 104:
                showToast((String) msg.obj);
                break;
            case 1002: {
                DialogUtil.showAlert(instance, false, "",
                        getString(R.string.unauthorized_access), (dialog, which) -> {
                            handleUnauthorized(MainActivity.this);
                            finish();
                        });
                break;
            }
            case 10000089: {
                Intent intent = new Intent(this, MemberInfoActivity.class);
                intent.putExtra("intend_data", (String) msg.obj);
                intent.putExtra("invite_show", -1);
                startActivity(intent);
                break;
            }
            case 1200: {
                // 上传文件结束
                if (msg.arg1 == 2) {
                    if (cachedFiles != null) {
                        int l = cachedFiles.size();
                        if (l > 0)
                            for (int i = 0; i < l; i++) {
                                if (cachedFiles.get(i).exists()) {
                                    cachedFiles.get(i).delete();
                                }
                            }
                    }
                }
            }
            break;
            // 收到聊天消息
            case 5: {
                List<ChatRecord> messages = ChatDatabase.getInstance().getUnreadRecords();
                if (messages != null) {
                    unreadCount = messages.size();
                    if (unreadCount > 0) {
                        chatFragment.loadMessages();
                        refreshUnreadBadge(unreadCount);
                    } else {
                        refreshUnreadBadge(0);
                    }
                }else {
                    refreshUnreadBadge(0);
                }
            }
            break;
        }
    }

    private void reportLocation() {

        try {


            LocationHelper.requestLocation(MainActivity.this, new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(Address addresses) {
                    if (addresses != null) {
                        ApiClient.getInstance().uploadLocation(String.valueOf(addresses.getLatitude()), String.valueOf(addresses.getLongitude()),
                                addresses.getCountryName(), addresses.getAdminArea(), addresses.getLocality(), new HttpCallback() {
                                    @Override
                                    public void onFailure(Map<String, ?> map) {
                                        Log.i("zzz", "onFailure: "+map);
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        Log.i("zzz", "onSuccess: "+s);
                                    }
                                });
                    }
                }

                @Override
                public void onLocationFailed() {

                    PrefsManager.getInstance().putString("local_city", getString(R.string.unlocal));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void updateFirebaseTopics(int groupId) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("User");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("Auth");
        if (groupId == 2) {
            FirebaseMessaging.getInstance().subscribeToTopic("Auth");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("User");
        }
    }

    private void initScreenReceiverAndServer() {
        bootCompleteReceiver = new BootCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(bootCompleteReceiver, filter);
        serverConnection = new ConnectionMonitor(this);
        serverConnection.fetchUserInfo();
    }

    private ConnectionCheckTask connectionCheckTask;

    /**
     * 每30秒检查一次连接
     */
    class ConnectionCheckTask implements Runnable {
        @Override
        public void run() {
            uiHandler.postDelayed(connectionCheckTask, 30 * 1000);
            MyApplication.getInstance().keepAlive();
            if (!AppUtil.isInVideoCall()) {
                if (serverConnection != null) {
                    if (serverConnection.isDailyRunDue()) {
                        serverConnection.handleIncomingCall();
                    } else {
                        serverConnection = null;
                    }
                }
            }
        }
    }

    private void startConnectionCheck() {
        if (connectionCheckTask == null) {
            connectionCheckTask = new ConnectionCheckTask();
            uiHandler.post(connectionCheckTask);
        }
    }

    private void stopConnectionCheck() {
        if (connectionCheckTask != null) {
            uiHandler.removeCallbacks(connectionCheckTask);
            connectionCheckTask = null;
        }
    }

    @Override
    protected void initListener() {
        registerMessageReceiver();
        main_framelayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position >= 0 && position < pageFragments.size()) {
                    selectTab(position, false);
                }
                if(position==1){
                    chatFragment.loadMessages();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: {
                        if (main_framelayout.getCurrentItem() == main_framelayout.getAdapter().getCount() - 1 && !isDragging) {
                            //不能向后滑动了
                        }
                        if (main_framelayout.getCurrentItem() == 0 && !isDragging) {
                            //不能向前滑动了
                            LogUtils.logWithTag("1", "不能向前滑动了");
                            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle());
                        }
                        isDragging = true;

                        break;
                    }
                    case ViewPager.SCROLL_STATE_DRAGGING: {
                        isDragging = false;
                        break;
                    }
                    case ViewPager.SCROLL_STATE_SETTLING: {
                        // 自动滚动中
                        isDragging = true;
                        break;
                    }
                }
            }
        });
    }
    List<BaseFragment> pageFragments = new ArrayList<>();

    private void initViewPager() {
        selfFragment = new SelfNewFragment();
        indexFrg = new IndexFrg();
        pageFragments.add(indexFrg);
        chatFragment = new MessageFragment();
        pageFragments.add(chatFragment);
        pageFragments.add(selfFragment);
        main_framelayout.setOffscreenPageLimit(3);
        main_framelayout.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position >= 0 && position < pageFragments.size()) {
                    return pageFragments.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                if (pageFragments != null) {
                    return pageFragments.size();
                }
                return 0;
            }
        });
    }

    @Override
    protected void initData() {
        initStatusBar();
        openedFromMineMessage = getIntent().getBooleanExtra("mine_message", false);
        PowerManager.getInstance().init(this);

        if (openedFromMineMessage) {
            openedFromMineMessage = false;
            currentTab = 2;
        }

        initViewPager();
        selectTab(currentTab, true);
        AgoraLoginManager.getInstance().init(this);
        RongChatManager.addHandler(handler);
        instance = this;


        preloadGiftList();
        loadBroadcasterInfo();
        endPreviousCall();
        initScreenReceiverAndServer();
        uploadLocalChatRecords();

        clearOldChatsOncePerDay();
        checkAppUpdate();
        startRobotPolling();
        reportLocation();
        onReadMessage(0);

        if (PrefsManager.getInstance().getBoolean("new_create_first") && MyApplication.getUserInfo() != null
                && MyApplication.getUserInfo().isCreated() && MyApplication.getUserInfo().getDeposit() > 0) {
            PromptDialog welcomeDialog = new PromptDialog(this, R.style.dialog,
                    getString(R.string.dialog_login, String.valueOf(MyApplication.getUserInfo().getDeposit())));
            welcomeDialog.show();
            PrefsManager.getInstance().putBoolean("new_create_first", false);
        }

        showClauseIfAgreed();
        if (MyApplication.getUserInfo() != null) {
            updateFirebaseTopics(MyApplication.getUserInfo().getAuth());
        }

        ActivityInitHelper.init(this);
        OrderRecorder.reportPending();

        AppStartupHelper.init();

        RongChatManager.init(this, DateUtils.appKey);
    }

    /**
     * 每天删除一次缓存的聊天记录
     */
    private void clearOldChatsOncePerDay() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String format = formatter.format(new Date(System.currentTimeMillis()));
        LogUtils.logWithTag("删除了", format);
        if (!PrefsManager.getInstance().getString("delete_message_chat_TIME").equals(format)) {
            ThreadUtil.INSTANCE.execute(() -> {
                ChatDatabase.getInstance().deleteOldRecords();
            });
            PrefsManager.getInstance().putString("delete_message_chat_TIME", format);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private Handler uiHandler = new Handler();//创建一个Handler

    private boolean openedFromMineMessage = false;
    private int unreadCount = 0;

    @Override
    protected void onPause() {
        super.onPause();
        stopConnectionCheck();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!AgoraLoginManager.getInstance().isLoggedIn()) {
            AgoraLoginManager.getInstance().login();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openedFromMineMessage = intent.getBooleanExtra("mine_message", false);
        if (openedFromMineMessage) {
            openedFromMineMessage = false;
            selectTab(2, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        stopConnectionCheck();
        if (uiHandler != null && robotPollTask != null) {
            uiHandler.removeCallbacks(robotPollTask);
        }
        if (bootCompleteReceiver != null) {
            unregisterReceiver(bootCompleteReceiver);
        }
        AgoraLoginManager.getInstance().logout();
        instance = null;
    }

    /**
     * 每2分钟批量获取一次机器人消息
     */
    private Runnable robotPollTask = new Runnable() {
        @Override
        public void run() {
            uiHandler.postDelayed(this, 2 * 60 * 1000);
            String robotlasttime = PrefsManager.getInstance().getString("robot_time");
            if (TextUtils.isEmpty(robotlasttime)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                robotlasttime = calendar.getTime().getTime() + "";
            }
            ApiClient.getInstance().getRobotMessages(robotlasttime, new HttpCallback() {
                @Override
                public void onSuccess(String response) {

                    RobotMessageResult result = JsonUtils.fromJson(response, RobotMessageResult.class);
                    if (result == null || result.getResult() != 0) {
                        return;
                    }
                    List<RobotMessage> robotMssages = result.getData();

                    sortRobotMessages(robotMssages);  //排序

                    saveRobotMessages(robotMssages); //保存

                    Intent intent = new Intent();
                    intent.setAction("receive_message");
                    MainActivity.this.sendBroadcast(intent);
                }
            });
        }
    };

    private void saveRobotMessages(List<RobotMessage> robotMssages) {
        if (robotMssages != null && robotMssages.size() != 0) {
            for (RobotMessage message : robotMssages) {
                sendRobotMessage(message.getText(), message.getCreatedAt(), message.getSenderId());
            }
        }
    }

    private void sendRobotMessage(String msg, String time, String sendId) {
        MessageController.insertRobotMessage(msg, sendId, time);
        Intent intent = new Intent();
        intent.setAction("main_activity_receive");
        this.sendBroadcast(intent);
    }

    private void sortRobotMessages(List<RobotMessage> robotMssages) {
        if (robotMssages != null && robotMssages.size() != 0) {
            Collections.sort(robotMssages, new Comparator<RobotMessage>() {
                @Override
                public int compare(RobotMessage robotMessage, RobotMessage robotMessage2) {
                    long x = Long.valueOf(robotMessage.getCreatedAt());
                    long y = Long.valueOf(robotMessage2.getCreatedAt());
                    if (x > y) return 1;
                    if (x == y) return 0;
                    return -1;
                }
            });
            String createTime = robotMssages.get(robotMssages.size() - 1).getCreatedAt();
            PrefsManager.getInstance().putString("robot_time", createTime);
        }
    }

    private void startRobotPolling() {
        uiHandler.removeCallbacks(robotPollTask);
        uiHandler.post(robotPollTask);
    }

    public void checkAppUpdate() {
        try {
            new MyofferUpdateManager(this, false).checkUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return;

        }

    }

    public void preloadGiftList() {
        ApiClient.getInstance().getGiftList(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.logWithTag("PreHttpWork", "response：" + response);
                GiftsResult result = JsonUtils.fromJson(response, GiftsResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    LogUtils.logWithTag("PreHttpWork", "size：" + result);
                    PrefsManager.getInstance().putString("GIFT_LIST_" + PrefsManager.getInstance().getString("serverCountry") + "21release", response);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (indexFrg != null) {
            indexFrg.updateFirstAccountVisibility();
        }
        startConnectionCheck();
        DateUtils.setLanguage(PrefsManager.getInstance().getString("language"));
        handler.obtainMessage(5).sendToTarget();

    }

    @Override
    public void onSaveInstanceState( Bundle outState,  PersistableBundle outPersistentState) {
    }


    /**
     * 关闭退出程序
     */

    private void exitOnDoubleBack() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, getText(R.string.finishApp), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    private boolean exitPending = false;


    private int currentTab = 0;

    /**
     * 底部Tab切换事件
     */

    public void selectTab(int tab, boolean select) {
        resetTabIcons();
        currentTab = tab;
        if (select) {
            main_framelayout.setCurrentItem(currentTab);
        }
        switch (tab) {
            case 0:
                mainImg0.setImageResource(R.mipmap.index_jingxuan_press);
                break;
            case 1:
                mainImg2.setImageResource(R.mipmap.index_message_press);
                break;

            case 2:
                mainImg3.setImageResource(R.mipmap.index_me_press);
                break;
        }
    }

    @OnClick({R.id.main0_layout, R.id.main1_layout, R.id.main2_layout, R.id.main3_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main0_layout:
                currentTab = 0;
                break;
            case R.id.main2_layout:
                currentTab = 1;
                break;
            case R.id.main3_layout:
                currentTab = 2;
                break;
        }
        selectTab(currentTab, true);
    }

    private void resetTabIcons() {
        mainImg0.setImageResource(R.mipmap.index_jingxuan_normal);

        mainImg2.setImageResource(R.mipmap.index_message_normal);

        mainImg3.setImageResource(R.mipmap.index_me_normal);

    }

    public void setUnreadBadge(int num) {
        try {
            if (unReadLayout == null || unreadView == null) {
                return;
            }
            if (num > 0) {
                unReadLayout.setVisibility(View.VISIBLE);
                unreadView.setText("" + num);
            } else {
                unReadLayout.setVisibility(View.INVISIBLE);
                unreadView.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (selfFragment != null) {
                selfFragment.reset();
            }
            exitOnDoubleBack();// 连续按两次再退出应用程序
        }
        return false;

    }



    /**
     * 广播接收者
     *
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logWithTag("收到消息","");
            String action = intent.getAction();
            if ("main_activity_receive".equals(action)) {
                notifyMessageReceived();

            }else if ("read_message".equals(action)) {
                // 读取未读消息
                int status = intent.getIntExtra("intend_data", 0);
                onReadMessage(status);

            }else if ("main_activity_intent".equals(action)) {
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("mine_message", true);
                MainActivity.this.startActivity(mainIntent);
            }else if (Constants.uploadBroadcast.equals(action)) {
                LogUtils.log("zzz");
                chatId = intent.getStringExtra(Constants.uploadChannel);
                String chat_record_path = intent.getStringExtra(Constants.uploadFilePath);
                if (!TextUtils.isEmpty(chat_record_path)) {
                    File file = new File(chat_record_path);
                    if (cachedFiles != null)
                        cachedFiles.clear();
                    collectFiles(file);
                    uploadCachedFiles(chatId);
                }
            }
        }
    }


    /**
     * 收集目录下的所有文件
     */
    public void collectFiles(File path) {
        if (path != null) {
            if (path.isDirectory()) {
                final File[] fileArrays = path.listFiles();
                for (final File tempFile : fileArrays) {
                    collectFiles(tempFile);
                }
            } else {

                if (cachedFiles == null)
                    cachedFiles = new ArrayList<>();
                LogUtils.log("==========》文件名字" + path.getAbsolutePath() + "-----》" + path.getName());

                cachedFiles.add(path);
            }
        } else {
            LogUtils.log("==========》文件夹不存在");

        }
    }

    private List<File> cachedFiles = new ArrayList<>();

    public void uploadCachedFiles(String channel) {

        ApiClient.getInstance().getStorageKey(new HttpCallback() {

            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    LogUtils.log("=======> storage key response received");
                    StorageResult result = JsonUtils.fromJson(response, StorageResult.class);
                    if (result == null || result.getResult() != 0) {
                        // 请求失败
                    } else {
                        // 请求OK
                        aliyunKey = result.getData();
                        int l = cachedFiles.size();
                        if (cachedFiles != null && l > 0) {
                            uploader = new AliyunUploader(handler, MainActivity.this, MainActivity.this.aliyunKey, 2);
                            String date = formatTimestamp(String.valueOf(System.currentTimeMillis()), "");
                            LogUtils.log("时间格式" + date);

                            uploadPath = aliyunKey.getPath() + date + "/cid" + channel + "_uid";

                            uploader.upload(uploadPath, cachedFiles);
                        }
                    }
                });
            }

        });

    }

    public void deleteDirectoryContents(String directoryPath) {
        File directory = new File(directoryPath);

        if (!directory.exists()) {
            LogUtils.log("The dir are not exists!");
            return;
        }
        String[] contents = directory.list();
        if (contents != null) {
            for (String content : contents) {
                File file = new File(directoryPath, content);
                if (file.isDirectory()) {
                    // Recursively delete subdirectories
                    deleteDirectoryContents(file.getAbsolutePath());
                    file.delete(); // Delete the subdirectory itself
                } else {
                    // Delete files
                    if (!file.delete()) {
                        LogUtils.log("Failed to delete " + content);
                    }
                }
            }
        }

    }

    public static String formatTimestamp(String timestamp, String format) {
        // Check if timestamp is null, empty, or "null" (string)
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return ""; // Return empty string for invalid inputs
        }

        // Set default format if format string is null or empty
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd"; // Default date format
        }

        // Format the date
        SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("en_US"));
        return sdf.format(new Date(Long.valueOf(timestamp)));  // Convert timestamp to date
    }

    private void uploadLocalChatRecords() {
        String chat_record = PrefsManager.getInstance().getString("chat_record");
        if (TextUtils.isEmpty(chat_record))
            return;
        List<VideoCallRecordEntity> videoCallRecords =
                JsonUtils.fromJson(chat_record, new TypeToken<List<VideoCallRecordEntity>>() {
                }.getType());

        if (videoCallRecords == null || videoCallRecords.size() <= 0)
            return;

        ApiClient.getInstance().uploadCallRecords(JsonUtils.toJson(videoCallRecords), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                BaseResult result = JsonUtils.fromJson(response, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    PrefsManager.getInstance().putString("chat_record", "");
                }

            }
        });
    }


}
