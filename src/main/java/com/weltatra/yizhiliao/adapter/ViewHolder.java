/*
 * Inflates a list row once and caches its child views, for adapters that recycle rows through
 * convertView. get() either inflates a new row and tags it with its holder, or recovers the holder
 * from a recycled row's tag. The setters look children up through getView, so each id is searched
 * only the first time.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The row holder of {@link CommonAdapter}: keeps the row view and caches the child views looked up by id.
 */
public class ViewHolder {
    /**
     * Child views keyed by view id; it fills up lazily as getView asks for each id.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets get() find this holder again when the same row view comes back
        // recycled.
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must be a row that this class inflated, since its tag is cast
     * straight back to a ViewHolder.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id that is not in the row is cached as null and searched again on every call; the
        // typed setters would then throw on it.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void show(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
    }

    public void hide(int viewId) {
        getView(viewId).setVisibility(View.GONE);
    }
}
