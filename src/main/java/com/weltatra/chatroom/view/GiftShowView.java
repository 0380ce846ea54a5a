/*
 * Plays gift messages one at a time as a banner. addGift queues a message and starts playback when
 * it is the only one queued. Each banner runs the in animation, switches to the out animation 2000
 * ms later, and when that ends removes its message and shows the next queued one. giftlist is the
 * only state shared between calls, and its head is the message on screen. Sender and receiver
 * names are replaced with the me string when they match the signed-in user.
 */
package com.weltatra.chatroom.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class GiftShowView extends LinearLayout {
    private Animation mShowAction;
    private Animation mHiddenAction;
    private GiftShowView giftview;
    /**
     * Head is the gift now on screen. Entries leave the list only in the out animation's end
     * callback.
     */
    private List<GiftMessage> giftlist=new ArrayList<GiftMessage>();
    private TextView txt_gift_msg,txt_gift_num,txt_user_msg;
    private ImageView img_gift;
    private Context context;
    public GiftShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_gift_show, this);
        img_gift=findViewById(R.id.img_gift);
        txt_gift_msg=findViewById(R.id.txt_gift_msg);
        txt_user_msg=findViewById(R.id.txt_user_msg);
        txt_gift_num=findViewById(R.id.txt_gift_num);
        giftview=this;

    }

    /**
     * Fresh animation objects are loaded for each gift, so each end listener holds its own
     * giftmsg.
     */
    private void showGift(final GiftMessage giftmsg){
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.gift_in_anim);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.gift_out_anim);


        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                giftview.setVisibility(View.GONE);
                // remove(Object) drops the first entry equal to giftmsg, which is the head that
                // was just shown, so the next get(0) is the following gift.
                giftlist.remove(giftmsg);

                if (giftlist!=null&&giftlist.size()>0){
                    showGift(giftlist.get(0));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        if (!TextUtils.isEmpty(giftmsg.getImageUrl())){
            GlideUtils.loadImage(giftmsg.getImageUrl(), img_gift);
        }
        txt_gift_msg.setText(String.valueOf(giftmsg.getGiftName()));
        txt_gift_num.setText(String.valueOf(giftmsg.getQuantity()));
        String sender = giftmsg.getUserInfo().getName();
        String target = giftmsg.getReceiverName();
        // The receiver uid is compared with the bare stored user id, while the sender id below is
        // compared with the tag-prefixed form; either match shows the me string.
        if (String.valueOf(giftmsg.getTouid()).equals(PrefsManager.getInstance().getUserId())) {
            target = context.getString(R.string.me);

        }
        if (giftmsg.getUserInfo().getUserId().equals(RongChatManager.getLocaleTag() + PrefsManager.getInstance().getUserId())) {
            sender = context.getString(R.string.me);
        }
        // u1_to_u2 is filled with the sender first and the target second.
        txt_user_msg.setText(String.format(context.getString(R.string.u1_to_u2),sender,target));
        giftview.setVisibility(View.VISIBLE);
        giftview.startAnimation(mShowAction);

        // new Handler() binds to the calling thread's looper, so showGift must run on a looper
        // thread such as the main thread. The out animation starts 2000 ms after the in animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               giftview.startAnimation(mHiddenAction);

            }
        }, 2000);
    }

    /**
     * Starting only when the size becomes 1 avoids cutting off a gift already showing. If one is
     * on screen, adding makes the size 2 and the new gift waits for the end callback. The list is
     * unsynchronized and animation callbacks change it, so call this on the main thread.
     */
    public void addGift(GiftMessage gift){
        giftlist.add(gift);
        if (giftlist!=null&&giftlist.size()==1){
            showGift(giftlist.get(0));
        }
    }

}
