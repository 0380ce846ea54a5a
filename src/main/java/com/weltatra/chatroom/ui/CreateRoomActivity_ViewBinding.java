/*
 * Binds CreateRoomActivity's annotated fields to views found in the source layout and sends clicks
 * on five views to its onClick. It keeps each clickable view so that unbind can later remove the
 * listeners and clear the fields. The constructor needs the inflated layout, and unbind may run
 * only once.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class CreateRoomActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which marks the bindings as cleared.
   */
  private CreateRoomActivity target;

  private View btnCreateView;

  private View btnBackView;

  private View lyLabelView;

  private View lyRoomNameView;

  private View lyNodeView;

  public CreateRoomActivity_ViewBinding(final CreateRoomActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted description if the id is missing or the view has another
    // type, so a layout mismatch shows up at bind time.
    target.txt_roomName = Utils.findRequiredViewAsType(source, R.id.txt_roomName, "field 'txt_roomName'", TextView.class);
    target.txt_node = Utils.findRequiredViewAsType(source, R.id.txt_node, "field 'txt_node'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.txt_roomLabel = Utils.findRequiredViewAsType(source, R.id.txt_roomLabel, "field 'txt_roomLabel'", LinearLayout.class);
    // btn_create is both a field and a click target, so the found view is cast for the field and
    // also kept for its listener.
    view = Utils.findRequiredView(source, R.id.btn_create, "field 'btn_create' and method 'onClick'");
    target.btn_create = Utils.castView(view, R.id.btn_create, "field 'btn_create'", TextView.class);
    btnCreateView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click's re-enable
    // has run on the main thread, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_label, "method 'onClick'");
    lyLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_roomName, "method 'onClick'");
    lyRoomNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_node, "method 'onClick'");
    lyNodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CreateRoomActivity target = this.target;
    // A second unbind throws, because the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_roomName = null;
    target.txt_node = null;
    target.tv_title = null;
    target.txt_roomLabel = null;
    target.btn_create = null;

    // Removing the listeners means the views no longer hold a reference to the activity.
    btnCreateView.setOnClickListener(null);
    btnCreateView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    lyLabelView.setOnClickListener(null);
    lyLabelView = null;
    lyRoomNameView.setOnClickListener(null);
    lyRoomNameView = null;
    lyNodeView.setOnClickListener(null);
    lyNodeView = null;
  }
}
