/*
 * Looks up IndexRoomFrg's four view fields in the source view and clears them again in unbind.
 * There are no click bindings here; the avatar's listener is set in code.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.live.heyoar.R;

public class IndexRoomFrg_ViewBinding implements Unbinder {
  private IndexRoomFrg target;

  public IndexRoomFrg_ViewBinding(IndexRoomFrg target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here with the quoted field description.
    target.cl_title = Utils.findRequiredViewAsType(source, R.id.cl_title, "field 'cl_title'", ConstraintLayout.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.img_avatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'img_avatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    IndexRoomFrg target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_title = null;
    target.tablayout = null;
    target.viewpager = null;
    target.img_avatar = null;
  }
}
