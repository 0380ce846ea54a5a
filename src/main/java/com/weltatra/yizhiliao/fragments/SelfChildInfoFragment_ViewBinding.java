/*
 * Wires click listeners for the profile fragment's eleven rows, each forwarding to
 * SelfChildInfoFragment.linearLayoutClickEvent, which tells them apart by view id. The constructor
 * looks up every id with Utils.findRequiredView, which throws if the view is absent from the
 * layout. Each click is wrapped in DebouncingOnClickListener, which drops repeat clicks arriving
 * in quick succession. unbind detaches every listener and drops the references, and may run only
 * once per binding.
 */
package com.weltatra.yizhiliao.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class SelfChildInfoFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private SelfChildInfoFragment target;

    private View chargeLayoutView, toInviteLayoutView, inviteLayoutView, accountLayoutView, incomeLayoutView, setLayoutView, onlineLayoutView, rankingListView, customerServiceView, phoneLayoutView, packageLayoutView;

    public SelfChildInfoFragment_ViewBinding(final SelfChildInfoFragment target, View source) {
        this.target = target;

        // The description string names the bound method and appears in the exception message if
        // the id is missing from the layout.
        chargeLayoutView = Utils.findRequiredView(source, R.id.chargetLayout, "method 'linearLayoutClickEvent'");
        chargeLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Every row calls this same method, which switches on view.getId().
                target.linearLayoutClickEvent(view);
            }
        });

        toInviteLayoutView = Utils.findRequiredView(source, R.id.toInviteLayout, "method 'linearLayoutClickEvent'");
        toInviteLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        inviteLayoutView = Utils.findRequiredView(source, R.id.inviteLayout, "method 'linearLayoutClickEvent'");
        inviteLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        accountLayoutView = Utils.findRequiredView(source, R.id.AccountLayout, "method 'linearLayoutClickEvent'");
        accountLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        incomeLayoutView = Utils.findRequiredView(source, R.id.incomeLayout, "method 'linearLayoutClickEvent'");
        incomeLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        setLayoutView = Utils.findRequiredView(source, R.id.setLayout, "method 'linearLayoutClickEvent'");
        setLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        onlineLayoutView = Utils.findRequiredView(source, R.id.onlineLayout, "method 'linearLayoutClickEvent'");
        onlineLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        rankingListView = Utils.findRequiredView(source, R.id.view_ranking_list, "method 'linearLayoutClickEvent'");
        rankingListView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        customerServiceView = Utils.findRequiredView(source, R.id.customer_service, "method 'linearLayoutClickEvent'");
        customerServiceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        phoneLayoutView = Utils.findRequiredView(source, R.id.phoneLayout, "method 'linearLayoutClickEvent'");
        phoneLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });

        packageLayoutView = Utils.findRequiredView(source, R.id.ll_package, "method 'linearLayoutClickEvent'");
        packageLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.linearLayoutClickEvent(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is cleared, so the null check reads the value at
        // entry.
        SelfChildInfoFragment target = this.target;
        if (target == null) {
            // A second unbind throws instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        // Removing each listener drops its captured reference to the fragment, so the views no
        // longer keep it reachable.
        chargeLayoutView.setOnClickListener(null);
        chargeLayoutView = null;
        toInviteLayoutView.setOnClickListener(null);
        toInviteLayoutView = null;
        inviteLayoutView.setOnClickListener(null);
        inviteLayoutView = null;
        accountLayoutView.setOnClickListener(null);
        accountLayoutView = null;
        incomeLayoutView.setOnClickListener(null);
        incomeLayoutView = null;
        setLayoutView.setOnClickListener(null);
        setLayoutView = null;
        onlineLayoutView.setOnClickListener(null);
        onlineLayoutView = null;
        rankingListView.setOnClickListener(null);
        rankingListView = null;
        customerServiceView.setOnClickListener(null);
        customerServiceView = null;
        phoneLayoutView.setOnClickListener(null);
        phoneLayoutView = null;
        packageLayoutView.setOnClickListener(null);
        packageLayoutView = null;
    }
}
