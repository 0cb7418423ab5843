package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.rnsp.bean.Exchange;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * For each goods the branch booked at an order meeting, how many units to take from the booking.
 * "确定" sets each goods' exchangeCount (at most the booked and the bought quantity) and hands the goods back.
 */
public class Dialog_SelectExchangeGoods {

    public interface ISelectExchangeGoods {
        void onSelectExchangeGoods(List<Goods> goodses);
    }

    private final AlertDialog.Builder builder;

    public Dialog_SelectExchangeGoods(Context context, final ISelectExchangeGoods listener, final List<Goods> goodses, List<Exchange> exchanges) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(30, 10, 30, 10);
        final List<Goods> rowGoods = new ArrayList<>();
        final List<Integer> rowMax = new ArrayList<>();
        final List<EditText> rowCounts = new ArrayList<>();
        for (Goods goods : goodses) {
            for (Exchange exchange : exchanges) {
                if (exchange.getItemNo().equals(goods.getItemNo())) {
                    LinearLayout row = new LinearLayout(context);
                    TextView tv_name = new TextView(context);
                    tv_name.setText(goods.getItemName() + " 可兑换" + exchange.getQty());
                    row.addView(tv_name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
                    EditText et_count = new EditText(context);
                    et_count.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_count.setText(goods.getExchangeCount() + "");
                    row.addView(et_count, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    ll.addView(row);
                    rowGoods.add(goods);
                    rowMax.add(Math.min(exchange.getQty(), goods.getRealQty()));
                    rowCounts.add(et_count);
                    break;
                }
            }
        }
        builder = new AlertDialog.Builder(context).setTitle("订货会兑换").setView(ll).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < rowGoods.size(); i++) {
                            String count = rowCounts.get(i).getText().toString();
                            rowGoods.get(i).setExchangeCount(Math.min(StringUtil.isEmpty(count) ? 0 : Integer.parseInt(count), rowMax.get(i)));
                        }
                        listener.onSelectExchangeGoods(goodses);
                    }
                });
    }

    public void showDialog() {
        builder.show();
    }
}
