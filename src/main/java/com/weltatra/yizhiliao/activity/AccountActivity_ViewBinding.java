/*
 * Connects AccountActivity's bound view fields and click handlers to the views found under a given
 * root view, and disconnects them again. The constructor looks up every required view by id; the
 * back image calls backKeyPress, while the right image and the user layout both call onClick,
 * which switches on the view id. Each click goes through a DebouncingOnClickListener. unbind
 * clears the fields and listeners and may be called only once.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View backImgView;

  private View rightImgView;

  private View userLayoutView;

  /**
   * Every lookup is a required one, so a layout that lacks any of these ids fails here with a
   * message naming the field or method.
   */
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    target.balanceTv = Utils.findRequiredViewAsType(source, R.id.balanceTv, "field 'balanceTv'", TextView.class);
    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridview'", GridView.class);
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    // Debouncing drops a second click that arrives right after the first, so a double tap on back
    // calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backKeyPress();
      }
    });
    target.vipDescTv = Utils.findRequiredViewAsType(source, R.id.vipDescTv, "field 'vipDescTv'", TextView.class);
    target.vipImg = Utils.findRequiredViewAsType(source, R.id.vipImg, "field 'vipImg'", ImageView.class);
    target.topBarRightTv = Utils.findRequiredViewAsType(source, R.id.top_bar_rightTv, "field 'topBarRightTv'", TextView.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbarLayout, "field 'topbarLayout'", RelativeLayout.class);
    target.img_package = Utils.findRequiredViewAsType(source, R.id.img_package, "field 'img_package'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "field 'topRightImg' and method 'onClick'");
    target.topRightImg = Utils.castView(view, R.id.top_bar_rightImg, "field 'topRightImg'", ImageView.class);
    rightImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ly_user has no field in the activity; the view is kept only so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.ly_user, "method 'onClick'");
    userLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balanceTv = null;
    target.gridview = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.vipDescTv = null;
    target.vipImg = null;
    target.topBarRightTv = null;
    target.topbarLayout = null;
    target.img_package = null;
    target.topRightImg = null;

    // Listeners are cleared so the views no longer hold the activity through their click
    // callbacks.
    backImgView.setOnClickListener(null);
    backImgView = null;
    rightImgView.setOnClickListener(null);
    rightImgView = null;
    userLayoutView.setOnClickListener(null);
    userLayoutView = null;
  }
}
