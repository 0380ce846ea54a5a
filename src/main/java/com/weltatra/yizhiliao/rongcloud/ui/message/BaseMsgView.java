/*
 * Builds each chat-room row by inflating view_room_msg into this LinearLayout and keeping its text
 * and icon views for subclasses. A subclass's setContent decides what to show and calls showText
 * to fill the bubble.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.live.heyoar.R;

import io.rong.imlib.model.MessageContent;

/**
 * One row of the chat-room message list. Subclasses render one kind of message content; the row
 * holds a text bubble and an icon that only gift rows show.
 */
public abstract class BaseMsgView extends LinearLayout {

    protected final TextView textView;
    protected final ImageView iconView;

    public BaseMsgView(Context context) {
        super(context);
        // Inflating must come before the findViewById calls; without it they find nothing and the
        // final fields would be null.
        inflate(context, R.layout.view_room_msg, this);
        textView = findViewById(R.id.room_msg_text);
        iconView = findViewById(R.id.room_msg_icon);
    }

    public abstract void setContent(MessageContent content);

    /** Shows the sender's name, when the message carries one, in colour right before the text. */
    protected void showText(MessageContent content, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (content.getUserInfo() != null && content.getUserInfo().getName() != null) {
            builder.append(content.getUserInfo().getName());
            // The span covers only the name, from 0 to the builder's length before the text is
            // appended. Because it is exclusive at both ends, text appended afterwards stays
            // uncoloured. For name "Ann" and text " hi", only characters 0 to 3 are coloured. Name
            // and text are joined with no separator, so any space must come from text.
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.d2_msg_name)),
                    0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(text);
        textView.setText(builder);
    }
}
