/*
 * Shows one page of a shared gift list in a grid, eight cells per page, mapping each cell position
 * to an index in the full list by adding page times pageSize. getView inflates or reuses a cell,
 * loads the gift icon with Glide, shows its diamond price, and highlights and animates the cell
 * whose absolute index equals selectedPosition.
 */
package app.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<Gifts> gifts;
    /**
     * Absolute index into gifts, not a cell position; -1 highlights nothing.
     */
    private int selectedPosition = -1;
    private Animation selectAnimation;
    private int pageSize = 8;
    private int page;    // 页码
    private Context context;

    public GiftGridAdapter(Context context, List<Gifts> gifts, int page) {
        this.gifts = gifts;
        this.page = page;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_select);
    }

    /**
     * Takes an absolute index, so on page 2 the fourth cell is selected by passing 2 * 8 + 3 = 19.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // Full pages show eight cells and the last page shows the remainder, e.g. 13 gifts on page
        // 1 gives 13 - 8 = 5 cells, while page 0 gives 8.
        if (gifts.size() <= (page + 1) * pageSize) {
            return gifts.size() - page * pageSize;
        } else {
            return pageSize;
        }
    }

    @Override
    public Gifts getItem(int i) {
        return gifts.get(i + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder giftViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.input_gift_griditem, parent, false);
            giftViewHolder = new GiftViewHolder();
            giftViewHolder.icon = convertView.findViewById(R.id.img_gift);
            giftViewHolder.price = convertView.findViewById(R.id.txt_price);
            convertView.setTag(giftViewHolder);
        } else {
            giftViewHolder = (GiftViewHolder) convertView.getTag();
        }
        // Resets the background to transparent so a recycled cell does not keep an earlier
        // highlight.
        convertView.setBackgroundColor(Color.parseColor("#00ffffff"));
        Gifts gift = getItem(position);
        if (gift != null) {
            if (!TextUtils.isEmpty(gift.getIcon())) {
              Glide.with(context).load(gift.getIcon()).into(giftViewHolder.icon);
            }
            giftViewHolder.price.setText(gift.getDiamonds() + "");
        }

        // getItemId gives the absolute index, which is what selectedPosition holds; the else
        // branch stops an animation left running on a reused cell.
        if (selectedPosition == getItemId(position)) {
            convertView.setBackgroundResource(R.drawable.gift_item_click);
            giftViewHolder.icon.startAnimation(selectAnimation);
        } else {
            giftViewHolder.icon.clearAnimation();
        }

        return convertView;
    }

    class GiftViewHolder {
        private ImageView icon;
        private TextView price;
    }
}
