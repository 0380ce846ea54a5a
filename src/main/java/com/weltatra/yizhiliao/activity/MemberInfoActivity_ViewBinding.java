/*
 * Binds the member profile screen into MemberInfoActivity: text, image, layout and ViewPager
 * fields, a two-entry titles array, and clicks on nine views that all go to the activity's
 * onClick. Views that are both fields and click targets are looked up once and cast. The rest are
 * either plain fields or click-only. The constructor throws on any missing id or wrong view class.
 * unbind clears the twenty-five activity fields and the nine listeners, and it is valid only once.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class MemberInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind so that a repeated unbind is detected by the null check.
   */
  private MemberInfoActivity target;

  /**
   * The nine View fields hold the click-bound views so unbind can detach their listeners.
   * topBackImgView and followLayoutView are held only here.
   */
  private View messageLayoutView;

  private View videoChatLayoutView;

  private View text1View;

  private View text2View;

  private View favourButtonView;

  private View topRightImgView;

  private View viewRankingListView;

  private View topBackImgView;

  private View followLayoutView;

  public MemberInfoActivity_ViewBinding(MemberInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a failure message says why this id
    // was required.
    view = Utils.findRequiredView(source, R.id.message_layout, "field 'messageLayout' and method 'onClick'");
    target.messageLayout = Utils.castView(view, R.id.message_layout, "field 'messageLayout'", LinearLayout.class);
    messageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoChat_layout, "field 'mVideoChatLayout' and method 'onClick'");
    target.mVideoChatLayout = Utils.castView(view, R.id.videoChat_layout, "field 'mVideoChatLayout'", LinearLayout.class);
    videoChatLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Several field names differ from their ids: photoViewPager uses viewPager, mFavourBtn uses
    // zanCountTv and topbarLayout uses toptitleayout. Searching the layout by field name will not
    // find them.
    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'photoViewPager'", ViewPager.class);
    target.txt_nickname = Utils.findRequiredViewAsType(source, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
    target.sexTv = Utils.findRequiredViewAsType(source, R.id.sexTv, "field 'sexTv'", TextView.class);
    target.xingzuoTv = Utils.findRequiredViewAsType(source, R.id.xingzuoTv, "field 'xingzuoTv'", TextView.class);
    target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'priceDescTv'", TextView.class);
    target.indicators = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'indicators'", LinearLayout.class);
    target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", ImageView.class);
    // cursorLine is bound as a plain View, so only its presence is checked and no class cast
    // applies.
    target.cursorLine = Utils.findRequiredView(source, R.id.cursorLine, "field 'cursorLine'");
    view = Utils.findRequiredView(source, R.id.text1, "field 'text1' and method 'onClick'");
    target.text1 = Utils.castView(view, R.id.text1, "field 'text1'", TextView.class);
    text1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text2, "field 'text2' and method 'onClick'");
    target.text2 = Utils.castView(view, R.id.text2, "field 'text2'", TextView.class);
    text2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    target.tabChildLayout = Utils.findRequiredViewAsType(source, R.id.tabChildLayout, "field 'tabChildLayout'", RelativeLayout.class);
    target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.fragmentviewPager, "field 'fragmentviewPager'", ViewPager.class);
    // The favour button is a TextView found under zanCountTv. A click on it goes to the same
    // onClick as every other view here.
    view = Utils.findRequiredView(source, R.id.zanCountTv, "field 'mFavourBtn' and method 'onClick'");
    target.mFavourBtn = Utils.castView(view, R.id.zanCountTv, "field 'mFavourBtn'", TextView.class);
    favourButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "field 'topRightImg' and method 'onClick'");
    target.topRightImg = Utils.castView(view, R.id.top_bar_rightImg, "field 'topRightImg'", ImageView.class);
    topRightImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.toptitleayout, "field 'topbarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
    target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    viewRankingListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.img_follow = Utils.findRequiredViewAsType(source, R.id.img_follow, "field 'img_follow'", ImageView.class);
    target.txt_follows = Utils.findRequiredViewAsType(source, R.id.txt_follows, "field 'txt_follows'", TextView.class);
    target.iv_room = Utils.findRequiredViewAsType(source, R.id.iv_room, "field 'iv_room'", ImageView.class);
    // From here on, the views are bound for clicks only and get no field on the activity.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "method 'onClick'");
    topBackImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_layout, "method 'onClick'");
    followLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // text1 and text2 are looked up again, so titles[0] and titles[1] are the same objects as
    // target.text1 and target.text2. arrayFilteringNull drops null entries, but the required
    // lookups throw before a null could reach it, so the array holds both views.
    target.titles = Utils.arrayFilteringNull(Utils.<TextView>findRequiredViewAsType(source, R.id.text1, "field 'titles'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.text2, "field 'titles'", TextView.class));
  }

  @Override
  public void unbind() {
    MemberInfoActivity target = this.target;
    // Fails if unbind already ran, because the first line cleared this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twenty-five bound fields are set to null, titles included. A field missed here would
    // keep its view reachable from the activity after unbind.
    target.messageLayout = null;
    target.mVideoChatLayout = null;
    target.photoViewPager = null;
    target.txt_nickname = null;
    target.memeTv = null;
    target.sexTv = null;
    target.xingzuoTv = null;
    target.priceDescTv = null;
    target.indicators = null;
    target.img_user = null;
    target.cursorLine = null;
    target.text1 = null;
    target.text2 = null;
    target.titleLayout = null;
    target.tabChildLayout = null;
    target.fragmentviewPager = null;
    target.mFavourBtn = null;
    target.topRightImg = null;
    target.bottomLayout = null;
    target.topbarLayout = null;
    target.view_ranking_list = null;
    target.img_follow = null;
    target.txt_follows = null;
    target.iv_room = null;
    target.titles = null;

    // Each listener is removed before its view reference is dropped. The listeners hold the
    // constructor's target and would otherwise still call the activity.
    messageLayoutView.setOnClickListener(null);
    messageLayoutView = null;
    videoChatLayoutView.setOnClickListener(null);
    videoChatLayoutView = null;
    text1View.setOnClickListener(null);
    text1View = null;
    text2View.setOnClickListener(null);
    text2View = null;
    favourButtonView.setOnClickListener(null);
    favourButtonView = null;
    topRightImgView.setOnClickListener(null);
    topRightImgView = null;
    viewRankingListView.setOnClickListener(null);
    viewRankingListView = null;
    topBackImgView.setOnClickListener(null);
    topBackImgView = null;
    followLayoutView.setOnClickListener(null);
    followLayoutView = null;
  }
}
