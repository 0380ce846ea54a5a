/*
 * Binds the login screen's layout views into fields of LoginActivity and routes clicks on eleven
 * of its views to that activity's single onClick method. The constructor does every lookup at
 * once, so a layout that lacks an id or has a view of the wrong class fails at bind time. unbind
 * reverses it: it clears the activity's fields, detaches each listener and drops the stored views.
 * unbind may run only once after a successful construction.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first thing in unbind, so a second unbind finds it null and
   * throws.
   */
  private LoginActivity target;

  /**
   * Each of the eleven View fields keeps a click-bound view so unbind can remove its listener. For
   * the views with no field on the activity, this is the only reference the binding holds.
   */
  private View btnBackView;

  private View txtPhoneSignupView;

  private View indisaLayoutView;

  private View arLayoutView;

  private View googleLoginLayoutView;

  private View instagramLoginLayoutView;

  private View facebookLoginLayoutView;

  private View changeLanguageButtonView;

  private View vnLayoutView;

  private View phoneLoginLayoutView;

  private View iconKeyView;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Reused for each click-bound lookup; each value is copied into its own field before the next
    // lookup overwrites it.
    View view;
    // findRequiredViewAsType throws IllegalStateException, with the quoted field text in the
    // message, if the id is missing or the view is not of the given class. A layout mismatch
    // therefore stops construction instead of leaving a null field.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.agreementTv = Utils.findRequiredViewAsType(source, R.id.agreementTv, "field 'agreementTv'", TextView.class);
    target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'", LinearLayout.class);
    target.realLayout = Utils.findRequiredViewAsType(source, R.id.realLayout, "field 'realLayout'", LinearLayout.class);
    target.txt_vername = Utils.findRequiredViewAsType(source, R.id.txt_vername, "field 'txt_vername'", TextView.class);
    // A view that is both a field and a click target is found once and then cast separately. The
    // raw view receives the listener and the typed one goes to the field, and the message names
    // both uses.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onClick'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", ImageView.class);
    btnBackView = view;
    // The anonymous listener captures the constructor parameter target, not the field. It would
    // keep calling the activity after unbind clears this.target, which is why unbind removes it
    // explicitly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eleven listeners call the same onClick, so LoginActivity has to tell the source
        // apart from v itself, for example by its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_phone_sighup, "field 'txt_phone_sighup' and method 'onClick'");
    target.txt_phone_sighup = Utils.castView(view, R.id.txt_phone_sighup, "field 'txt_phone_sighup'", TextView.class);
    txtPhoneSignupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, the views are bound for clicks only: the activity gets no field for them.
    view = Utils.findRequiredView(source, R.id.indisaLayout, "method 'onClick'");
    indisaLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.arLayout, "method 'onClick'");
    arLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.googleLoginLayout, "method 'onClick'");
    googleLoginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.instagramLoginLayout, "method 'onClick'");
    instagramLoginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.facebookLoginLayout, "method 'onClick'");
    facebookLoginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_language, "method 'onClick'");
    changeLanguageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vnLayout, "method 'onClick'");
    vnLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.phoneLoginLayout, "method 'onClick'");
    phoneLoginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_key, "method 'onClick'");
    iconKeyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // This guard makes a repeated unbind fail loudly instead of hitting null view fields further
    // down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the seven field bindings are cleared; the click-only views were never assigned to the
    // activity.
    target.bottomLayout = null;
    target.agreementTv = null;
    target.languageLayout = null;
    target.realLayout = null;
    target.txt_vername = null;
    target.btn_back = null;
    target.txt_phone_sighup = null;

    // Each listener is detached before its reference is dropped. Otherwise the view would still
    // hold a listener that calls into the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    txtPhoneSignupView.setOnClickListener(null);
    txtPhoneSignupView = null;
    indisaLayoutView.setOnClickListener(null);
    indisaLayoutView = null;
    arLayoutView.setOnClickListener(null);
    arLayoutView = null;
    googleLoginLayoutView.setOnClickListener(null);
    googleLoginLayoutView = null;
    instagramLoginLayoutView.setOnClickListener(null);
    instagramLoginLayoutView = null;
    facebookLoginLayoutView.setOnClickListener(null);
    facebookLoginLayoutView = null;
    changeLanguageButtonView.setOnClickListener(null);
    changeLanguageButtonView = null;
    vnLayoutView.setOnClickListener(null);
    vnLayoutView = null;
    phoneLoginLayoutView.setOnClickListener(null);
    phoneLoginLayoutView = null;
    iconKeyView.setOnClickListener(null);
    iconKeyView = null;
  }
}
