/*
 * The cell size is fixed once from the screen width and column count and applied to every inflated
 * cell, so the grid fills the width exactly only when the layout manager uses the same column
 * count. Binding derives every mark from the MediaEntity flags on each call. Three separate
 * listeners receive the adapter position for menu, tap and long press. setData replaces the list
 * and redraws the whole grid.
 */
package com.weltatra.yizhiliao.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.util.List;

/**
 * Square cells of a photo/video grid. A cell shows the picture (a video's cover), a play mark for
 * videos, a lock for locked items, the cover mark and, on one's own grid, a menu button. An item
 * still uploading (canBt false) is dimmed with its progress in percent.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    public interface OnItemMenuListener {
        void onItemMenu(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private final Activity activity;
    private List<MediaEntity> mediaList;
    /**
     * Only a grid built with this flag set can ever show the menu button.
     */
    private final boolean isSelf;
    private final int cellSize;
    private OnItemMenuListener menuListener;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public MediaAdapter(Activity activity, List<MediaEntity> mediaList, boolean isSelf, int columns) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.isSelf = isSelf;
        // Integer division of the screen width, so 1080 / 3 gives 360 px and any remainder is left
        // unused. Columns must be positive, or the division throws.
        this.cellSize = activity.getResources().getDisplayMetrics().widthPixels / columns;
    }

    public void setData(List<MediaEntity> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public void setOnItemMenuListener(OnItemMenuListener listener) {
        menuListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_media, parent, false);
        // Overrides the layout's own size so every cell is square.
        view.getLayoutParams().width = cellSize;
        view.getLayoutParams().height = cellSize;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaEntity media = mediaList.get(position);
        // A video shows its cover when one is set and its url otherwise. Any other media always
        // shows its url.
        String picture = media.isVideo() && !TextUtils.isEmpty(media.getCover()) ? media.getCover() : media.getUrl();
        GlideUtils.loadImage(picture, holder.picture);
        holder.play.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        holder.lock.setVisibility(media.isLocked() ? View.VISIBLE : View.GONE);
        holder.coverMark.setVisibility(media.isSelected() ? View.VISIBLE : View.GONE);
        // Needs all three conditions: own grid, upload finished and a menu listener.
        // setOnItemMenuListener must therefore be called before rows are bound for the button to
        // appear.
        holder.menu.setVisibility(isSelf && media.isCanBt() && menuListener != null ? View.VISIBLE : View.GONE);
        if (media.isCanBt()) {
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            // Shows the progress value followed by a percent sign, so 42 gives "42%".
            holder.progress.setText(media.getProgressBar() + "%");
        }
        // Listeners are read at tap time, so replacing one later takes effect without rebinding.
        // The reported position may be NO_POSITION while a row is being removed.
        holder.menu.setOnClickListener(v -> {
            if (menuListener != null) {
                menuListener.onItemMenu(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener == null) {
                // Returning false leaves the long press unconsumed when nobody listens.
                return false;
            }
            longClickListener.onItemLongClick(holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return mediaList == null ? 0 : mediaList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final ImageView play;
        final ImageView lock;
        final ImageView menu;
        final TextView coverMark;
        final TextView progress;

        Holder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.img_media);
            play = itemView.findViewById(R.id.img_play);
            lock = itemView.findViewById(R.id.img_lock);
            menu = itemView.findViewById(R.id.img_menu);
            coverMark = itemView.findViewById(R.id.txt_cover);
            progress = itemView.findViewById(R.id.txt_progress);
        }
    }
}
