/*
 * Stored by position: the layout reads the attribute as an ordinal into values().
 */
package com.weltatra.yizhiliao.view;

/**
 * Where a SwipyRefreshLayout may be pulled from: the top, the bottom, or both. The order matches
 * the srl_direction attribute values (top 0, bottom 1, both 2).
 */
public enum RefreshDirection {
    TOP,
    BOTTOM,
    BOTH
}
