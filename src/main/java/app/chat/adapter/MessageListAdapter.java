/*
 * Backs a list of chat message contents, turning each into a view whose class is looked up from
 * the message's class. A recycled view is reused only when it is already of the required class;
 * otherwise one is built by reflection, and unregistered message types get an unknown-message
 * view.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weltatra.chatroom.rongcloud.ui.message.UnknownMsgView;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

    private ArrayList<MessageContent> messages = new ArrayList<>();

    /**
     * Appends only; no observer is notified here.
     */
    public void addMessage(MessageContent message) {
        this.messages.add(message);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BaseMsgView baseMsgView = (BaseMsgView) convertView;
        MessageContent message = messages.get(i);
        Class msgViwClass = RongChatManager.getMessageView(message.getClass());
        if (msgViwClass == null) {
            baseMsgView =  new UnknownMsgView(viewGroup.getContext());
        } else {
            // The view class needs a public constructor taking a single Context; any reflection
            // failure becomes a RuntimeException.
            if (baseMsgView == null || baseMsgView.getClass() != msgViwClass) {
                try {
                    baseMsgView =  (BaseMsgView) msgViwClass.getConstructor(Context.class).newInstance(viewGroup.getContext());
                } catch (Exception e) {
                    throw new RuntimeException("baseMsgView newInstance failed.");
                }
            }
        }
        // Every path reaches here with a view, so content is bound whether the view was reused or
        // newly built.
        baseMsgView.setContent(message);
        return baseMsgView;

    }
}
