/*
 * Fills BottomPanelFragment's five view fields from the inflated layout and clears them again on
 * unbind.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.heyoar.R;
import com.weltatra.chatroom.rongcloud.ui.widget.GiftBoard;
import com.weltatra.chatroom.rongcloud.ui.widget.InputPanel;

public class BottomPanelFragment_ViewBinding implements Unbinder {
  private BottomPanelFragment target;

  /**
   * Each lookup throws if the id is absent from source or the view has another type, so a layout
   * mismatch fails here, not later as a null field.
   */
  public BottomPanelFragment_ViewBinding(BottomPanelFragment target, View source) {
    this.target = target;

    target.buttonPanel = Utils.findRequiredViewAsType(source, R.id.button_panel, "field 'buttonPanel'", ViewGroup.class);
    target.inputPanel = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'inputPanel'", InputPanel.class);
    target.btnGift = Utils.findRequiredViewAsType(source, R.id.btn_gift, "field 'btnGift'", ImageView.class);
    target.giftBoard = Utils.findRequiredViewAsType(source, R.id.input_gift_board, "field 'giftBoard'", GiftBoard.class);
    target.gift_send = Utils.findRequiredViewAsType(source, R.id.gift_send, "field 'gift_send'", TextView.class);
  }

  @Override
  public void unbind() {
    BottomPanelFragment target = this.target;
    // target is taken and nulled first, so a second unbind throws; the fields are then nulled so
    // the fragment stops holding the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonPanel = null;
    target.inputPanel = null;
    target.btnGift = null;
    target.giftBoard = null;
    target.gift_send = null;
  }
}
