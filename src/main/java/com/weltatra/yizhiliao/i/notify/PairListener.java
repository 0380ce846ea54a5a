package com.weltatra.yizhiliao.i.notify;

/**
 * 事件监听接口
 */
public interface PairListener {
    
    /**
     * 事件回调方法
     * @param event 事件标识
     * @param data 事件数据
     */
    void onPair(String event, String data);
}
