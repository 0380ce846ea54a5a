/*
 * Wires ChatActivity's fields to views in the activity_chat layout and attaches ButterKnife
 * debouncing click listeners. Thirteen clickable views are handled here: the back image calls
 * backPressEvent with no argument, while the other twelve all call btnClickListener with the
 * clicked view, which must tell them apart by that view. Four of the clickable views
 * (top_bar_rightImg, sendImgBtn, sendVideoBtn, chargeBtn) have no field in the activity and are
 * found only to take a listener. Every clickable view is also kept here so unbind can remove its
 * listener after nulling the activity's fields. The binding is meant for one bind and one unbind.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;
import com.weltatra.chatroom.view.DragFloatActionButton;
import com.weltatra.chatroom.view.ShapeTextView;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

/**
 * Binds ChatActivity's views (layout activity_chat). The back image goes to backPressEvent; every
 * other clickable view goes to btnClickListener. giftWrapLayout's click only keeps taps inside the
 * gift panel from reaching giftbottomLayout, which hides the panel.
 */
public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is how a second unbind is detected.
   */
  private ChatActivity target;
  /**
   * Each field below keeps one clickable view for unbind; views with no listener need no field
   * here.
   */
  private View sendBtnView;
  private View topBarBackImgView;
  private View txt_nicknameView;
  private View videoChatBtnView;
  private View giftBtnView;
  private View img_userView;
  private View giftWrapLayoutView;
  private View giftbottomLayoutView;
  private View topBarRightImgView;
  private View sendImgBtnView;
  private View sendVideoBtnView;
  private View chargeBtnView;

  /**
   * Views are looked up in the order written; each findRequired call throws, naming the quoted
   * field or method, when source lacks the id, so binding stops at the first missing view.
   */
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // The send button both fills target.sendBtn and takes a click; castView checks it is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'btnClickListener'");
    target.sendBtn = Utils.castView(view, R.id.sendBtn, "field 'sendBtn'", ImageView.class);
    sendBtnView = view;
    // The debouncing listener ignores a repeat click that comes before the main thread has handled
    // the first, so one tap sends once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The quick-reply label is a ShapeTextView, so its rounded background comes from layout
    // attributes.
    target.tvQuick = Utils.findRequiredViewAsType(source, R.id.tv_quick, "field 'tvQuick'", ShapeTextView.class);
    // The back image is the only clickable view that does not go to btnClickListener.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backPressEvent'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    topBarBackImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // backPressEvent takes no view; the clicked view is dropped.
        target.backPressEvent();
      }
    });
    // The nickname text is both a field and a click target sent to btnClickListener.
    view = Utils.findRequiredView(source, R.id.txt_nickname, "field 'txt_nickname' and method 'btnClickListener'");
    target.txt_nickname = Utils.castView(view, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    txt_nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The message input has no listener here; its text is read by the activity.
    target.etSendmessage = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    // The video-call button goes to btnClickListener like the other buttons.
    view = Utils.findRequiredView(source, R.id.videoChatBtn, "field 'videoChatBtn' and method 'btnClickListener'");
    target.videoChatBtn = Utils.castView(view, R.id.videoChatBtn, "field 'videoChatBtn'", ImageView.class);
    videoChatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The gift button also goes to btnClickListener.
    view = Utils.findRequiredView(source, R.id.giftBtn, "field 'giftBtn' and method 'btnClickListener'");
    target.giftBtn = Utils.castView(view, R.id.giftBtn, "field 'giftBtn'", ImageView.class);
    giftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // Balance and charge texts are display only; the field giftChargeTv is filled from the view
    // with id chargeTv.
    target.banlanceTv = Utils.findRequiredViewAsType(source, R.id.banlanceTv, "field 'banlanceTv'", TextView.class);
    // chargeTv is a different id from chargeBtn, which is bound further down without a field.
    target.giftChargeTv = Utils.findRequiredViewAsType(source, R.id.chargeTv, "field 'giftChargeTv'", TextView.class);
    // A DragFloatActionButton is bound only as a field; no click is attached to it here.
    target.iv_room = Utils.findRequiredViewAsType(source, R.id.iv_room, "field 'iv_room'", DragFloatActionButton.class);
    // The RecyclerView found under swipe_target is bound as swipeTarget and takes no click here.
    target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
    // The face pager and its dots container are bound as separate fields with no listeners.
    target.toolbox_pagers_face = Utils.findRequiredViewAsType(source, R.id.toolbox_pagers_face, "field 'toolbox_pagers_face'", ViewPager.class);
    target.face_dots_container = Utils.findRequiredViewAsType(source, R.id.face_dots_container, "field 'face_dots_container'", LinearLayout.class);
    target.img_package = Utils.findRequiredViewAsType(source, R.id.img_package, "field 'img_package'", ImageView.class);
    // The user image is both a field and a click target for btnClickListener.
    view = Utils.findRequiredView(source, R.id.img_user, "field 'img_user' and method 'btnClickListener'");
    target.img_user = Utils.castView(view, R.id.img_user, "field 'img_user'", ImageView.class);
    img_userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // bottomLayout takes no listener, unlike the gift layouts that follow.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    // giftWrapLayout is a LinearLayout field that also takes a click for btnClickListener.
    view = Utils.findRequiredView(source, R.id.giftWrapLayout, "field 'giftWrapLayout' and method 'btnClickListener'");
    target.giftWrapLayout = Utils.castView(view, R.id.giftWrapLayout, "field 'giftWrapLayout'", LinearLayout.class);
    giftWrapLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // giftbottomLayout is a RelativeLayout field with its own click going to btnClickListener.
    view = Utils.findRequiredView(source, R.id.giftbottomLayout, "field 'giftbottomLayout' and method 'btnClickListener'");
    target.giftbottomLayout = Utils.castView(view, R.id.giftbottomLayout, "field 'giftbottomLayout'", RelativeLayout.class);
    giftbottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The custom SwipyRefreshLayout is bound only as a field.
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    // The quick-reply list is a second RecyclerView, separate from swipeTarget.
    target.rv_chat_quick_reply = Utils.findRequiredViewAsType(source, R.id.rv_chat_quick_reply, "field 'rv_chat_quick_reply'", RecyclerView.class);
    // From here on the views are found only for their clicks; the description names just the
    // method, and the activity gets no field.
    view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "method 'btnClickListener'");
    topBarRightImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The image-send button has no field; btnClickListener sees it as the clicked view.
    view = Utils.findRequiredView(source, R.id.sendImgBtn, "method 'btnClickListener'");
    sendImgBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The video-send button, likewise without a field.
    view = Utils.findRequiredView(source, R.id.sendVideoBtn, "method 'btnClickListener'");
    sendVideoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The charge button, again click only.
    view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
    chargeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
  }

  /**
   * Unbinds in two stages: first the activity's fields, then the listeners on the views held here.
   */
  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A repeat call finds target already null and throws instead of touching views that were
    // dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so even a failure later in this method still marks the
    // binding as cleared.
    this.target = null;

    // Nulling these lets the views be collected with the layout even if the activity object stays
    // alive.
    target.sendBtn = null;
    target.tvQuick = null;
    target.topBarBackImg = null;
    target.txt_nickname = null;
    target.etSendmessage = null;
    target.videoChatBtn = null;
    target.giftBtn = null;
    target.banlanceTv = null;
    target.giftChargeTv = null;
    target.iv_room = null;
    target.swipeTarget = null;
    target.toolbox_pagers_face = null;
    target.face_dots_container = null;
    target.img_package = null;
    target.img_user = null;
    target.bottomLayout = null;
    target.giftWrapLayout = null;
    target.giftbottomLayout = null;
    target.swipyRefreshLayout = null;
    target.rv_chat_quick_reply = null;

    // Each listener is an anonymous class that captures target, so removing it stops the views
    // from holding the activity; all twelve fields are dropped after their listener.
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    topBarBackImgView.setOnClickListener(null);
    topBarBackImgView = null;
    txt_nicknameView.setOnClickListener(null);
    txt_nicknameView = null;
    videoChatBtnView.setOnClickListener(null);
    videoChatBtnView = null;
    giftBtnView.setOnClickListener(null);
    giftBtnView = null;
    img_userView.setOnClickListener(null);
    img_userView = null;
    giftWrapLayoutView.setOnClickListener(null);
    giftWrapLayoutView = null;
    giftbottomLayoutView.setOnClickListener(null);
    giftbottomLayoutView = null;
    topBarRightImgView.setOnClickListener(null);
    topBarRightImgView = null;
    sendImgBtnView.setOnClickListener(null);
    sendImgBtnView = null;
    sendVideoBtnView.setOnClickListener(null);
    sendVideoBtnView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
  }
}
