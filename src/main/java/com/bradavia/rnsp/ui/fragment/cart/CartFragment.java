/*
 * Shows the cart lines held in the shared cart map, rebuilt on each resume, and starts payment
 * with them. goodsAdapter is a reusable row binder that the unified goods list also uses.
 * refreshCart clears and refills the one list given to the adapter rather than replacing it.
 * Settling serializes the shown lines as JSON and passes them to the pay screen in a bundle,
 * together with a comma-joined list of item numbers.
 */
package com.bradavia.rnsp.ui.fragment.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.ui.pay.Act_Pay;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.view.BaseRecyclerAdapter;
import com.bradavia.rnsp.utils.view.BaseRecyclerHolder;
import com.bradavia.rnsp.utils.view.RecyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: every line of the cart map that still has a quantity.
 */
public class CartFragment extends Fragment {
    /**
     * final because refreshCart refills this same list and then notifies the adapter that was
     * given it.
     */
    private final List<Goods> goodses = new ArrayList<>();
    private BaseRecyclerAdapter<Goods> adapter;

    /**
     * A goods row: name, price (the promotion price when there is one) and the quantity bought.
     */
    public static BaseRecyclerAdapter<Goods> goodsAdapter(Context context) {
        return new BaseRecyclerAdapter<Goods>(context, R.layout.adapter_goods) {
            @Override
            public void convert(BaseRecyclerHolder holder, Goods goods, int position, boolean isScrolling) {
                ((TextView) holder.getView(R.id.tv_name)).setText(goods.getItemName());
                TextView tv_promotion = holder.getView(R.id.tv_promotion);
                // A null promotion type hides the tag and shows the plain price; a non-null type
                // shows the tag and the promotion price.
                tv_promotion.setVisibility(goods.getPromotionType() == null ? View.GONE : View.VISIBLE);
                tv_promotion.setText(goods.getPromotionType());
                ((TextView) holder.getView(R.id.tv_price)).setText("¥" + (goods.getPromotionType() == null ? goods.getPrice() : goods.getPromotionPrice()));
                TextView tv_count = holder.getView(R.id.tv_count);
                // The count shows only when at least one is bought, so 0 hides the x0 label.
                tv_count.setVisibility(goods.getRealQty() > 0 ? View.VISIBLE : View.GONE);
                tv_count.setText("x" + goods.getRealQty());
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_cart, container, false);
        RecyclerView rv_cart = view.findViewById(R.id.rv_list);
        RecyManager.setBase(getActivity(), rv_cart, 1);
        adapter = goodsAdapter(getActivity());
        // The adapter gets the list while it is still empty; onResume fills it afterwards.
        adapter.setData(goodses);
        rv_cart.setAdapter(adapter);
        view.findViewById(R.id.tv_settle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settle();
            }
        });
        return view;
    }

    /**
     * Lists the cart when the tab first shows, and again when the screen comes back, since the cart
     * may have changed on another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so adapter is set by the time refreshCart uses it.
        refreshCart();
    }

    /**
     * The cart's lines go to settlement: the unified cart (stockType "0"), not a replenishment order.
     */
    private void settle() {
        StringBuilder itemNos = new StringBuilder();
        for (Goods goods : goodses) {
            // Item numbers are comma-joined without spaces, e.g. A01,B02. An empty cart still
            // opens the pay screen, with an empty itemNos and [] as items.
            itemNos.append(itemNos.length() > 0 ? "," : "").append(goods.getItemNo());
        }
        Bundle bundle = new Bundle();
        bundle.putString("items", Tools.getGson().toJson(goodses));
        bundle.putString("itemNos", itemNos.toString());
        bundle.putString("stockType", "0");
        bundle.putString("couldReplenishment", "1");
        startActivity(new Intent(getActivity(), Act_Pay.class).putExtra("bundle", bundle));
    }

    public void refreshCart() {
        goodses.clear();
        // Lines from every source's list are merged in the map's order. A line with a quantity of
        // zero or less stays in the map but is not shown.
        for (List<Goods> lines : Constant.getCartGoodsesMap().values()) {
            for (Goods goods : lines) {
                if (goods.getRealQty() > 0) {
                    goodses.add(goods);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
