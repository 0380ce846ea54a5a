/*
 * A quick-reply text plus a flag marking whether it is selected, both settable.
 */
package com.weltatra.yizhiliao.entity;

/**
 * One quick-reply entry of the chat screen.
 */
public class Page {

    private String text;
    private boolean select;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
