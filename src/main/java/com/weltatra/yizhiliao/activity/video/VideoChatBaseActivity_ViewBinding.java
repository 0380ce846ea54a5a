/*
 * Fills twenty-two view fields of the shared video chat screen from its layout and clears them
 * again on unbind; it sets no listeners. Several fields take ids with other names: balanceTv reads
 * accountTv, claatimeTv reads ResttimeTv, giftChargeTv reads chargeTv, and bigContainer and
 * smallContainer read the remote and local video containers. VideoChatAnchorActivity_ViewBinding
 * calls this constructor first and this unbind last.
 */
package com.weltatra.yizhiliao.activity.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.live.heyoar.R;

public class VideoChatBaseActivity_ViewBinding implements Unbinder {
  private VideoChatBaseActivity target;

  /**
   * Every lookup is required, so any layout used with this screen must contain all twenty-two ids
   * with the listed types, or construction throws.
   */
  public VideoChatBaseActivity_ViewBinding(VideoChatBaseActivity target, View source) {
    this.target = target;

    target.view_voice = Utils.findRequiredViewAsType(source, R.id.view_voice, "field 'view_voice'", LinearLayout.class);
    target.bigContainer = Utils.findRequiredViewAsType(source, R.id.remote_video_view_container, "field 'bigContainer'", FrameLayout.class);
    target.smallContainer = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'smallContainer'", FrameLayout.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.llgiftcontent = Utils.findRequiredViewAsType(source, R.id.llgiftcontent, "field 'llgiftcontent'", LinearLayout.class);
    target.giftWholeLayout = Utils.findRequiredViewAsType(source, R.id.giftWholeLayout, "field 'giftWholeLayout'", LinearLayout.class);
    target.balanceTv = Utils.findRequiredViewAsType(source, R.id.accountTv, "field 'balanceTv'", TextView.class);
    target.claatimeTv = Utils.findRequiredViewAsType(source, R.id.ResttimeTv, "field 'claatimeTv'", TextView.class);
    target.warnTv = Utils.findRequiredViewAsType(source, R.id.warnTv, "field 'warnTv'", TextView.class);
    target.img_turntable = Utils.findRequiredViewAsType(source, R.id.img_turntable, "field 'img_turntable'", ImageView.class);
    // big_gift_view must be a LottieAnimationView and toolbox_pagers_face an androidx ViewPager. A
    // different view type at either id makes the type check throw.
    target.big_gift_view = Utils.findRequiredViewAsType(source, R.id.big_gift_view, "field 'big_gift_view'", LottieAnimationView.class);
    target.mohuImg = Utils.findRequiredViewAsType(source, R.id.mohuImg, "field 'mohuImg'", ImageView.class);
    target.chargeLayout = Utils.findRequiredViewAsType(source, R.id.chargeLayout, "field 'chargeLayout'", RelativeLayout.class);
    target.switchImg = Utils.findRequiredViewAsType(source, R.id.switchImg, "field 'switchImg'", ImageView.class);
    target.jingbiLayout = Utils.findRequiredViewAsType(source, R.id.jingbiLayout, "field 'jingbiLayout'", LinearLayout.class);
    target.jingbiTv = Utils.findRequiredViewAsType(source, R.id.jingbiTv, "field 'jingbiTv'", TextView.class);
    target.giftbottomLayout = Utils.findRequiredViewAsType(source, R.id.giftbottomLayout, "field 'giftbottomLayout'", RelativeLayout.class);
    target.toolbox_pagers_face = Utils.findRequiredViewAsType(source, R.id.toolbox_pagers_face, "field 'toolbox_pagers_face'", ViewPager.class);
    target.face_dots_container = Utils.findRequiredViewAsType(source, R.id.face_dots_container, "field 'face_dots_container'", LinearLayout.class);
    target.banlanceTv = Utils.findRequiredViewAsType(source, R.id.banlanceTv, "field 'banlanceTv'", TextView.class);
    target.giftChargeTv = Utils.findRequiredViewAsType(source, R.id.chargeTv, "field 'giftChargeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoChatBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_voice = null;
    target.bigContainer = null;
    target.smallContainer = null;
    target.nameTv = null;
    target.timeTv = null;
    target.llgiftcontent = null;
    target.giftWholeLayout = null;
    target.balanceTv = null;
    target.claatimeTv = null;
    target.warnTv = null;
    target.img_turntable = null;
    target.big_gift_view = null;
    target.mohuImg = null;
    target.chargeLayout = null;
    target.switchImg = null;
    target.jingbiLayout = null;
    target.jingbiTv = null;
    target.giftbottomLayout = null;
    target.toolbox_pagers_face = null;
    target.face_dots_container = null;
    target.banlanceTv = null;
    target.giftChargeTv = null;
  }
}
