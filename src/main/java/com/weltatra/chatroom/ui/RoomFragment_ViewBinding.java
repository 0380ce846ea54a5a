/*
 * Fills RoomFragment's refresh layout and list view from the inflated view;
 * Utils.findRequiredViewAsType throws when an id is missing or has the wrong type. unbind clears
 * both fields.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class RoomFragment_ViewBinding implements Unbinder {
  private RoomFragment target;

  public RoomFragment_ViewBinding(RoomFragment target, View source) {
    this.target = target;

    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", ListView.class);
  }

  @Override
  public void unbind() {
    RoomFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipyRefreshLayout = null;
    target.list_view = null;
  }
}
