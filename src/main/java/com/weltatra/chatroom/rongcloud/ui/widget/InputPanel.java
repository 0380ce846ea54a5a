/*
 * A chat-room text entry row with a toggled emoji grid. Tapping an emoji puts it at the cursor,
 * the emoji button swaps between grid and keyboard, and the send button passes the text on. The
 * host should send the back key to onBackAction first so that Back closes the grid before leaving.
 */
package com.weltatra.chatroom.rongcloud.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.live.heyoar.R;

import lib.chat.room.util.KeyboardUtils;

/**
 * Chat-room text input: a text field, an emoji button that opens an emoji grid below it, and a
 * send button that hands the non-blank text to the listener and empties the field.
 */
public class InputPanel extends LinearLayout {

    public interface InputPanelListener {
        void onSendClick(String text);
    }

    private final EditText editor;
    private final GridView emojiBoard;
    private InputPanelListener listener;

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_input_panel, this);
        editor = findViewById(R.id.input_editor);
        emojiBoard = findViewById(R.id.input_emoji_board);
        // The grid reads EmojiManager's list, so EmojiManager.init should run before a panel is
        // created or the grid starts empty.
        emojiBoard.setAdapter(new ArrayAdapter<>(context, R.layout.item_input_emoji, EmojiManager.getEmojis()));
        emojiBoard.setOnItemClickListener((parent, view, position, id) ->
                editor.getText().replace(editor.getSelectionStart(), editor.getSelectionEnd(), EmojiManager.getEmojis().get(position)));
        findViewById(R.id.input_emoji_btn).setOnClickListener(v -> {
            if (emojiBoard.getVisibility() == View.VISIBLE) {
                emojiBoard.setVisibility(View.GONE);
            } else {
                // The keyboard is hidden before the grid is shown so the two do not take the space
                // below the editor together.
                closeKeybord();
                emojiBoard.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the field hides the grid, so the keyboard can take its place.
        editor.setOnClickListener(v -> emojiBoard.setVisibility(View.GONE));
        findViewById(R.id.input_send).setOnClickListener(v -> {
            String text = editor.getText().toString();
            // Text that is empty or only whitespace is ignored; other text is sent as typed,
            // spaces included. With no listener set the field keeps its text.
            if (!TextUtils.isEmpty(text.trim()) && listener != null) {
                listener.onSendClick(text);
                editor.setText("");
            }
        });
    }

    public void setPanelListener(InputPanelListener listener) {
        this.listener = listener;
    }

    /** Closes the emoji grid if it is open; returns whether it was. */
    public boolean onBackAction() {
        if (emojiBoard.getVisibility() == View.VISIBLE) {
            emojiBoard.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard for the editor.
     */
    public void closeKeybord() {
        KeyboardUtils.hideSoftInput(editor, getContext());
    }
}
