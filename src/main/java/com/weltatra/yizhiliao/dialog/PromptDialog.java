/*
 * Shows a fixed-layout notice whose text comes from the constructor and which the OK button
 * dismisses.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.live.heyoar.R;

/**
 * A notice dialog: the given message under the "prompt" title, closed with the OK button.
 */
public class PromptDialog extends Dialog {
    private final String message;

    public PromptDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());
    }
}
