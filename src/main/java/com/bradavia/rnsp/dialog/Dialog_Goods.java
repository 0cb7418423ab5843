/*
 * Inflates one row per goods into a vertical list inside a scroll view, so a long list of variants
 * scrolls, and wraps it in an AlertDialog whose OK button only closes it. Each row's add and minus
 * buttons change that goods' count and then show the count returned, not a locally counted one.
 * The dismiss listener fires however the dialog closes, by OK, back or an outside tap, so onFinish
 * is the one place to refresh after changes.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.utils.system.ChangeCountUtils;
import com.bradavia.rnsp.utils.text.StringUtil;

import java.util.List;

/**
 * The variants of a multi-spec goods, each with its size, price and count; add and minus go
 * through ChangeCountUtils, so the cart follows. Closing the dialog calls onFinish.
 */
public class Dialog_Goods {

    public interface ISelectMoreSizeGoods {
        void onFinish();
    }

    private final AlertDialog.Builder builder;

    public Dialog_Goods(Context context, final ISelectMoreSizeGoods listener, List<Goods> goodses, String goodsName) {
        LinearLayout ll_goods = new LinearLayout(context);
        ll_goods.setOrientation(LinearLayout.VERTICAL);
        // An empty goodses list gives a dialog with only a title and the OK button.
        for (Goods goods : goodses) {
            ll_goods.addView(goodsView(context, ll_goods, goods));
        }
        ScrollView sv_goods = new ScrollView(context);
        sv_goods.addView(ll_goods);
        builder = new AlertDialog.Builder(context).setTitle(goodsName).setView(sv_goods)
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // listener must not be null, since it is called here without a check.
                        listener.onFinish();
                    }
                });
    }

    private View goodsView(Context context, LinearLayout parent, final Goods goods) {
        // Inflated against the parent for its layout params but not attached; the constructor adds
        // the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_goods, parent, false);
        ((TextView) view.findViewById(R.id.tv_itemSize)).setText(goods.getItemSize());
        // A promotion shows its price, e.g. "¥16.0" for a special at 16.
        double price = StringUtil.isEmpty(goods.getPromotionType()) ? goods.getPrice() : goods.getPromotionPrice();
        ((TextView) view.findViewById(R.id.tv_price)).setText("¥" + price);
        final TextView tv_count = view.findViewById(R.id.tv_count);
        // Starts from the goods' current realQty, so reopening the dialog shows the counts already
        // in the cart.
        tv_count.setText(goods.getRealQty() + "");
        view.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text comes from add's return value, so it always shows the count add
                // actually set.
                tv_count.setText(ChangeCountUtils.add(goods) + "");
            }
        });
        view.findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_count.setText(ChangeCountUtils.minus(goods) + "");
            }
        });
        return view;
    }

    public void showDialog() {
        builder.show();
    }
}
