/*
 * Gives a TextView its own rounded-rectangle background, built once in the constructor from four
 * optional layout attributes; later changes to padding or text leave the shape as it is.
 */
package com.weltatra.chatroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.live.heyoar.R;

/**
 * TextView drawn on a rounded rectangle whose corner radius, fill and outline come from the
 * stv_* layout attributes.
 */
public class ShapeTextView extends AppCompatTextView {

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only the ShapeTextView styleable; an attribute missing from the layout falls back
        // to the default given in each call below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
        GradientDrawable shape = new GradientDrawable();
        // getDimension keeps the fractional pixel value, which suits a corner radius; 0 gives
        // square corners.
        shape.setCornerRadius(a.getDimension(R.styleable.ShapeTextView_stv_radius, 0));
        shape.setColor(a.getColor(R.styleable.ShapeTextView_stv_solidColor, Color.TRANSPARENT));
        // A width of 0 or a transparent colour gives no visible outline.
        shape.setStroke(a.getDimensionPixelSize(R.styleable.ShapeTextView_stv_strokeWidth, 0),
                a.getColor(R.styleable.ShapeTextView_stv_strokeColor, Color.TRANSPARENT));
        // Every attribute is read before recycling, since the TypedArray may not be used
        // afterwards.
        a.recycle();
        setBackground(shape);
    }
}
