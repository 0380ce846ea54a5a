/*
 * Relays the "no_enouth_money" action to one OnNoMoneyListener, which can be set or cleared at any
 * time. With no listener set, the broadcast is dropped.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "no_enouth_money" broadcast during a call and hands it to the call screen's listener.
 */
public class NoEnouthMoneyReceiver extends BroadcastReceiver {

    public interface OnNoMoneyListener {
        void onNoMoney();
    }

    private OnNoMoneyListener listener;

    public void setOnNoMoneyListener(OnNoMoneyListener listener) {
        this.listener = listener;
    }

    /**
     * Broadcasts still arrive after this, but they are ignored until a new listener is set.
     */
    public void removeListener() {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("no_enouth_money".equals(intent.getAction()) && listener != null) {
            listener.onNoMoney();
        }
    }
}
