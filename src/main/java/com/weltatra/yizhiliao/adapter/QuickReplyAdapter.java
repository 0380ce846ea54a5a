/*
 * Shows the canned chat replies in a list and keeps exactly one of them marked as selected. Each
 * bind sets the row's text and colour from its Page, and the click handler updates the selected
 * flags across the whole list before passing the tapped position to the listener. The list is
 * shared with the caller and not copied, so the caller's Page objects carry the selection.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.entity.Page;

import java.util.List;

/**
 * The chat's quick-reply list: one row per canned text; a tapped row becomes the selected one and
 * its position goes to the listener.
 */
public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.Holder> {

    public interface OnSelectClickListener {
        void onSelectClick(int position);
    }

    /**
     * The caller's own list; the adapter changes each Page's select flag in place and never adds
     * or removes items.
     */
    private final List<Page> pages;
    private final Context context;
    private OnSelectClickListener listener;

    public QuickReplyAdapter(List<Page> pages, Context context) {
        this.pages = pages;
        this.context = context;
    }

    public void setOnSelectClickListener(OnSelectClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_quick_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Page page = pages.get(position);
        holder.text.setText(page.getText());
        // The selected row gets the first colour and every other row the second, so the colour
        // always follows the Page's flag at bind time.
        holder.text.setTextColor(page.isSelect() ? 0xFFFF5C8D : 0xFF333333);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than taken from the bind, because the row
            // may have moved since it was bound; a row no longer in the adapter gives -1, which
            // clears every flag and passes -1 on.
            int pos = holder.getAdapterPosition();
            // Every Page is rewritten, so at most one stays selected. For example, tapping row 2
            // of 4 leaves only index 2 true.
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).setSelect(i == pos);
            }
            if (listener != null) {
                listener.onSelectClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_reply);
        }
    }
}
