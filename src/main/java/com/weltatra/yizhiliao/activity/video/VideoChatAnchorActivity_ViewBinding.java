/*
 * Binds the anchor call screen on top of the shared base binding. The superclass constructor fills
 * the base fields first, then this one fills two more fields and sends clicks from seven views to
 * btnClickListener. The base binding also binds local_video_view_container, img_turntable and
 * switchImg as fields, so these views serve as both fields and click targets. unbind clears this
 * class's fields and listeners before calling super.unbind.
 */
package com.weltatra.yizhiliao.activity.video;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class VideoChatAnchorActivity_ViewBinding extends VideoChatBaseActivity_ViewBinding {
  private VideoChatAnchorActivity target;

  private View localVideoContainerView;

  private View imgCloseView;

  private View chargeBtnView;

  private View giftImgView;

  private View btnReportView;

  private View switchImgView;

  private View imgTurntableView;

  /**
   * super must run first because it stores the base fields. Every lookup here is also required and
   * throws if its id is missing.
   */
  public VideoChatAnchorActivity_ViewBinding(final VideoChatAnchorActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", LinearLayout.class);
    target.txt_callingtime = Utils.findRequiredViewAsType(source, R.id.txt_callingtime, "field 'txt_callingtime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.local_video_view_container, "method 'btnClickListener'");
    localVideoContainerView = view;
    // All seven debounced listeners forward the clicked view unchanged to the single
    // btnClickListener.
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
    view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
    chargeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftImg, "method 'btnClickListener'");
    giftImgView = view;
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
  }

  @Override
  public void unbind() {
    VideoChatAnchorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ly_loding = null;
    target.txt_callingtime = null;

    // The click views are held only so that their listeners can be detached here.
    localVideoContainerView.setOnClickListener(null);
    localVideoContainerView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
    giftImgView.setOnClickListener(null);
    giftImgView = null;
    btnReportView.setOnClickListener(null);
    btnReportView = null;
    switchImgView.setOnClickListener(null);
    switchImgView = null;
    imgTurntableView.setOnClickListener(null);
    imgTurntableView = null;

    super.unbind();
  }
}
