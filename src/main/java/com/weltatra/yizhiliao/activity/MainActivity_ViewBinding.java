/*
 * Binds the main screen's views into fields of MainActivity: three images, an unread-count frame
 * and text, and a ViewPager. It also sends clicks on four tab layouts to the activity's onClick.
 * Any missing or mistyped view makes the constructor throw. unbind clears those fields and
 * listeners and must be called only once.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View main0LayoutView;

  private View main1LayoutView;

  private View main2LayoutView;

  private View main3LayoutView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    target.mainImg0 = Utils.findRequiredViewAsType(source, R.id.main0_img, "field 'mainImg0'", ImageView.class);
    target.mainImg2 = Utils.findRequiredViewAsType(source, R.id.main2_img, "field 'mainImg2'", ImageView.class);
    target.mainImg3 = Utils.findRequiredViewAsType(source, R.id.main3_img, "field 'mainImg3'", ImageView.class);
    target.unReadLayout = Utils.findRequiredViewAsType(source, R.id.unReadLayout, "field 'unReadLayout'", FrameLayout.class);
    target.unreadView = Utils.findRequiredViewAsType(source, R.id.unreadView, "field 'unreadView'", TextView.class);
    // The field main_framelayout is typed ViewPager, so the cast fails at bind time unless the
    // view under that id really is a ViewPager.
    target.main_framelayout = Utils.findRequiredViewAsType(source, R.id.main_framelayout, "field 'main_framelayout'", ViewPager.class);
    // The four layouts, main0 to main3, share one onClick. The activity tells them apart from the
    // clicked view it receives.
    view = Utils.findRequiredView(source, R.id.main0_layout, "method 'onClick'");
    main0LayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.main1_layout, "method 'onClick'");
    main1LayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.main2_layout, "method 'onClick'");
    main2LayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.main3_layout, "method 'onClick'");
    main3LayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing this.target first means a second call fails here instead of at a null view field
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImg0 = null;
    target.mainImg2 = null;
    target.mainImg3 = null;
    target.unReadLayout = null;
    target.unreadView = null;
    target.main_framelayout = null;

    // The listeners capture the activity, so removing them keeps a later click from reaching it
    // after unbind.
    main0LayoutView.setOnClickListener(null);
    main0LayoutView = null;
    main1LayoutView.setOnClickListener(null);
    main1LayoutView = null;
    main2LayoutView.setOnClickListener(null);
    main2LayoutView = null;
    main3LayoutView.setOnClickListener(null);
    main3LayoutView = null;
  }
}
