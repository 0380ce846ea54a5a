/*
 * Fills one grid cell per coin pack through CommonAdapter's convert hook, choosing for each item
 * between the store's price text and a formatted server price.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.entity.Commodities;

import java.util.List;
import java.util.Locale;

/**
 * Coin packs of the recharge grid: diamonds, price and the first-top-up VIP badge. With a single
 * Google Play payment the store's local price is shown once known; with several payment channels
 * (or before the store answers) the server's price in dollars.
 */
public class CommodityAdapter extends CommonAdapter<Commodities> {
    /**
     * Fixed at construction. When true, the store's price is never used, even if present.
     */
    private final boolean multiplePayments;

    public CommodityAdapter(Context context, List<Commodities> commodities, boolean multiplePayments) {
        super(context, commodities, R.layout.item_commodity);
        this.multiplePayments = multiplePayments;
    }

    @Override
    public void convert(ViewHolder holder, Commodities item, int position) {
        holder.setText(R.id.txt_diamonds, String.valueOf(item.getDiamonds()));
        String price = !multiplePayments && !TextUtils.isEmpty(item.getShowPrice())
                ? item.getShowPrice()
                : String.format(Locale.US, "$%.2f", item.getPrice() / 100.0);
        holder.setText(R.id.txt_price, price);
        if (item.isVipForFirstTopUp()) {
            holder.show(R.id.txt_vip);
        } else {
            // Hidden explicitly because a recycled cell may still show the badge from another
            // pack.
            holder.hide(R.id.txt_vip);
        }
    }
}
