/*
 * Acts as HotAnchorFragment but loads the hot list again right after the parent's logic.
 */
package com.weltatra.yizhiliao.fragments;

/**
 * 充值成功
 */

public class RechargeSuccesFrg extends HotAnchorFragment {

    @Override
    protected void logic() {
        super.logic();
        super.loadHotList();
    }
}
