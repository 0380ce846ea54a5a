/*
 * Butter Knife binding for the caller screen. The constructor runs the base binding first, then
 * finds the avatar, refuse row and name into the activity's fields. It gives eight views a
 * debouncing click listener that forwards to btnClickListener. The view fields exist so that
 * unbind can detach those listeners. unbind clears everything with the base binding last, and may
 * run only once.
 */
package com.weltatra.yizhiliao.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

/**
 * Binds the caller screen's own views on top of the base binding and routes its buttons to
 * btnClickListener.
 */
public class CallingChatActivity_ViewBinding extends VideoChatBaseActivity_ViewBinding {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private CallingChatActivity target;

  /**
   * Each of these view fields keeps a clicked view so that unbind can remove its listener.
   */
  private View giftImgView;

  private View localVideoContainerView;

  private View btnReportView;

  private View imgCloseView;

  private View refuseImgView;

  private View switchImgView;

  private View imgTurntableView;

  private View chargeBtnView;

  public CallingChatActivity_ViewBinding(final CallingChatActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The quoted description goes into the error the library throws when the layout lacks the id
    // or the view has another type.
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    target.refuseLayout = Utils.findRequiredViewAsType(source, R.id.refuseLayout, "field 'refuseLayout'", LinearLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    // A missing view throws here too, so the layout must contain every listed id.
    view = Utils.findRequiredView(source, R.id.giftImg, "method 'btnClickListener'");
    giftImgView = view;
    // The debouncing listener drops clicks that follow too closely on one already taken, so a
    // double tap reaches btnClickListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.local_video_view_container, "method 'btnClickListener'");
    localVideoContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_report, "method 'btnClickListener'");
    btnReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'btnClickListener'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.refuseImg, "method 'btnClickListener'");
    refuseImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchImg, "method 'btnClickListener'");
    switchImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_turntable, "method 'btnClickListener'");
    imgTurntableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
    chargeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    CallingChatActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and detaching the listeners keeps this binding from holding the
    // activity's views after the screen closes.
    target.avatarImg = null;
    target.refuseLayout = null;
    target.tv_name = null;

    giftImgView.setOnClickListener(null);
    giftImgView = null;
    localVideoContainerView.setOnClickListener(null);
    localVideoContainerView = null;
    btnReportView.setOnClickListener(null);
    btnReportView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    refuseImgView.setOnClickListener(null);
    refuseImgView = null;
    switchImgView.setOnClickListener(null);
    switchImgView = null;
    imgTurntableView.setOnClickListener(null);
    imgTurntableView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;

    // The base binding is cleared last, the reverse of the constructor's order.
    super.unbind();
  }
}
