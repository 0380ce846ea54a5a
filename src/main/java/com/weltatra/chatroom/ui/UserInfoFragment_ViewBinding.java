/*
 * Wires UserInfoFragment to its inflated layout. Each of the eight annotated fields is looked up
 * by id and cast to its declared type. Each of the five clickable ids gets a debouncing listener
 * that forwards to the fragment's onClick. unbind reverses this once, clearing the fields and
 * detaching the listeners.
 */
package com.weltatra.chatroom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  /**
   * These views are kept only so that unbind can remove the click listener from the same view.
   */
  private View btnGagView;

  private View btnGagOffView;

  private View btnGiftView;

  private View viewBodyView;

  private View btnPersionView;

  public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the layout lacks the id or the view
    // has another type, and the description string is used in that message.
    target.txt_nickname = Utils.findRequiredViewAsType(source, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    target.txt_uid = Utils.findRequiredViewAsType(source, R.id.txt_uid, "field 'txt_uid'", TextView.class);
    target.view_avatar = Utils.findRequiredViewAsType(source, R.id.view_avatar, "field 'view_avatar'", ImageView.class);
    // The shared local view is reused for each clickable id: it is found, cast into the field,
    // remembered, then given its listener.
    view = Utils.findRequiredView(source, R.id.btn_gag, "field 'btn_gag' and method 'onClick'");
    target.btn_gag = Utils.castView(view, R.id.btn_gag, "field 'btn_gag'", ImageView.class);
    btnGagView = view;
    // DebouncingOnClickListener drops a second click that arrives before the re-enable it posts to
    // the main thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gag_off, "field 'btn_gag_off' and method 'onClick'");
    target.btn_gag_off = Utils.castView(view, R.id.btn_gag_off, "field 'btn_gag_off'", ImageView.class);
    btnGagOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.txt_node = Utils.findRequiredViewAsType(source, R.id.txt_node, "field 'txt_node'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_gift, "field 'btn_gift' and method 'onClick'");
    target.btn_gift = Utils.castView(view, R.id.btn_gift, "field 'btn_gift'", ImageView.class);
    btnGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_age = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tv_age'", TextView.class);
    // view_body and btn_persion have no field, only a click handler, so they are looked up with
    // findRequiredView and no cast.
    view = Utils.findRequiredView(source, R.id.view_body, "method 'onClick'");
    viewBodyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_persion, "method 'onClick'");
    btnPersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    // A second call finds target already null and throws, because target is cleared before any
    // field, so repeats are caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_nickname = null;
    target.txt_uid = null;
    target.view_avatar = null;
    target.btn_gag = null;
    target.btn_gag_off = null;
    target.txt_node = null;
    target.btn_gift = null;
    target.tv_age = null;

    // Listeners are detached before the references are dropped, so these views no longer call into
    // the fragment.
    btnGagView.setOnClickListener(null);
    btnGagView = null;
    btnGagOffView.setOnClickListener(null);
    btnGagOffView = null;
    btnGiftView.setOnClickListener(null);
    btnGiftView = null;
    viewBodyView.setOnClickListener(null);
    viewBodyView = null;
    btnPersionView.setOnClickListener(null);
    btnPersionView = null;
  }
}
