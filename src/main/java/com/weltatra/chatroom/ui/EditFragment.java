/*
 * A dialog with a title and one text field that returns the edited text through OnInputListener.
 * The caller passes the title, the starting text, a line count and whether empty input is allowed.
 * logic copies these into the views, and the save button checks the input before calling the
 * listener and dismissing.
 */
package com.weltatra.chatroom.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.live.heyoar.R;
import com.weltatra.chatroom.view.BaseDiaogFragment;

import lib.chat.room.util.KeyboardUtils;

@SuppressLint("ValidFragment")
public class EditFragment extends BaseDiaogFragment {
    @BindView(R.id.txt_title)
    TextView txt_title;
    @BindView(R.id.txt_input)
    EditText txt_input;
    private String title;
    /**
     * Any value above 1 gives a three-line field. A value of 1 or less keeps the layout's default.
     */
    private int inputLines;
    private EditFragment.OnInputListener listener;
    private String content;
    // When true, an empty input may be saved
    private boolean optional;

    @SuppressLint("ValidFragment")
    public EditFragment(String title, int inputLines, String content, boolean optional, OnInputListener listener) {

        this.title = title;
        this.inputLines = inputLines;
        this.content = content;
        this.listener = listener;
        this.optional = optional;
    }

    @Override
    protected int LayoutId() {
        return R.layout.fragment_edit;
    }

    @Override
    protected void InitView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void logic() {
        txt_input.setText(content);
        if (inputLines > 1) {
            txt_input.setLines(3);
        }
        txt_title.setText(title);
    }

    @Override
    public void onClick(View v) {

    }

    @OnClick({R.id.btn_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.btn_save:
                // A required field rejects empty text with an error and the dialog stays open.
                // Otherwise the keyboard is hidden, the text is handed to the listener, and the
                // dialog closes.
                if (!optional && TextUtils.isEmpty(txt_input.getText())) {
                    txt_input.setError(getString(R.string.plese_input_content));
                } else {
                    KeyboardUtils.hideSoftInput(txt_input, getContext());
                    listener.onInput(txt_input.getText().toString());
                    dismiss();
                }
                break;
        }
    }

    public interface OnInputListener {
        void onInput(String content);
    }
}
