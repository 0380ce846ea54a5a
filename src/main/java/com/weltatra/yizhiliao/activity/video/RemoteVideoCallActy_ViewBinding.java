/*
 * Connects the incoming-call screen to its layout. The constructor finds six required views,
 * stores them in the screen's fields, and routes the accept and end buttons to its onClick. unbind
 * reverses this once, nulling the fields and detaching both listeners.
 */
package com.weltatra.yizhiliao.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class RemoteVideoCallActy_ViewBinding implements Unbinder {
  private RemoteVideoCallActy target;

  private View btnCallView;

  private View btnEndcallView;

  /**
   * Each lookup throws if the id is absent or the view has the wrong type, so the layout must
   * contain all six views and both buttons. DebouncingOnClickListener ignores further clicks until
   * the main thread has run again after the first, which keeps a double tap from joining or
   * hanging up twice.
   */
  public RemoteVideoCallActy_ViewBinding(final RemoteVideoCallActy target, View source) {
    this.target = target;

    View view;
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.avatarimgBg = Utils.findRequiredViewAsType(source, R.id.avatarimgbg, "field 'avatarimgBg'", ImageView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.priceTv, "field 'priceTv'", TextView.class);
    target.ly_diamond = Utils.findRequiredViewAsType(source, R.id.ly_diamond, "field 'ly_diamond'", LinearLayout.class);
    target.img_level = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'img_level'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClick'");
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_endcall, "method 'onClick'");
    btnEndcallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RemoteVideoCallActy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImg = null;
    target.nameTv = null;
    target.avatarimgBg = null;
    target.priceTv = null;
    target.ly_diamond = null;
    target.img_level = null;

    btnCallView.setOnClickListener(null);
    btnCallView = null;
    btnEndcallView.setOnClickListener(null);
    btnEndcallView = null;
  }
}
