/*
 * Runs the chat room's bottom bar, which swaps between a text input panel and a gift board and
 * sends the chosen gift. InitView wires it all: two slide animations whose end callbacks do the
 * visibility swap, a gift button that starts the in-animation, a board listener that records the
 * picked gift and multiplier, and a send button that checks the balance and calls the gift API.
 * The host must call setGiftUser before a send, and the fragment must sit in ChatRoomActivity,
 * whose roomId is read at send time. handleBackAction lets the host consume back presses while
 * either panel is open.
 */
package com.weltatra.chatroom.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.chatroom.rongcloud.ui.widget.GiftBoard;
import com.weltatra.chatroom.rongcloud.ui.widget.InputPanel;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.Gifts;

public class BottomPanelFragment extends BaseFragment {

    /**
     * Set only by a gift-board item click; while it is null the send button does nothing.
     */
    Gifts selectedGift = null;
    /**
     * Recipient of the next gift; stays null until setGiftUser runs, and the send path reads it
     * without a check.
     */
    ChatRoomUserModel chatUser;

    @BindView(R.id.button_panel)
    ViewGroup buttonPanel;
    @BindView(R.id.input_panel)
    InputPanel inputPanel;
    @BindView(R.id.btn_gift)
    ImageView btnGift;
    @BindView(R.id.input_gift_board)
    GiftBoard giftBoard;
    @BindView(R.id.gift_send)
    TextView gift_send;

    private Animation inAnimation;
    private Animation outAnimation;
    @Override
    protected int LayoutId() {
        return R.layout.fragment_bottombar;
    }

    @Override
    protected void InitView(View view, Bundle savedInstanceState) {
        btnGift.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.action_sheet_dialog_in);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                giftBoard.setVisibility(View.VISIBLE);
                inputPanel.setVisibility(View.GONE);
                inputPanel.closeKeybord();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.action_sheet_dialog_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inputPanel.setVisibility(View.VISIBLE);
                giftBoard.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnGift.setOnClickListener(v -> showGiftBoard());
        // The board reports the tapped gift and a multiplier; the multiplier goes into a static on
        // RongChatManager, so it is shared beyond this fragment and read again at send time.
        giftBoard.setOnGiftItemClickListener((gift, mode) -> {
            selectedGift = gift;
            RongChatManager.defaultMode = mode;
        });
        gift_send.setOnClickListener(v -> {
            if (selectedGift != null) {
                // Cost is multiplier times unit price, e.g. mode 3 of a 10-diamond gift needs 30;
                // with a deposit of 25 the dialog below appears and nothing is sent.
                int diamond = RongChatManager.defaultMode * selectedGift.getDiamonds();
                if (MyApplication.getUserInfo().getDeposit() < diamond) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.send_fail));
                    builder.setMessage(getString(R.string.dialog_buy_diamond));
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    // Confirming opens AccountActivity; cancelling only closes the dialog.
                    builder.setPositiveButton(R.string.sure, (dialog, which) -> startActivity(new Intent(getContext(), AccountActivity.class)));
                    builder.show();
                    return;
                }

                String uuid = chatUser.getUid();

                // Any uid that contains a hyphen loses its first five characters, e.g. "abcd-42"
                // becomes "42"; a uid without one passes through unchanged.
                if (uuid.contains("-")) {
                    uuid = uuid.substring(5);
                }
                // The unit price is sent, not the multiplied total; the multiplier travels
                // separately. The cast requires the host activity to be ChatRoomActivity.
                ApiClient.getInstance().sendGift(uuid, String.valueOf(selectedGift.getUid()), String.valueOf(RongChatManager.defaultMode), String.valueOf(selectedGift.getDiamonds()), ((ChatRoomActivity) getActivity()).roomId, new GiftSendCallback(this, uuid));
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void logic() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void doHandler(Message msg) {
        // Code 101 makes the board reload its account display; other codes are ignored.
        if (msg.what == 101) {
            giftBoard.refreshAccount();
        }
    }

    public void setGiftUser(ChatRoomUserModel chatRoomUserModel) {
        this.chatUser = chatRoomUserModel;
        giftBoard.setGiftToUser(chatRoomUserModel);
    }

    /**
     * Returns true when the back press was consumed: an open board is closed through the
     * out-animation, otherwise the input panel decides; false lets the host handle back as usual.
     */
    public boolean handleBackAction() {
        if (this.giftBoard.getVisibility() == View.VISIBLE) {
            this.giftBoard.startAnimation(this.outAnimation);
            return true;
        }
        if (this.inputPanel.onBackAction()) {
            return true;
        }
        return false;
    }

    public void setPanelListener(InputPanel.InputPanelListener panelListener){
        this.inputPanel.setPanelListener(panelListener);
    }


    public void showGiftBoard(){
        giftBoard.startAnimation(inAnimation);
    }
}
