/*
 * Connects ChatRoomActivity to its layout: it fills the activity's view fields and routes clicks
 * on thirteen views to four handlers, onImgClick, controlOnclick, onMicClick and onBackClick. Each
 * clickable view is also kept in a private field of this class so unbind can detach its listener.
 * The constructor runs once against the inflated layout; unbind undoes it and may run only once.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.live.heyoar.R;
import com.weltatra.chatroom.rongcloud.ui.animation.HeartLayout;
import com.weltatra.chatroom.rongcloud.ui.animation.OnlieLayout;
import com.weltatra.chatroom.view.GiftShowView;
import com.weltatra.chatroom.view.MicView;
import com.weltatra.chatroom.view.ScaleImageView;

public class ChatRoomActivity_ViewBinding implements Unbinder {
  private ChatRoomActivity target;

  private View speakerView;
  private View voiceMutedView;
  private View reverbView;
  private View changeView;
  private View rankingListView;
  private View controlView;
  private View closeView;
  private View shareView;
  /**
   * mic_0 to mic_2 are held here for their listeners and again in target.view_mic, so each mic
   * view is looked up twice.
   */
  private View mic0View;
  private View mic1View;
  private View mic2View;
  private View backgroundView;
  private View musicControlView;

  public ChatRoomActivity_ViewBinding(ChatRoomActivity target, View source) {
    this.target = target;

    View view;
    target.txt_roomname = Utils.findRequiredViewAsType(source, R.id.txt_roomname, "field 'txt_roomname'", TextView.class);
    target.onlie_view = Utils.findRequiredViewAsType(source, R.id.onlie_layout, "field 'onlie_view'", OnlieLayout.class);
    // A view that gets both a field and a handler is found once and then cast, so the same
    // instance receives the listener; the description string names both for the error message.
    view = Utils.findRequiredView(source, R.id.img_speaker, "field 'img_speaker' and method 'onImgClick'");
    target.img_speaker = Utils.castView(view, R.id.img_speaker, "field 'img_speaker'", ScaleImageView.class);
    speakerView = view;
    // The debouncing listener ignores clicks on any debounced view until a runnable it posts to
    // the clicked view has run, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener calls through the captured target, so it keeps the activity reachable until
        // unbind removes it.
        target.onImgClick(p0);
      }
    });
    target.heartLayout = Utils.findRequiredViewAsType(source, R.id.heart_layout, "field 'heartLayout'", HeartLayout.class);
    target.view_gift_show = Utils.findRequiredViewAsType(source, R.id.view_gift_show, "field 'view_gift_show'", GiftShowView.class);
    target.chatListView = Utils.findRequiredViewAsType(source, R.id.chat_listview, "field 'chatListView'", ListView.class);
    // btn_voice_muted, btn_reverb, btn_change, view_control and ll_music_control all reach
    // controlOnclick; the clicked view passed in is the only thing that tells them apart there.
    view = Utils.findRequiredView(source, R.id.btn_voice_muted, "field 'btn_voice_muted' and method 'controlOnclick'");
    target.btn_voice_muted = Utils.castView(view, R.id.btn_voice_muted, "field 'btn_voice_muted'", ScaleImageView.class);
    voiceMutedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.controlOnclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reverb, "field 'btnVoiceReverb' and method 'controlOnclick'");
    target.btnVoiceReverb = Utils.castView(view, R.id.btn_reverb, "field 'btnVoiceReverb'", ScaleImageView.class);
    reverbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.controlOnclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change, "field 'btnVoiceChange' and method 'controlOnclick'");
    target.btnVoiceChange = Utils.castView(view, R.id.btn_change, "field 'btnVoiceChange'", ScaleImageView.class);
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.controlOnclick(p0);
      }
    });
    // The ranking list shares onImgClick with the speaker, close and share views.
    view = Utils.findRequiredView(source, R.id.ll_ranking_list, "field 'llRankingList' and method 'onImgClick'");
    target.llRankingList = Utils.castView(view, R.id.ll_ranking_list, "field 'llRankingList'", LinearLayout.class);
    rankingListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_control, "field 'view_control' and method 'controlOnclick'");
    target.view_control = Utils.castView(view, R.id.view_control, "field 'view_control'", LinearLayout.class);
    controlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.controlOnclick(p0);
      }
    });
    target.ivDjIcon = Utils.findRequiredViewAsType(source, R.id.iv_dj_icon, "field 'ivDjIcon'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.big_gift_view = Utils.findRequiredViewAsType(source, R.id.big_gift_view, "field 'big_gift_view'", LottieAnimationView.class);
    // btn_close, img_share, background and ll_music_control get a handler but no field on the
    // activity.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onImgClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_share, "method 'onImgClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgClick(p0);
      }
    });
    // All three mics go to onMicClick; which one was tapped is known only from the view argument.
    view = Utils.findRequiredView(source, R.id.mic_0, "method 'onMicClick'");
    mic0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mic_1, "method 'onMicClick'");
    mic1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mic_2, "method 'onMicClick'");
    mic2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicClick(p0);
      }
    });
    // Taps on the background go to onBackClick.
    view = Utils.findRequiredView(source, R.id.background, "method 'onBackClick'");
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_music_control, "method 'controlOnclick'");
    musicControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.controlOnclick(p0);
      }
    });
    // The array keeps mic_0, mic_1, mic_2 in that order, so index i holds the view with id mic_i;
    // since required lookups throw rather than return null, the null filter leaves all three in
    // place.
    target.view_mic = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.mic_0, "field 'view_mic'", MicView.class), Utils.findRequiredViewAsType(source, R.id.mic_1, "field 'view_mic'", MicView.class), Utils.findRequiredViewAsType(source, R.id.mic_2, "field 'view_mic'", MicView.class));
  }

  @Override
  public void unbind() {
    ChatRoomActivity target = this.target;
    // target is nulled on the first call, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_roomname = null;
    target.onlie_view = null;
    target.img_speaker = null;
    target.heartLayout = null;
    target.view_gift_show = null;
    target.chatListView = null;
    target.btn_voice_muted = null;
    target.btnVoiceReverb = null;
    target.btnVoiceChange = null;
    target.llRankingList = null;
    target.view_control = null;
    target.ivDjIcon = null;
    target.tvNickname = null;
    target.big_gift_view = null;
    target.view_mic = null;

    // Removing each listener drops the anonymous class that captured target, so the views no
    // longer reference the activity through it.
    speakerView.setOnClickListener(null);
    speakerView = null;
    voiceMutedView.setOnClickListener(null);
    voiceMutedView = null;
    reverbView.setOnClickListener(null);
    reverbView = null;
    changeView.setOnClickListener(null);
    changeView = null;
    rankingListView.setOnClickListener(null);
    rankingListView = null;
    controlView.setOnClickListener(null);
    controlView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    mic0View.setOnClickListener(null);
    mic0View = null;
    mic1View.setOnClickListener(null);
    mic1View = null;
    mic2View.setOnClickListener(null);
    mic2View = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    musicControlView.setOnClickListener(null);
    musicControlView = null;
  }
}
