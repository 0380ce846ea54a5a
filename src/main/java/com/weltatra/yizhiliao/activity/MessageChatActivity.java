/*
 * Replies reach the subclass as handler messages rather than direct calls. 30302 means the peer
 * has loaded, 30303 carries a refusal text, 30304 carries the go-ahead uid, and 30306 signals the
 * return from a call screen. handleCallMessage, showCallError and onCallEnded are left for the
 * subclass to call on those codes. initChatTarget must run first: until then peerUid is empty, and
 * every call, gift, report and block targets it. deposit is the shared balance that startVideoChat
 * reads and sendGift rewrites.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.live.heyoar.R;
import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.chatroom.ui.RoomDialogActivity;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftsResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.List;
import java.util.Map;

/**
 * Base of the one-to-one chat screen (ChatActivity): holds the peer and the own balance and runs
 * the chat's actions beside the message list: loading the peer and the gift list, the video call,
 * gifts, the report/block menu, recharge and the free-message limit.
 */
public abstract class MessageChatActivity extends BaseActivity {
    /** Messages a user who is neither VIP nor anchor may send before checkSendPermission answers 29. */
    private static final int FREE_MESSAGES = 5;

    /**
     * peer stays null until the profile request succeeds, and startVideoChat refuses while it is
     * null.
     */
    protected Broadcaster peer;
    /**
     * deposit starts at 0, so until something sets it, any call to an anchor with a price ends in
     * the buy prompt.
     */
    protected int deposit;
    private String peerUid = "";
    /**
     * callStarted is set when the call screen is opened and cleared on the next onResume, so 30306
     * is posted once per call.
     */
    private boolean callStarted;

    /**
     * These hooks are the subclass's side of the screen: this class decides when they run, and the
     * subclass draws the results.
     */
    public abstract void onGiftsReceived(List<Gifts> gifts);

    public abstract void onGiftSent(String balance);

    public abstract void updateBroadcaster(Broadcaster self);

    public abstract void appendMessage(ChatRecord record);

    protected abstract void setupListeners();

    protected abstract void onPageReady();

    /**
     * The keyboard starts hidden and, when shown, resizes the page so the input bar stays above it.
     */
    protected void initToolbar() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    protected void initLayout() {
        // Listeners are attached before onPageReady, so anything onPageReady triggers already has
        // its handlers in place.
        setupListeners();
        onPageReady();
    }

    /**
     * Shows the own balance, loads the gift panel, and loads the peer's profile, which arrives as
     * 30302 with peer set.
     */
    protected void initChatTarget(String uid) {
        // The uid is stored before any request, so later actions target this peer even while its
        // profile is still loading.
        peerUid = uid;
        Broadcaster self = MyApplication.getUserInfo();
        // The cached own account is drawn at once, before any network reply arrives.
        if (self != null) {
            updateBroadcaster(self);
        }
        ApiClient.getInstance().getGiftList(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                GiftsResult result = JsonUtils.fromJson(response, GiftsResult.class);
                // The isFinishing check keeps a late gift list from reaching a screen that is
                // closing.
                if (result != null && result.getResult() == 0 && result.getData() != null && !isFinishing()) {
                    onGiftsReceived(result.getData());
                }
            }
        });
        ApiClient.getInstance().getBroadcasterInfo(uid, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    peer = result.getData();
                    // The profile is stored in peer before 30302 is posted, so the message's
                    // receiver can read it.
                    handler.sendEmptyMessage(30302);
                }
            }
        });
    }

    protected void closeIMEWithoutFocus(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The focus is also cleared, so the field does not reopen the keyboard on its own.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    /**
     * 0 lets a text go out; 29 asks for VIP. VIP users and anchors are free; others have
     * FREE_MESSAGES in all, counted by "send_msg_count" + own uid or the database, whichever is
     * higher.
     */
    protected int checkSendPermission() {
        Broadcaster self = MyApplication.getUserInfo();
        if (self == null) {
            // No cached account counts as a refusal rather than a free send.
            return 29;
        }
        if (self.getIsValid() == 1 || self.getAuth() == 2) {
            return 0;
        }
        // The higher of the two counts wins. With prefs at 3 and the database at 6, sent is 6 and
        // the answer is 29. With 4 and 2, sent is 4, which is below 5, so the answer is 0, and the
        // fifth message is still allowed.
        int sent = Math.max(PrefsManager.getInstance().getInt("send_msg_count" + self.getUid()),
                ChatDatabase.getInstance().getSentMessageCount());
        return sent < FREE_MESSAGES ? 0 : 29;
    }

    /**
     * The checks before a call: a loaded peer, not busy, a price for an anchor and enough
     * diamonds for it. A refusal arrives as 30303, a go-ahead as 30304 with the peer's uid.
     */
    protected void startVideoChat() {
        if (peer == null) {
            handler.obtainMessage(30303, getString(R.string.request_err)).sendToTarget();
            return;
        }
        // State 2 is treated as busy and refused with the is_busy text.
        if (peer.getState() == 2) {
            handler.obtainMessage(30303, getString(R.string.is_busy)).sendToTarget();
            return;
        }
        int charge = 0;
        // Only an anchor (auth 2) has a price, and a missing or zero price is refused. Anyone else
        // costs 0, so any balance passes the check below.
        if (peer.getAuth() == 2) {
            charge = peer.getChargeValues();
            if (charge <= 0) {
                handler.obtainMessage(30303, getString(R.string.request_err)).sendToTarget();
                return;
            }
        }
        // With deposit 50 and charge 60, the buy prompt opens instead of the call.
        if (deposit < charge) {
            showBuyPrompt();
            return;
        }
        handler.obtainMessage(30304, peerUid).sendToTarget();
    }

    /**
     * Opens the call screen for the uid in msg.obj; inside a voice room the leave-room dialog comes
     * first and opens the call from its callback.
     */
    protected void handleCallMessage(Message msg) {
        final Intent intent = new Intent(this, CallingChatActivity.class);
        intent.putExtra("remote_user", (String) msg.obj);
        intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        intent.putExtra("xdL_encr_key_", "");
        // The flag is set before launching, so coming back to this screen posts 30306.
        callStarted = true;
        // Inside a voice room, the intent is parked in the dialog's callback holder, and the call
        // starts only once that dialog runs it.
        if (ChatRoomActivity.isActive) {
            RoomDialogActivity.CallbackHolder.setCallback(() -> startActivity(intent));
            startActivity(new Intent(this, RoomDialogActivity.class));
        } else {
            startActivity(intent);
        }
    }

    /**
     * After a call the balance has changed: the own account is fetched again.
     */
    protected void onCallEnded() {
        ApiClient.getInstance().getUserInfo(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null && !isFinishing()) {
                    MyApplication.setUserInfo(result.getData());
                    updateBroadcaster(result.getData());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callStarted) {
            callStarted = false;
            handler.sendEmptyMessage(30306);
        }
    }

    protected void showCallError(String msg) {
        showErrorMessage(msg);
    }

    protected void showErrorMessage(String msg) {
        // The loading dialog is dismissed first, so the toast is not hidden behind a spinner.
        DialogUtil.dismissLoading();
        showToast(msg);
    }

    protected void openRecharge(String uid) {
        Intent intent = new Intent(this, AccountActivity.class);
        // The peer's uid travels as "broadcaster", so the top-up can be tied to this chat's peer.
        intent.putExtra("broadcaster", uid);
        startActivity(intent);
    }

    private void showBuyPrompt() {
        // The negative action does nothing; only the positive one opens the recharge screen.
        DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond,
                (dialog, which) -> openRecharge(peerUid), (dialog, which) -> {
                });
    }

    /**
     * Report (a reason from R.array.report) or block the peer.
     */
    protected void showMoreMenu() {
        ActionSheetDialog sheet = new ActionSheetDialog(this);
        sheet.builder();
        sheet.setCanceledOnTouchOutside(true);
        sheet.addSheetItem(getString(R.string.report), ActionSheetDialog.SheetItemColor.Blue, which -> {
            // The array is captured once, so the chosen index sends exactly the reason text the
            // user saw.
            final String[] reasons = getResources().getStringArray(R.array.report);
            new AlertDialog.Builder(this).setItems(reasons, (dialog, index) -> ApiClient.getInstance()
                    .report(peerUid, reasons[index], new MessageChatReportAltCallback(this))).show();
        });
        sheet.addSheetItem(getString(R.string.blacklist), ActionSheetDialog.SheetItemColor.Blue,
                which -> ApiClient.getInstance().addBlacklist(peerUid, new MessageChatReportCallback(this)));
        sheet.show();
    }

    /**
     * The server charges the gift (8 = not enough diamonds); on success the gift goes to the peer
     * as a GiftMessage and the new balance to onGiftSent.
     */
    protected void sendGift(final Gifts gift) {
        // One unit of the gift is sent to peerUid, with the gift's uid as a string.
        ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()), peerUid, "1", new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                SendGiftResult result = JsonUtils.fromJson(response, SendGiftResult.class);
                if (result == null) {
                    showErrorMessage(getString(R.string.request_net_err));
                } else if (result.getResult() == 0) {
                    // The new balance goes into both the field and the cached account, so the next
                    // call check and any other screen see the charge.
                    deposit = result.getData().getDeposit();
                    MyApplication.getUserInfo().setDeposit(deposit);
                    GiftMessage giftMessage = new GiftMessage(RongChatManager.defaultMode, gift.getUid(), gift.getIcon(),
                            gift.getName(), String.valueOf(gift.getDiamonds()));
                    giftMessage.setContent(gift.getName());
                    // The GiftMessage is sent only after the server has charged the gift, so a
                    // refused gift never reaches the peer.
                    RongChatManager.sendPrivateMessage(peerUid, giftMessage);
                    onGiftSent(String.valueOf(deposit));
                } else if (result.getResult() == 8) {
                    showBuyPrompt();
                } else {
                    showErrorMessage(result.getMessage());
                }
            }

            @Override
            public void onFailure(Map<String, ?> errors) {
                showErrorMessage(getString(R.string.request_net_err));
            }
        });
    }
}
