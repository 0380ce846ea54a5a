/*
 * Runs a one-to-one chat screen with a single peer, whose ID comes in the intent extra
 * "intend_data". Records for that peer are read from ChatDatabase into the shared chatRecords
 * list, which ChatRecordAdapter shows. Older pages load through handler message 9900001, and new
 * records arrive through MessageReceiver or through RongChatManager messages handled in doHandler.
 * Outgoing text, image and video records are built by MessageController and added to the same
 * list. An image file is first written by CropImageTask and uploaded by TakePhotosManager, and the
 * upload result comes back to doHandler. initData must run before the other methods, since it sets
 * targetUid, the adapter, the gift manager and the photo manager that they use.
 */
package com.weltatra.yizhiliao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import lib.chat.room.util.ChatRoomHelper;

import com.google.gson.JsonSyntaxException;
import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.chatroom.view.DragFloatActionButton;
import com.weltatra.chatroom.view.ShapeTextView;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.ChatRecordAdapter;
import com.weltatra.yizhiliao.adapter.QuickReplyAdapter;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.Page;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.model.gift.GiftManager;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.utils.BitmapUtil;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;
import com.photoview.ImagePagerActivity;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds on MessageChatActivity, which supplies handler, peer, deposit, showToast,
 * closeIMEWithoutFocus, startVideoChat and the other inherited calls used here. Each message code
 * this class posts to handler has a matching branch in doHandler.
 */
public class ChatActivity extends MessageChatActivity {

    /**
     * Writes a picked image to a file in the background, then hands that file to TakePhotosManager
     * for upload. The message ID passed to the constructor links the file back to its chat record.
     */
    class CropImageTask extends AsyncTask<String, Integer, Boolean> {

        private Bitmap bitmap;
        private String filePath;

        private CropImageTask(Bitmap bitmap, String picpath) {
            this.bitmap = bitmap;
            // The file name starts with the message ID and ends in "_crop.png". Both upload
            // failure (MESSAGE_UPDATE_ERR) and MESSAGE_UPDATE_AVATAR rely on the "/" and "_" in
            // this name. For example, ID "m42" gives imageDir + "/m42_crop.png".
            filePath = StorageUtil.imageDir + "/" + picpath + "_crop.png";
        }

        /**
         * A null result marks an exception thrown while saving, while false is whatever saveBitmap
         * itself returns. onPostExecute treats both as a failure.
         */
        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean result;
            try {
                result = BitmapUtil.saveBitmap(bitmap, filePath, 500);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        /**
         * Any loading dialog is dismissed in both outcomes. On success the upload is started on
         * the saved path, and its outcome is handled in doHandler under
         * TakePhotosManager.MESSAGE_UPDATE_AVATAR or MESSAGE_UPDATE_ERR.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            DialogUtil.dismissLoading();
            if (result != null && result) {
                takePhotosManager.uploadImageAvatar(filePath);
            } else {
                showToast("File read failed");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Receives the two actions added in registerMessageReceiver and updates the shared record list
     * on the UI.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "receive_message" pulls unread records for this peer. "send_message_OUT" updates the
            // send state of one outgoing record, but only when its uid extra equals targetUid and
            // the screen is still active.
            String action = intent.getAction();
            LogUtils.debug("RecvMessageRecever——action", action);
            if (action.equals("receive_message")) {
                loadNewMessages();
            } else if (action.equals("send_message_OUT")) {
                // The uid extra is needed here, because equals is called on it directly.
                if (intent.getStringExtra("uid").equals(targetUid) && isActive) {
                    LogUtils.debug("RecvMessageRecever", "消息发送成功");
                    String msgid;
                    // Scans from the newest record to the oldest and stops at the first whose
                    // message ID equals the msgid extra. Records without a message ID are skipped,
                    // and a missing state extra becomes 0.
                    for (int i = chatRecords.size() - 1; i >= 0; i--) {
                        msgid = intent.getStringExtra("msgid");
                        if (msgid != null && chatRecords.get(i).getMessageID() != null) {
                            if (chatRecords.get(i).getMessageID().equals(intent.getStringExtra("msgid"))) {
                                chatRecords.get(i).setSendState(intent.getIntExtra("state", 0));
                                break;
                            }
                        }

                    }
                    // The whole list is refreshed even when no record matched, and the view then
                    // jumps to the last item.
                    chatAdapter.notifyDataSetChanged();
                    if (chatRecords.size() != 0) {
                        swipeTarget.scrollToPosition(chatRecords.size() - 1);
                    }
                }
            }
        }
    }

    /**
     * Set true in initData and false in onDestroy. Callbacks that can arrive late check it before
     * touching views or the list: page loads, gift data, profile updates, upload errors and the
     * receiver.
     */
    public boolean isActive = false;
    private String nickname;
    private MessageReceiver receiver;
    @BindView(R.id.sendBtn)
    ImageView sendBtn;
    @BindView(R.id.tv_quick)
    ShapeTextView tvQuick;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.videoChatBtn)
    ImageView videoChatBtn;
    @BindView(R.id.giftBtn)
    ImageView giftBtn;
    @BindView(R.id.banlanceTv)
    TextView banlanceTv;
    @BindView(R.id.chargeTv)
    TextView giftChargeTv;
    @BindView(R.id.iv_room)
    DragFloatActionButton iv_room;
    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;

    @BindView(R.id.toolbox_pagers_face)
    ViewPager toolbox_pagers_face;
    @BindView(R.id.face_dots_container)
    LinearLayout face_dots_container;
    @BindView(R.id.img_package)
    ImageView img_package;
    @BindView(R.id.img_user)
    ImageView img_user;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.giftWrapLayout)
    LinearLayout giftWrapLayout;
    @BindView(R.id.giftbottomLayout)
    RelativeLayout giftbottomLayout;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.rv_chat_quick_reply)
    RecyclerView rv_chat_quick_reply;


    private ChatRecordAdapter chatAdapter;
    /**
     * Backs chatAdapter and is kept oldest first. Older pages are inserted at index 0, and new or
     * sent records are appended at the end.
     */
    private List<ChatRecord> chatRecords;
    private GiftManager giftManager;
    /**
     * Becomes true when the account's auth value is 2, read from the stored account file or from
     * updateBroadcaster. It lets the user pick images and video without the unlock check, and it
     * makes sendTextMessage skip refreshRobotMessage.
     */
    private boolean isAnchor;
    private TakePhotosManager takePhotosManager;
    private String targetUid;
    /**
     * Filled in initData from one of two string arrays, chosen by the current user's auth value.
     */
    String[] quickReplies;
    /**
     * -1 means no quick reply is chosen. sendTextMessage uses quickReplies at this index only when
     * the input box is blank.
     */
    private int selectedQuickReplyIndex = -1;
    /**
     * Non-null when the intent carried chat room data, which makes the floating room button
     * visible.
     */
    ChatRoomModel chatRoom = null;
    /**
     * Set just before startVideoChat, so the next onResume reloads the list once and then clears
     * it.
     */
    private boolean videoCallPending = false;

    /**
     * Only plain state is set here. The views and managers are created later in initData, and
     * targetUid starts as an empty string rather than null.
     */
    public ChatActivity() {
        super();
        chatRecords = new ArrayList<>();
        isActive = false;
        targetUid = "";
    }

    /**
     * Empties the list and posts the page-load message. With the list empty, the 9900001 branch
     * calls getLatestRecords with 10 and scrolls to the end. Does nothing once the screen is
     * inactive.
     */
    private void reloadMessages() {
        if (isActive) {
            chatRecords.clear();
            handler.sendEmptyMessage(9900001);
        }
    }

    /**
     * Fetches the current user from the server. It replaces the app-wide user info only when the
     * body is non-empty, parses, has result 0 and carries data. Any other response leaves the
     * stored info unchanged.
     */
    private static void refreshAccountInfo() {
        ApiClient.getInstance().getUserInfo(new HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                if (!TextUtils.isEmpty(responseBody)) {
                    BroadcasterInfoResult result = JsonUtils.fromJson(responseBody, BroadcasterInfoResult.class);
                    if (result != null && result.getResult() == 0) {
                        Broadcaster account = result.getData();
                        if (account != null) {
                            MyApplication.setUserInfo(account);
                        }
                    }
                }
            }
        });
    }

    /**
     * The adapter wraps chatRecords itself, so later adds and removes on that list appear after a
     * notify call.
     */
    private void initChatAdapter() {
        chatAdapter = new ChatRecordAdapter(this, chatRecords);
        swipeTarget.setAdapter(chatAdapter);
        chatAdapter.setOnItemActionListener(new ChatRecordAdapter.OnItemActionListener() {
            @Override
            public void onImageClick(int position) {
                openImageViewer(position);
            }

            // Marks the record with send state 2, then resends it. The numeric ID is the text
            // after the last underscore of the message ID: "u7_1695" gives 1695, and an ID without
            // an underscore is parsed whole. Chat type 2 goes through resendImageMessage with the
            // upgrade text, and any other type through resendMessage.
            @Override
            public void onResendClick(int position) {
                chatRecords.get(position).setSendState(2);
                String msgIDStr = chatRecords.get(position).getMessageID();
                long msgID = Long.parseLong(msgIDStr.substring(msgIDStr.lastIndexOf("_") + 1));
                if (chatRecords.get(position).getChatType() == 2) {
                    MessageController.resendImageMessage(targetUid, getString(R.string.receive_image_upgrade), chatRecords.get(position).getMessage(), msgID);
                } else {
                    MessageController.resendMessage(targetUid, chatRecords.get(position).getChatType(), chatRecords.get(position).getMessage(), msgID);
                }
            }

            // The record's extra is JSON whose own extra field is a second JSON string holding the
            // media. A parse failure at either level ends the click. Chat type 1 records and
            // unlocked media play at once; otherwise unlockVideo asks the server first.
            @Override
            public void onVideoClick(int position) {
                LogUtils.debug("videoClick", chatRecords.get(position).getExtra());
                ExtraEntity ee = JsonUtils.fromJson(chatRecords.get(position).getExtra(), ExtraEntity.class);
                if (ee == null) {
                    return;
                }
                LogUtils.debug("videoClick", chatRecords.get(position).toString());

                MediaEntity media = JsonUtils.fromJson(ee.getExtra(), MediaEntity.class);
                if (media == null) {
                    return;
                }
                if (chatRecords.get(position).getChatType() == 1 || !media.isLocked()) {
                    openVideoPlayer(media.getUrl(), media.getCover());
                } else {
                    unlockVideo(media);
                }
            }

            // Takes the same path as videoChatBtn: the keyboard closes and videoCallPending is set
            // so the list reloads when the user returns.
            @Override
            public void onVideoChatClick(int position) {
                closeIMEWithoutFocus(etSendmessage);
                videoCallPending = true;
                startVideoChat();
            }
        });
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. initData calls this after
     * a 500 ms delay, and onDestroy unregisters the receiver only if it was created.
     */
    private void registerMessageReceiver() {
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_message");
        filter.addAction("send_message_OUT");
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * When the input gains focus, the list jumps to the newest record and the quick-reply list is
     * hidden. Losing focus does nothing.
     */
    private void setupFocusListener() {
        etSendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (chatRecords.size() > 0) {
                        swipeTarget.scrollToPosition(chatRecords.size() - 1);
                    }
                    rv_chat_quick_reply.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each gift picked in the gift grid is passed to sendGift.
     */
    private void setupGiftListener() {
        giftManager.setiGridViewClickListener(gifts -> sendGift(gifts));
    }

    /**
     * Looks only at the newest record, and only when its extra is exactly "tag_chat_robot". It
     * then sets that record's message to its own current value.
     */
    private void refreshRobotMessage() {
        if (chatRecords.size() != 0) {
            ChatRecord lastmessage = chatRecords.get(chatRecords.size() - 1);
            String extra = lastmessage.getExtra();
            if (extra != null) {
                if (extra.equals("tag_chat_robot")) {
                    lastmessage.setMessage(lastmessage.getMessage());
                }
            }
        }
    }

    /**
     * Appends each unread record for this peer to the end of the list. Before adding a record it
     * sets the record's read state to 1 and writes it back to the database. The scroll runs even
     * when nothing new came in, and any exception it throws is caught and printed.
     */
    private void loadNewMessages() {
        List<ChatRecord> cl = ChatDatabase.getInstance().getUnreadRecords(targetUid);
        if (cl != null && cl.size() > 0) {
            for (ChatRecord cr : cl) {
                cr.setReadState(1);
                ChatDatabase.getInstance().updateRecord(cr);
                chatRecords.add(cr);
            }
            chatAdapter.notifyDataSetChanged();
        }
        try {
            if (chatRecords.size() != 0) {
                swipeTarget.scrollToPosition(chatRecords.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The message is the trimmed input text or, when that is blank, the chosen quick reply. With
     * neither it returns without a toast.
     */
    private void sendTextMessage() {
        String message;
        if (!TextUtils.isEmpty(etSendmessage.getText().toString().trim())) {
            message = etSendmessage.getText().toString().trim();
        } else {
            if (selectedQuickReplyIndex == -1) {
                return;
            }
            message = quickReplies[selectedQuickReplyIndex];
        }
        if (TextUtils.isEmpty(message)) {
            showToast(getResources().getString(R.string.pleast_input));
        } else if (!AgoraLoginManager.getInstance().isLoggedIn() && RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            showToast(getResources().getString(R.string.net_err_restart, "IM"));
            AgoraLoginManager.getInstance().login();
        } else {
            if (!isAnchor) {
                refreshRobotMessage();
            }
            // A result of 0 allows the send, and 29 opens the unlock dialog. Any other code sends
            // nothing but still clears the box. The peer IDs 10000, 10001 and 10002 skip this
            // check.
            int resultCode = checkSendPermission();
            if (resultCode == 0
                    || targetUid.equals("10000")
                    || targetUid.equals("10001")
                    || targetUid.equals("10002")) {
                if (!(
                        targetUid.equals("10000")
                                || targetUid.equals("10001")
                                || targetUid.equals("10002")
                )) {
                    // The per-user sent counter in preferences is first raised to the database
                    // count if it is lower, then incremented. For example, a stored 3 with 5 in
                    // the database stores 6. Sends to the three special IDs are not counted.
                    int msg_sendcount = PrefsManager.getInstance().getInt("send_msg_count" + MyApplication.getUserInfo().getUid());
                    int dbcount = ChatDatabase.getInstance().getSentMessageCount();
                    if (msg_sendcount < dbcount) {
                        msg_sendcount = dbcount;
                    }
                    PrefsManager.getInstance().putInt("send_msg_count" + MyApplication.getUserInfo().getUid(), msg_sendcount + 1);
                }
                appendMessage(MessageController.sendTextMessage(targetUid, message));
                clearInput();  //清理输入框
            } else if (resultCode == 29) {
                showUnlockDialog(getString(R.string.unlock_more_features));
            }
            // Runs on every path past the connection check, so the box is emptied even when the
            // send was refused.
            etSendmessage.setText("");
        }
    }


    /**
     * Offers camera and gallery. The picked image returns through onActivityResult under
     * TakePhotosManager's request codes.
     */
    private void showPhotoPicker() {
        ActionSheetDialog dlg = new ActionSheetDialog(this);
        dlg.builder();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(true);

        dlg.addSheetItem("" + getResources().getString(R.string.camera), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                takePhotosManager.takePhotoEvent(null);
            }
        });
        dlg.addSheetItem(""
                + getResources().getText(R.string.Gallery), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                takePhotosManager.openGalleryEvent(null);
            }
        });
        dlg.show();
    }


    /**
     * Reads the cached account JSON from the "account" file, copies its deposit and sets isAnchor
     * when auth is 2. It never sets isAnchor back to false, and only JSON syntax errors are
     * caught.
     */
    private void loadAccountInfo() {
        try {
            String accountJson = StorageUtil.readFile("account");
            if (!TextUtils.isEmpty(accountJson)) {
                Broadcaster myBroadcaster = JsonUtils.fromJson(accountJson, Broadcaster.class);
                if (myBroadcaster != null) {
                    deposit = myBroadcaster.getDeposit();
                    if (myBroadcaster.getAuth() == 2) {
                        isAnchor = true;
                    }
                }
            }
        } catch (JsonSyntaxException es) {
            es.printStackTrace();
        }
    }

    /**
     * Does nothing when the view is gone or the activity is finishing, so a late call is harmless.
     */
    public void clearInput() {
        if (etSendmessage != null && !isFinishing()) {
            etSendmessage.setText("");
        }
    }

    @OnClick({R.id.top_bar_backImg})
    public void backPressEvent() {
        finish();
    }

    /**
     * One handler for the toolbar, input-bar and gift-panel clicks. giftWrapLayout is bound but
     * has no case, so a click on it does nothing here.
     */
    @OnClick({R.id.top_bar_rightImg, R.id.videoChatBtn, R.id.sendImgBtn, R.id.sendBtn, R.id.sendVideoBtn, R.id.giftBtn, R.id.giftbottomLayout, R.id.chargeBtn, R.id.img_user, R.id.txt_nickname, R.id.giftWrapLayout})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.videoChatBtn:
                closeIMEWithoutFocus(etSendmessage);
                videoCallPending = true;
                startVideoChat();
                break;
            case R.id.img_user:
            case R.id.txt_nickname:
                // Peer IDs 9999 and 10000 open no profile. Every other ID opens MemberInfoActivity
                // with the peer ID under "intend_data".
                if (!(targetUid.equals("9999") || targetUid.equals("10000"))) {
                    Intent it = new Intent(this, MemberInfoActivity.class);
                    it.putExtra("intend_data", targetUid);
                    startActivity(it);
                    return;
                }
                return;
            case R.id.top_bar_rightImg:
                showMoreMenu();
                return;
            case R.id.giftbottomLayout:
                // Tapping giftbottomLayout hides the gift panel that giftBtn showed.
                giftbottomLayout.setVisibility(View.GONE);
                break;
            case R.id.chargeBtn:
                closeIMEWithoutFocus(etSendmessage);
                openRecharge(targetUid);
                break;
            case R.id.giftBtn:
                closeIMEWithoutFocus(etSendmessage);
                giftbottomLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.sendVideoBtn:
                closeIMEWithoutFocus(etSendmessage);
                // Video picking is allowed when the user's isValid is 1, when isAnchor is set, or
                // when the user's own uid is 10000. Otherwise the unlock dialog appears. The
                // picked video returns under request code 901.
                if ((MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getIsValid() == 1) || isAnchor ||
                        (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getUid().equals("10000"))) {
                    startActivityForResult(new Intent(this, SelectVideoActivity.class), 901);
                } else {
                    showUnlockDialog(getString(R.string.unlock_more_features));
                }
                break;
            case R.id.sendImgBtn:
                closeIMEWithoutFocus(etSendmessage);
                // Same rule as for video, with one addition: a peer ID of 10000 also allows image
                // picking.
                if ((MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getIsValid() == 1) || isAnchor || (targetUid.equals("10000") || (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getUid().equals("10000")))) {
                    showPhotoPicker();
                } else {
                    showUnlockDialog(getString(R.string.unlock_more_features));
                }
                break;
            case R.id.sendBtn:
                sendTextMessage();
                break;
        }
    }

    /**
     * Each case returns or breaks on its own, and codes with no case are ignored.
     */
    @Override
    public void doHandler(Message msg) {
        int i;
        switch (msg.what) {
            case 5:
                // An incoming IM message is loaded only when its target is this peer, with or
                // without RongChatManager's locale prefix.
                io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                if (message.getTargetId().equals(RongChatManager.getLocaleTag() + targetUid) || message.getTargetId().equals(targetUid)) {
                    loadNewMessages();
                    return;
                }
                return;
            case 104:
                showErrorMessage((String) msg.obj);
                return;
            case TakePhotosManager.MESSAGE_UPDATE_AVATAR:
                Bundle bundle = msg.getData();
                String picPath = bundle.getString("picpath");
                // Sends the image message only when the local path contains both "/" and "_", as
                // paths built by CropImageTask do. The uploaded path comes from the same bundle
                // under "aliyunpath".
                if (picPath != null && picPath.contains("/") && picPath.contains("_")) {
                    String aliyunpath = bundle.getString("aliyunpath");
                    MessageController.sendImageMessage(targetUid, picPath, aliyunpath, getString(R.string.receive_image_upgrade));
                    return;
                }
                return;
            case 1002:
                // Pressing the alert's button runs handleUnauthorized and then closes this screen.
                DialogUtil.showAlert(this, false, "", getString(R.string.unauthorized_access), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleUnauthorized(ChatActivity.this);
                        finish();
                    }
                });
                return;
            case 30302:
                // Refreshes the header from the inherited peer.
                updateBroadcasterProfile(peer);
                return;
            case 30303:
                showCallError((String) msg.obj);
                return;
            case 30304:
                handleCallMessage(msg);
                return;
            case 30305:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.the_signal_is_not_good));
                return;
            case 30306:
                onCallEnded();
                return;
            // Posted by unlockVideo when the server returns result 0, so the video plays at once.
            case 80001:
                MediaEntity media = (MediaEntity) msg.obj;
                openVideoPlayer(media.getUrl(), media.getCover());
                return;
            // Posted by unlockVideo for any other result. Confirming starts buyVideo, and
            // cancelling does nothing.
            case 80002:
                final MediaEntity media2 = (MediaEntity) msg.obj;
                DialogUtil.showConfirmDialog(this, getString(R.string.unlock_title), getString(R.string.unlock_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyVideo(media2);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return;
            // Posted by buyVideo after a successful purchase. It plays the video and sends a tip
            // message to the peer.
            case 80003:
                DialogUtil.dismissLoading();
                MediaEntity media1 = (MediaEntity) msg.obj;
                openVideoPlayer(media1.getUrl(), media1.getCover());
                MessageController.sendTipMessage(targetUid, getString(R.string.telah_menbuka));
                return;
            // Page load. With an empty list it takes the newest records and marks the view to
            // scroll to the end. Otherwise it asks for records before the ID of the first one
            // shown, which is the next older page.
            case 9900001:
                List<ChatRecord> cl = new ArrayList();
                boolean scrollToEnd = false;
                if (chatRecords.size() == 0) {
                    List<ChatRecord> list = ChatDatabase.getInstance().getLatestRecords(targetUid, 10L);
                    if (list != null && list.size() > 0) {
                        cl.addAll(list);
                    }
                    scrollToEnd = true;
                } else {
                    cl.addAll(ChatDatabase.getInstance().getRecordsBefore(targetUid, 10L, chatRecords.get(0).getId()));
                }
                // The database read above still runs when the screen is inactive; only the list
                // and view updates are skipped.
                if (isActive) {
                    if (cl.size() > 0) {
                        // Sorted by ascending ID and then inserted at the front, so the list stays
                        // oldest first.
                        Collections.sort(cl, new Comparator<ChatRecord>() {
                            @Override
                            public int compare(ChatRecord chatRecord, ChatRecord t1) {
                                if (chatRecord.getId() > t1.getId()) {
                                    return 1;
                                }
                                return -1;
                            }
                        });
                        chatRecords.addAll(0, cl);
                        Iterator<ChatRecord> iterator = chatRecords.iterator();
                        while (iterator.hasNext()) {
                            ChatRecord record = iterator.next();
                            LogUtils.debug("chatActivity", "chat:" + record.toString());
                        }

                        chatAdapter.setData(chatRecords);
                        chatAdapter.notifyDataSetChanged();
                    }
                    // Stops the pull-to-refresh spinner whether or not anything was loaded.
                    if (swipyRefreshLayout != null && !isFinishing()) {
                        swipyRefreshLayout.setRefreshing(false);
                    }
                    // After an older page the view goes to position 10, where the previous first
                    // record lands when exactly 10 were inserted. For example, with 15 shown and
                    // 10 added, the old first record is now at index 10.
                    if (chatRecords.size() > 0 && scrollToEnd) {
                        swipeTarget.scrollToPosition(chatRecords.size() - 1);
                    } else if (chatRecords.size() > 10) {
                        swipeTarget.scrollToPosition(10);
                    }
                    return;
                }
                return;
            // Recovers the message ID from the file path, between the last "/" and the last "_".
            // For example, "imageDir/abc_crop.png" gives "abc", and the default "/0_" gives "0".
            // The newest record with that ID is removed, so the failed image leaves the list.
            case TakePhotosManager.MESSAGE_UPDATE_ERR:
                showToast("Upload failed");
                String pic2 = msg.getData().getString("picpath", "/0_");
                LogUtils.debug("af", "localPath" + pic2);
                String msgid = pic2.substring(pic2.lastIndexOf("/") + 1, pic2.lastIndexOf("_"));
                i = chatRecords.size() - 1;
                while (i >= 0) {
                    if (msgid.equals(chatRecords.get(i).getMessageID())) {
                        chatRecords.remove(i);
                        break;
                    }
                    i--;
                }
                if (isActive) {
                    chatAdapter.notifyDataSetChanged();
                }
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, even one that is not RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case TakePhotosManager.CAMERA_REQUEST_CODE:
                    sendImageMessage(takePhotosManager.getImagePath());
                    return;
                case TakePhotosManager.GALLERY_REQUEST_CODE:
                    sendImageMessage(takePhotosManager.getFilePath(data.getData()));
                    return;
                case 901:
                    bundle = data.getExtras();
                    if (bundle != null) {
                        MediaEntity meb = (MediaEntity) bundle.get("video");
                        if (meb != null) {
                            sendVideoMessage(meb);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears currentChatUid, unregisters the receiver, detaches the handler from RongChatManager
     * and releases the gift manager. Setting isActive to false makes late callbacks skip their
     * view work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DateUtils.currentChatUid = "";
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        RongChatManager.removeHandler(handler);
        giftManager.release();
        isActive = false;
    }

    /**
     * DateUtils.currentChatUid holds this peer's ID only while the screen is in the foreground:
     * onResume sets it, and onPause and onDestroy clear it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DateUtils.currentChatUid = "";
    }

    /**
     * Hides the quick-reply list on every return. After a video call started from here, it reloads
     * the list once from the newest page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DateUtils.currentChatUid = targetUid;
        rv_chat_quick_reply.setVisibility(View.GONE);
        if (videoCallPending) {
            videoCallPending = false;
            //back from video call
            reloadMessages();
        }
    }

    /**
     * Collects, as image URLs, the message text of every record whose extra parses with
     * messageType 2. The pager opens at the index of the last URL equal to the clicked record's
     * message. With duplicate URLs the last match wins, and if none matches it opens at 0.
     */
    private void openImageViewer(int position) {
        List<String> imageUrls = new ArrayList();
        int i = 0;
        int initIndex = 0;
        for (ChatRecord lc : chatRecords) {
            if (lc.getExtra() != null) {
                ExtraEntity ee = JsonUtils.fromJson(lc.getExtra(), ExtraEntity.class);
                if (ee != null && ee.getMessageType() == 2) {
                    imageUrls.add(lc.getMessage());
                    if (lc.getMessage().equals(chatRecords.get(position).getMessage())) {
                        initIndex = i;
                    }
                    i++;
                }
            }
        }
        String[] urls = new String[i];
        imageUrls.toArray(urls);
        Intent it = new Intent(this, ImagePagerActivity.class);
        it.putExtra("image_urls", urls);
        it.putExtra("image_index", initIndex);
        startActivity(it);

    }

    /**
     * Ignored once inactive. Otherwise it fills the gift grid and shows the app-wide deposit in
     * the balance view.
     */
    @Override
    public void onGiftsReceived(List<Gifts> gifts) {
        if (isActive) {
            giftManager.setGiftsData(gifts);
            if (MyApplication.getUserInfo() != null) {
                banlanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
            }
        }
    }


    /**
     * The text passed in is written straight into the balance view.
     */
    @Override
    public void onGiftSent(String msg) {
        banlanceTv.setText(msg);
        showToast(getResources().getString(R.string.thanks_gift));
    }


    /**
     * Skipped after destroy. It starts an account refresh in the background while showing the
     * prompt. Confirm opens AccountVipActivity with "0", and cancel does nothing.
     */
    protected void showUnlockDialog(String msg) {
        if (isDestroyed()) {
            return;
        }
        refreshAccountInfo();
        DialogUtil.showConfirmDialog(this, null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatActivity.this.openActivity(AccountVipActivity.class, "0");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Pulling at the top posts 9900001 for an older page, and other directions do nothing. The
     * charge text opens the recharge screen for this peer.
     */
    @Override
    protected void setupListeners() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                if (direction == RefreshDirection.TOP) {
                    handler.sendEmptyMessage(9900001);
                }
            }
        });
        giftChargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecharge(targetUid);
            }
        });

    }

    /**
     * The order matters: targetUid is read before anything uses it, giftManager is created before
     * setupGiftListener, and the adapter exists before reloadMessages posts the first page load.
     */
    @Override
    protected void initData() {
        initToolbar();
        targetUid = getIntent().getStringExtra("intend_data");
        nickname = getIntent().getStringExtra("nickname");
        txt_nickname.setText(nickname);
        initChatTarget(targetUid);
        // false keeps items top to bottom.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeTarget.setLayoutManager(manager);
        swipeTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning false leaves the event to the list, so scrolling still works.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        rv_chat_quick_reply.setVisibility(View.GONE);
                        closeIMEWithoutFocus(etSendmessage);
                        break;
                }
                return false;
            }
        });
        // The gift panel's side margins are set to zero here, replacing whatever the layout gave.
        RelativeLayout.LayoutParams giftlp = (RelativeLayout.LayoutParams) giftWrapLayout.getLayoutParams();
        giftlp.leftMargin = 0;
        giftlp.rightMargin = 0;
        giftManager = new GiftManager(this);
        giftManager.setLayoutResource(toolbox_pagers_face, face_dots_container, banlanceTv, giftChargeTv);
        isActive = true;
        initChatAdapter();
        // Receiver registration and the account file read run 500 ms later on the handler, so
        // broadcasts sent before then are not received by this screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerMessageReceiver();
                loadAccountInfo();
            }
        }, 500L);

        setupFocusListener();
        // Peer 9999 gets the official title and launcher icon, and its input bar is hidden. Peers
        // 10000 to 10002 get the assistant title and icon, with video chat and gifts disabled.
        // Every other peer takes its name and avatar from BroadcasterCache, but only when a cached
        // portrait exists.
        if (targetUid != null) {
            if (targetUid.equals("9999")) {
                nickname = getString(R.string.official_message);
                txt_nickname.setText(nickname);
                img_user.setImageResource(R.mipmap.ic_launcher_round);
                bottomLayout.setVisibility(View.GONE);
            } else if (!(targetUid.equals("10000") ||
                    targetUid.equals("10001") ||
                    targetUid.equals("10002")
            )) {
                SimpleBroadcaster broadcaster = BroadcasterCache.getInstance().get(targetUid);
                if (broadcaster != null && broadcaster.getPortrait() != null) {
                    nickname = broadcaster.getNickname();
                    txt_nickname.setText(nickname);
                    GlideUtils.loadAvatar(broadcaster.getPortrait(), img_user);
                }
            } else {
                nickname = getString(R.string.assistant);
                txt_nickname.setText(nickname);
                img_user.setImageResource(R.mipmap.cs_msg_icon);
                videoChatBtn.setEnabled(false);
                giftBtn.setEnabled(false);
            }
        }

        setupGiftListener();
        initLayout();

        // TakePhotosManager gets this handler to post upload results to. addHandler registers the
        // same handler for incoming IM messages, and onDestroy removes it.
        takePhotosManager = new TakePhotosManager(this, handler);
        RongChatManager.addHandler(handler);
        reloadMessages();
        // The floating room button shows whenever room data came with the intent. It only gets a
        // click action if ChatRoomActivity.isActive is already true at this point.
        chatRoom = (ChatRoomModel) ChatRoomHelper.getIntentData(this);
        if (chatRoom != null) {
            iv_room.setVisibility(View.VISIBLE);
            if (ChatRoomActivity.isActive) {
                iv_room.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatRoomHelper.openActivity(ChatActivity.this, ChatRoomActivity.class, chatRoom);
                    }
                });
            }
        } else {
            iv_room.setVisibility(View.GONE);
        }
        // Users with auth 2 get the anchor reply set; everyone else, including when user info is
        // null, gets the user set.
        if (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getAuth() == 2) {
            quickReplies = getResources().getStringArray(R.array.quick_replay_anchor);
        } else {
            quickReplies = getResources().getStringArray(R.array.quick_replay_user);
        }
        List<Page> list = new ArrayList<>();
        for (int i = 0; i < quickReplies.length; i++) {
            Page page = new Page();
            page.setSelect(false);
            page.setText(quickReplies[i]);
            list.add(page);
        }

        rv_chat_quick_reply.setVisibility(View.GONE);
        rv_chat_quick_reply.setLayoutManager(new LinearLayoutManager(this));
        QuickReplyAdapter quickReplyAdapter = new QuickReplyAdapter(list, this);
        rv_chat_quick_reply.setAdapter(quickReplyAdapter);
        // Choosing a reply sends it at once through sendTextMessage. The reply is used only when
        // the input box is blank; otherwise the typed text is sent.
        quickReplyAdapter.setOnSelectClickListener(new QuickReplyAdapter.OnSelectClickListener() {
            @Override
            public void onSelectClick(int position) {
                quickReplyAdapter.notifyDataSetChanged();
                selectedQuickReplyIndex = position;
                sendTextMessage();
                rv_chat_quick_reply.setVisibility(View.GONE);
            }
        });

        // The quick-reply button and the send button swap places depending on whether the input is
        // empty. Typing also hides the reply list.
        tvQuick.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.GONE);
        tvQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_chat_quick_reply.setVisibility(View.VISIBLE);
                quickReplyAdapter.notifyDataSetChanged();
                closeIMEWithoutFocus(etSendmessage);
            }
        });
        etSendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_chat_quick_reply.setVisibility(View.GONE);
            }
        });
        etSendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    tvQuick.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                } else {

                    tvQuick.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                    rv_chat_quick_reply.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onPageReady() {
    }

    /**
     * Does nothing when the profile is null or the screen is inactive. The video button is hidden
     * when the user and the inherited peer have the same kind of auth, both 2 or both not 2.
     * Levels 1 and 2 each show their own badge, and other levels hide it.
     */
    public void updateBroadcasterProfile(Broadcaster broadcaster) {
        if (broadcaster != null && isActive) {
            if (MyApplication.getUserInfo().getAuth() == 2 && peer.getAuth() == 2) {
                videoChatBtn.setVisibility(View.INVISIBLE);
            } else if (MyApplication.getUserInfo().getAuth() != 2 && peer.getAuth() != 2) {
                videoChatBtn.setVisibility(View.INVISIBLE);
            }

            nickname = broadcaster.getNickname();
            txt_nickname.setText(nickname);
            if (broadcaster.getIsValid() == 1) {
                img_package.setVisibility(View.VISIBLE);
                if (broadcaster.getLevel() == 1) {
                    img_package.setImageResource(R.mipmap.icon_package01);
                } else if (broadcaster.getLevel() == 2) {
                    img_package.setImageResource(R.mipmap.icon_package);
                } else {
                    img_package.setVisibility(View.GONE);
                }
            } else {
                img_package.setVisibility(View.GONE);
            }
            // The avatar load is skipped after destroy, for an empty uid, and for uid 10000.
            if (!(isDestroyed() || TextUtils.isEmpty(broadcaster.getUid()) || broadcaster.getUid().equals("10000"))) {
                GlideUtils.loadAvatar(broadcaster.getPortrait(), img_user);
            }
            // The cache entry is built from peer, then takes its uid, nickname and portrait from
            // the profile passed in.
            SimpleBroadcaster cache = new SimpleBroadcaster(peer);
            cache.setUid(broadcaster.getUid());
            cache.setNickname(broadcaster.getNickname());
            cache.setPortrait(broadcaster.getPortrait());
            BroadcasterCache.getInstance().put(cache);
        }
    }

    /**
     * A deposit under 5 opens AccountActivity instead of buying, and with no user info the
     * purchase goes ahead. Result 0 posts 80003 to play the video. Any other result posts 104 with
     * the server's message, or with the network error text if parsing failed.
     */
    private void buyVideo(MediaEntity item) {
        if (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getDeposit() < 5) {
            Intent it = new Intent(this, AccountActivity.class);
            it.putExtra("broadcaster", targetUid);
            startActivity(it);
        } else {
            final MediaEntity finalitem = item;
            ApiClient.getInstance().buyMedia("video", String.valueOf(targetUid), String.valueOf(item.getUid()), item.getDiamonds(), new HttpCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    BaseResult result = JsonUtils.fromJson(responseBody, BaseResult.class);
                    if (result == null || result.getResult() != 0) {
                        if (result != null) {
                            handler.obtainMessage(104, result.getMessage()).sendToTarget();
                        } else {
                            handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(80003, finalitem).sendToTarget();
                    }
                }

                @Override
                public void onFailure(Map<String, ?> params) {
                    handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                }
            });
        }
    }

    /**
     * Sets isAnchor only toward true, and stores and shows the deposit from the update.
     */
    @Override
    public void updateBroadcaster(Broadcaster broadcaster) {
        if (broadcaster.getAuth() == 2) {
            isAnchor = true;
        }
        deposit = broadcaster.getDeposit();
        banlanceTv.setText(String.valueOf(deposit));
    }

    /**
     * Result 0 posts 80001, which plays the video. Any other result, including a parse failure,
     * posts 80002, which offers the purchase. A request failure posts 104 with the network error
     * text.
     */
    private void unlockVideo(MediaEntity item) {
        LogUtils.debug("视频解锁", "mid:" + item.getUrl() + "|uid:" + targetUid);
        final MediaEntity finalitem = item;
        ApiClient.getInstance().checkVideoUnlock(String.valueOf(item.getUid()), targetUid, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                LogUtils.debug("视频解锁", responseBody);
                BaseResult result = JsonUtils.fromJson(responseBody, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    handler.obtainMessage(80001, finalitem).sendToTarget();
                } else {
                    handler.obtainMessage(80002, finalitem).sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> params) {
                LogUtils.debug("视频解锁", "错误");
                handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }
        });
    }

    /**
     * Passes the video URL under "intend_data" and the cover under "thumbnail".
     */
    private void openVideoPlayer(String videoUrl, String cover) {
        Intent it = new Intent(this, VideoViewPlayActivity.class);
        it.putExtra("intend_data", videoUrl);
        it.putExtra("thumbnail", cover);
        startActivity(it);
    }

    private void sendVideoMessage(MediaEntity meb) {
        appendMessage(MessageController.sendVideoMessage(targetUid, meb));

    }


    /**
     * Adds the record at the end, notifies a single insert and jumps to it.
     */
    @Override
    public void appendMessage(ChatRecord cr) {
        chatRecords.add(cr);
        chatAdapter.notifyItemInserted(chatRecords.size() - 1);
        if (chatRecords.size() != 0) {
            swipeTarget.scrollToPosition(chatRecords.size() - 1);
        }
    }

    /**
     * Shows the image record at once, with type 2 and the local path. Then CropImageTask saves the
     * decoded bitmap under a name made from the message ID, so the upload result can find this
     * record again.
     */
    private void sendImageMessage(String picPath) {
        MessageBase messageBase = MessageController.createMessageBase(2, picPath);
        appendMessage(MessageController.createChatRecord(targetUid, messageBase, 1));
        new CropImageTask(BitmapUtil.decodeBitmap(getContentResolver(), picPath), messageBase.getMessageID()).execute("");
    }


}
