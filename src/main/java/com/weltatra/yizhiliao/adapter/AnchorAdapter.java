/*
 * Maps each row to the broadcaster list shifted past the entries the header already shows, so the
 * item count and the binding both depend on the same HEADER_COUNT offset. The caller owns the
 * list; the adapter keeps the reference and replaces it only in setData. The online dot combines
 * the result of the last-active helper with the do-not-disturb flag.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the hot broadcaster list below its header: the header shows the first three
 * broadcasters, so row i is broadcaster i + 3. A row shows portrait, name, online state and call
 * price; a tap reports the row position.
 */
public class AnchorAdapter extends RecyclerView.Adapter<AnchorAdapter.Holder> {
    /**
     * Must match how many broadcasters the header takes. getItemCount subtracts it and
     * onBindViewHolder adds it.
     */
    private static final int HEADER_COUNT = 3;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<Broadcaster> broadcasters;
    private OnItemClickListener listener;

    public AnchorAdapter(Context context, List<Broadcaster> broadcasters) {
        this.context = context;
        // A null list becomes empty, so getItemCount can read its size without a check.
        this.broadcasters = broadcasters != null ? broadcasters : new ArrayList<>();
    }

    /** The hot list shows no banner row, so the banners are not used here. */
    public void setData(List<Broadcaster> broadcasters, List<BannersEntity> banners) {
        // Only swaps the reference and sends no change notice, so the caller must notify the
        // adapter before the rows redraw.
        this.broadcasters = broadcasters != null ? broadcasters : new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_anchor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Row 0 shows broadcaster 3. With 10 broadcasters, rows 0 to 6 show broadcasters 3 to 9.
        Broadcaster broadcaster = broadcasters.get(position + HEADER_COUNT);
        holder.nickname.setText(broadcaster.getNickname());
        GlideUtils.loadImage(broadcaster.getPortrait(), holder.portrait);
        holder.price.setText(context.getString(R.string.call_price, broadcaster.getChargeValues()));
        // The online dot appears only when the helper returns "-1" for the last-active time and
        // do-not-disturb is off. If either condition fails, the offline dot is shown.
        boolean online = "-1".equals(DateUtils.formatLastActive(context, broadcaster.getLastActiveAt()))
                && !broadcaster.isDND();
        holder.state.setImageResource(online ? R.drawable.dot_online : R.drawable.dot_offline);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Reports the row position, not the list index, so a listener that reads the
                // broadcaster list must add three. The position can be RecyclerView.NO_POSITION
                // while the row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fewer than three broadcasters gives zero rows rather than a negative count. Five
        // broadcasters give 2 rows.
        return Math.max(0, broadcasters.size() - HEADER_COUNT);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView portrait;
        final ImageView state;
        final TextView nickname;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.img_portrait);
            state = itemView.findViewById(R.id.img_state);
            nickname = itemView.findViewById(R.id.txt_nickname);
            price = itemView.findViewById(R.id.txt_price);
        }
    }
}
