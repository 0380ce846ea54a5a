/*
 * Fills ComplaintsActitvity's five view fields from its layout and clears them on unbind.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.view.ClearEditText;

public class ComplaintsActitvity_ViewBinding implements Unbinder {
  private ComplaintsActitvity target;

  /**
   * Every lookup is required: a missing id or a view of the wrong type throws here with the field
   * name in the message.
   */
  public ComplaintsActitvity_ViewBinding(ComplaintsActitvity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    target.top_bar_backImg = Utils.findRequiredViewAsType(source, R.id.top_bar_backImg, "field 'top_bar_backImg'", ImageView.class);
    target.btn_create = Utils.findRequiredViewAsType(source, R.id.btn_create, "field 'btn_create'", TextView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'searchEdit'", ClearEditText.class);
    target.rb_item = Utils.findRequiredViewAsType(source, R.id.rb_item, "field 'rb_item'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    // target is taken and nulled first, so a repeated unbind throws; only fields are cleared,
    // since this binding sets no listeners.
    ComplaintsActitvity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.top_bar_backImg = null;
    target.btn_create = null;
    target.searchEdit = null;
    target.rb_item = null;
  }
}
