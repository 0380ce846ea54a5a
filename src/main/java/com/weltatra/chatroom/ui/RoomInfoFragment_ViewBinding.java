/*
 * Binds RoomInfoFragment's six views by id and routes clicks on view_body and ll_content to its
 * onClick through debouncing listeners. findRequiredViewAsType and findRequiredView throw
 * IllegalStateException when a view is missing, so the layout must contain all eight ids. unbind
 * nulls the view fields and removes both listeners.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class RoomInfoFragment_ViewBinding implements Unbinder {
  private RoomInfoFragment target;

  private View viewBody;

  private View viewContent;

  public RoomInfoFragment_ViewBinding(final RoomInfoFragment target, View source) {
    this.target = target;

    View view;
    target.txt_roomid = Utils.findRequiredViewAsType(source, R.id.txt_roomid, "field 'txt_roomid'", TextView.class);
    target.txt_roomname = Utils.findRequiredViewAsType(source, R.id.txt_roomname, "field 'txt_roomname'", TextView.class);
    target.view_avatar = Utils.findRequiredViewAsType(source, R.id.view_avatar, "field 'view_avatar'", ImageView.class);
    target.txt_node = Utils.findRequiredViewAsType(source, R.id.txt_node, "field 'txt_node'", TextView.class);
    target.txt_roomLabel = Utils.findRequiredViewAsType(source, R.id.txt_roomLabel, "field 'txt_roomLabel'", LinearLayout.class);
    target.iv_complaints = Utils.findRequiredViewAsType(source, R.id.iv_complaints, "field 'iv_complaints'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_body, "method 'onClick'");
    viewBody = view;
    // DebouncingOnClickListener drops a click that follows the previous one too closely, so a
    // quick double tap on the body reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_content, "method 'onClick'");
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RoomInfoFragment target = this.target;
    // A second unbind throws, because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls are what RoomInfoFragment's checks on view_avatar guard against when a follow
    // response arrives after unbind.
    target.txt_roomid = null;
    target.txt_roomname = null;
    target.view_avatar = null;
    target.txt_node = null;
    target.txt_roomLabel = null;
    target.iv_complaints = null;

    viewBody.setOnClickListener(null);
    viewBody = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
  }
}
