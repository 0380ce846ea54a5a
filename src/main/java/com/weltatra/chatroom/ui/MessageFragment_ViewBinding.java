/*
 * Connects MessageFragment's top-right image to rightClick through a debouncing listener; unbind
 * removes that listener and drops both references.
 */
package com.weltatra.chatroom.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  private View viewRightImg;

  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "method 'rightClick'");
    viewRightImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewRightImg.setOnClickListener(null);
    viewRightImg = null;
  }
}
