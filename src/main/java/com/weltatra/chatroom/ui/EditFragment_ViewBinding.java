/*
 * Binds EditFragment's title and input fields and sends clicks on its back and save buttons to
 * onViewClicked through debounced listeners. unbind, which may run only once, clears the fields
 * and the listeners.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class EditFragment_ViewBinding implements Unbinder {
  private EditFragment target;

  private View btnBackView;

  private View btnSaveView;

  public EditFragment_ViewBinding(final EditFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws here with the quoted description.
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_input = Utils.findRequiredViewAsType(source, R.id.txt_input, "field 'txt_input'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onViewClicked'");
    btnSaveView = view;
    // Back and save share the debouncing, so a quick double tap on save calls onViewClicked only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    EditFragment target = this.target;
    // Calling unbind twice throws. After the clearing below, the views no longer hold a listener
    // that points at the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_title = null;
    target.txt_input = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
