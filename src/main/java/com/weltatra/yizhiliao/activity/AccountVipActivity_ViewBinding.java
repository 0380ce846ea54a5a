/*
 * Wires AccountVipActivity's fields to the views found in the layout, and routes three clicks
 * through ButterKnife's debouncing listener to the activity's onClick. Views that carry a listener
 * are also kept in fields here, so that unbind can remove those listeners after nulling the
 * activity's fields. unbind may run only once.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

/**
 * Binds AccountVipActivity's views (layout acctoun_vip). The back image and the two subscribe
 * buttons forward to target.onClick.
 */
public class AccountVipActivity_ViewBinding implements Unbinder {
  private AccountVipActivity target;

  /**
   * These three fields exist only so unbind can reach views that have listeners; topbarLayout and
   * the text views need no such field.
   */
  private View backImgView;

  private View subscribeWeekView;

  private View subscribeMonthView;

  /**
   * Each findRequired call throws, with its quoted description in the message, when the id is
   * missing from source, so a layout that lacks any of these views fails here instead of later
   * with a null field.
   */
  public AccountVipActivity_ViewBinding(final AccountVipActivity target, View source) {
    this.target = target;

    View view;
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbarLayout, "field 'topbarLayout'", RelativeLayout.class);
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // One lookup serves two uses: castView checks the type for the field, and the same view takes
    // the click listener.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'onClick'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    // The debouncing listener drops a repeat click that comes before the main thread has handled
    // the first, so a double tap gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txt_week = Utils.findRequiredViewAsType(source, R.id.txt_week, "field 'txt_week'", TextView.class);
    target.txt_month = Utils.findRequiredViewAsType(source, R.id.txt_month, "field 'txt_month'", TextView.class);
    // The subscribe buttons have no field in the activity; they are looked up only to attach
    // onClick, which tells them apart by the view it is passed.
    view = Utils.findRequiredView(source, R.id.btn_subscribe_week, "method 'onClick'");
    subscribeWeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe_month, "method 'onClick'");
    subscribeMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Uses a null target as the marker that unbinding has already happened.
   */
  @Override
  public void unbind() {
    AccountVipActivity target = this.target;
    // A second call finds target already null and throws rather than repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbarLayout = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.txt_week = null;
    target.txt_month = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer hold the activity.
    backImgView.setOnClickListener(null);
    backImgView = null;
    subscribeWeekView.setOnClickListener(null);
    subscribeWeekView = null;
    subscribeMonthView.setOnClickListener(null);
    subscribeMonthView = null;
  }
}
