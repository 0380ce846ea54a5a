/*
 * Assigns MemberChildInfoFragm's nine view fields from the given root and clears them on unbind.
 * Each lookup uses findRequiredViewAsType, so a missing id or a view of another class throws at
 * bind time rather than later in fillInfo.
 */
package com.weltatra.yizhiliao.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class MemberChildInfoFragm_ViewBinding implements Unbinder {
    private MemberChildInfoFragm target;

    /**
     * Binding has to happen before updateInfo, because fillInfo writes to these fields without
     * null checks.
     */
    public MemberChildInfoFragm_ViewBinding(MemberChildInfoFragm target, View source) {
        this.target = target;


        // The quoted field name is used only in the exception message when the lookup fails.
        target.activityTimeTv = Utils.findRequiredViewAsType(source,
                R.id.activityTimeTv,
                "field 'activityTimeTv'",
                TextView.class);
        target.inviteLayout = Utils.findRequiredViewAsType(source,
                R.id.inviteLayout,
                "field 'inviteLayout'",
                LinearLayout.class);
        target.locationTv = Utils.findRequiredViewAsType(source,
                R.id.locationTv,
                "field 'locationTv'",
                TextView.class);
        target.toInviteLayout = Utils.findRequiredViewAsType(source,
                R.id.toInviteLayout,
                "field 'toInviteLayout'",
                LinearLayout.class);
        target.hangyeTv = Utils.findRequiredViewAsType(source,
                R.id.hangyeTv,
                "field 'hangyeTv'",
                TextView.class);
        target.onlineLayout = Utils.findRequiredViewAsType(source,
                R.id.onlineLayout,
                "field 'onlineLayout'",
                LinearLayout.class);
        target.onlineTv = Utils.findRequiredViewAsType(source,
                R.id.onlineTv,
                "field 'onlineTv'",
                TextView.class);

        target.introduceTv = Utils.findRequiredViewAsType(source,
                R.id.introduceTv,
                "field 'introduceTv'",
                TextView.class);
        target.ar_addTv = Utils.findRequiredViewAsType(source,
                R.id.ar_addTv,
                "field 'ar_addTv'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // target is read into a local before the field is reset, so its views can still be cleared
        // after this binder is marked unbound; a second call throws.
        MemberChildInfoFragm target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the old views be collected while the fragment object lives on.
        target.activityTimeTv = null;
        target.inviteLayout = null;
        target.locationTv = null;
        target.toInviteLayout = null;
        target.hangyeTv = null;
        target.onlineLayout = null;
        target.onlineTv = null;

        target.introduceTv = null;
        target.ar_addTv = null;

    }
}
