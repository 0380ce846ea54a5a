/*
 * A panel for sending a gift in a chat room. The gift grid and its page dots come from a
 * GiftManager made on the first open; the panel tracks the chosen gift and count and hands both to
 * the listener whenever either changes. Each time it opens it reloads the gifts if the pager has
 * none and re-reads the balance. The host sets the receiver's name with setGiftToUser and calls
 * refreshAccount after a send to show the new balance.
 */
package com.weltatra.chatroom.rongcloud.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.model.gift.GiftManager;

/**
 * Chat-room gift board: who the gift goes to, the gift pages, the user's diamond balance and the
 * number of gifts per send (tapping the count steps through 1, 10, 66, 99, 520). Choosing a gift
 * or a count reports the chosen gift and count.
 */
public class GiftBoard extends LinearLayout {

    public interface OnGiftItemClickListener {
        void onGiftItemClick(Gifts gift, int mode);
    }

    /**
     * The counts the mode button steps through, in order.
     */
    private static final int[] MODES = {1, 10, 66, 99, 520};

    private final TextView receiverText;
    private final TextView balanceText;
    private final TextView modeText;
    private final ViewPager pager;
    private final LinearLayout dots;
    private GiftManager giftManager;
    private Gifts selectedGift;
    /**
     * Starts at 0, so a new board sends one gift at a time.
     */
    private int modeIndex;
    private OnGiftItemClickListener listener;

    public GiftBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_gift_board, this);
        // The board's texts are light, so it gets a dark backing unless the layout gives one.
        if (getBackground() == null) {
            setBackgroundColor(0xE6202020);
        }
        receiverText = findViewById(R.id.gift_board_to);
        balanceText = findViewById(R.id.gift_board_balance);
        modeText = findViewById(R.id.gift_board_mode);
        pager = findViewById(R.id.gift_board_pager);
        dots = findViewById(R.id.gift_board_dots);
        // The gift list is fetched now, so that it is there when the board first opens.
        MyApplication.getInstance().getGifts();
        modeText.setText(getContext().getString(R.string.d2_gift_mode, MODES[0]));
        modeText.setOnClickListener(v -> {
            // Wraps after the last count: from index 4 (520), (4 + 1) % 5 = 0 gives 1 again.
            modeIndex = (modeIndex + 1) % MODES.length;
            modeText.setText(getContext().getString(R.string.d2_gift_mode, MODES[modeIndex]));
            // The new count is sent at once for the gift already chosen; before any gift is chosen
            // it only changes the label.
            if (selectedGift != null && listener != null) {
                listener.onGiftItemClick(selectedGift, MODES[modeIndex]);
            }
        });
    }

    /**
     * The gift pages are loaded whenever the board opens without any (the app fetches its gift
     * list on first use), and the balance is read each time it opens.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The check on changedView skips visibility changes of parent views, and balanceText is
        // null until the constructor has found the children, so any call arriving earlier is
        // skipped.
        if (changedView == this && visibility == VISIBLE && balanceText != null) {
            if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
                loadGifts();
            }
            refreshAccount();
        }
    }

    private void loadGifts() {
        // The manager is made once and reused; it needs the board's context to be an Activity, or
        // this cast fails.
        if (giftManager == null) {
            giftManager = new GiftManager((Activity) getContext());
            // The board has no recharge button; the send button sits outside it.
            giftManager.setLayoutResource(pager, dots, balanceText, null);
            giftManager.setiGridViewClickListener(gift -> {
                selectedGift = gift;
                if (listener != null) {
                    listener.onGiftItemClick(gift, MODES[modeIndex]);
                }
            });
        }
        // The gift list is passed in again on each load, so a list that arrived after an earlier,
        // empty open now fills the pager.
        giftManager.setGiftsData(MyApplication.getInstance().getGifts());
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        this.listener = listener;
    }

    public void setGiftToUser(ChatRoomUserModel user) {
        receiverText.setText(getContext().getString(R.string.d2_gift_to, user.getNickname()));
    }

    public void refreshAccount() {
        // The balance shown is the deposit stored in the app's user info, so that must be updated
        // before this call for a send to show.
        balanceText.setText(getContext().getString(R.string.d2_gift_balance, String.valueOf(MyApplication.getUserInfo().getDeposit())));
    }
}
