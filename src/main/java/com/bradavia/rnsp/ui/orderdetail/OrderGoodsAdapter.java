/*
 * Renders each OrderGoods of an order as one row of the adapter_paygoods layout, reusing recycled
 * rows through a Holder stored in the view's tag. getView looks the item up by position and
 * setView fills the row. When a quantity, amount or price cannot be read, it falls back to a
 * computed or zero value. The list given to the constructor is kept by reference, not copied.
 */
package com.bradavia.rnsp.ui.orderdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.bean.OrderGoods;
import com.bradavia.rnsp.utils.text.ArrayUtil;
import com.bradavia.rnsp.utils.text.MathUtil;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

    private List<OrderGoods> orderGoodses;
    private RxAppCompatActivity activity;
    private LayoutInflater inflater;

    public OrderGoodsAdapter(RxAppCompatActivity activity, List<OrderGoods> orderGoodses) {
        this.activity = activity;
        this.orderGoodses = orderGoodses;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A list that ArrayUtil reports empty shows no rows, so getItem and getView are not
        // reached for it.
        return ArrayUtil.isEmpty(orderGoodses)?0:orderGoodses.size();
    }

    @Override
    public Object getItem(int position) {
        return orderGoodses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent, so the row does not take layout params from the ListView.
            convertView = inflater.inflate(R.layout.adapter_paygoods, null);
            holder.tv_gift = convertView.findViewById(R.id.tv_gift);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_itemNo = convertView.findViewById(R.id.tv_itemNo);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_itemSize = convertView.findViewById(R.id.tv_itemSize);
            holder.tv_count = convertView.findViewById(R.id.tv_count);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        OrderGoods goods = orderGoodses.get(position);
        setView(holder, goods);
        return convertView;
    }

    private void setView(Holder holder, OrderGoods goods) {
        try {
            // The quantity is parsed as a double and truncated, so "2.0" shows as "2" and "2.7" as
            // "2". Text that does not parse is shown unchanged.
            double count = Double.valueOf(goods.getYhQty());
            holder.tv_count.setText(""+(int)count);
        } catch (Exception e) {
            holder.tv_count.setText(""+goods.getYhQty());
        }
        // Item type "2" shows the gift label and a zero amount, whatever the price.
        if ("2".equals(goods.getItemType())) {
            holder.tv_gift.setVisibility(View.VISIBLE);
            holder.tv_money.setText("¥0.0");
        } else {
            holder.tv_gift.setVisibility(View.GONE);
            try {
                holder.tv_money.setText("¥"+goods.getSubAmt());
            } catch (Exception e) {
                // If reading the subtotal throws, the amount becomes price times quantity, passed
                // through MathUtil.getDouble6. For example, price "1.5" and quantity "2" give 3.0.
                // If either value fails to parse, ¥0.0 is shown.
                try {
                    holder.tv_money.setText("¥"+ MathUtil.getDouble6(Double.valueOf(goods.getPrice())*Double.valueOf(goods.getYhQty())));
                } catch (Exception e1) {
                    holder.tv_money.setText("¥"+0.0);
                }
            }
        }
        holder.tv_name.setText(goods.getItemName());
        holder.tv_itemNo.setText(goods.getItemNo());
        try {
            holder.tv_price.setText("¥"+goods.getPrice());
        } catch (Exception e) {
            holder.tv_price.setText("¥"+0.0);
        }
        holder.tv_itemSize.setText(goods.getItemSize());
    }

    /**
     * Caches the row's seven text views so a recycled row skips the findViewById lookups.
     */
    class Holder {
        private TextView tv_gift, tv_name, tv_itemNo, tv_price, tv_itemSize, tv_count, tv_money;
    }
}
