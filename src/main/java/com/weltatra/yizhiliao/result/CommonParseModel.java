/*
 * Unlike the other replies, data here is a public field that callers read directly.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply carrying one object of type T.
 */
public class CommonParseModel<T> extends BaseResult {

    public T data;
}
