/*
 * Builds one number field for each pairing of a goods with a booking of the same item number. Each
 * field's goods and cap are kept in parallel lists. On confirm, the clamped counts are written
 * back onto the goods, and the whole goods list goes to the listener. Goods with no matching
 * booking get no field and keep their exchange count. Call showDialog after construction.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradavia.rnsp.bean.Exchange;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * How many units of each goods to take from the branch's order-meeting bookings. "确定" sets each goods'
 * exchangeCount (at most the booked and the bought quantity) and hands the goods back.
 */
public class Dialog_SelectExchangeGoods {

    public interface ISelectExchangeGoods {
        void onSelectExchangeGoods(List<Goods> goodses);
    }

    private final AlertDialog.Builder builder;

    public Dialog_SelectExchangeGoods(Context context, final ISelectExchangeGoods listener, final List<Goods> goodses, List<Exchange> exchanges) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // rowGoods, rowMax and rowCounts are index-aligned: entry i of each belongs to the same
        // field. A goods matched by two bookings gets two rows, and the later row's count is the
        // one left on confirm.
        final List<Goods> rowGoods = new ArrayList<>();
        final List<Integer> rowMax = new ArrayList<>();
        final List<EditText> rowCounts = new ArrayList<>();
        for (Goods goods : goodses) {
            for (Exchange exchange : exchanges) {
                if (exchange.getItemNo().equals(goods.getItemNo())) {
                    EditText et_count = new EditText(context);
                    et_count.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_count.setHint(goods.getItemName() + " 可兑换" + exchange.getQty());
                    // A field is prefilled only with an earlier positive exchange count; zero
                    // leaves it empty so the hint shows.
                    et_count.setText(goods.getExchangeCount() > 0 ? goods.getExchangeCount() + "" : "");
                    ll.addView(et_count);
                    rowGoods.add(goods);
                    // The cap is the smaller of booked and bought; for example, 5 booked and 3
                    // bought caps the row at 3.
                    rowMax.add(Math.min(exchange.getQty(), goods.getRealQty()));
                    rowCounts.add(et_count);
                }
            }
        }
        builder = new AlertDialog.Builder(context).setTitle("订货会兑换").setView(ll).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < rowGoods.size(); i++) {
                            String count = rowCounts.get(i).getText().toString();
                            // An empty field counts as 0, and a typed 7 against a cap of 3 is
                            // stored as 3.
                            rowGoods.get(i).setExchangeCount(Math.min(StringUtil.isEmpty(count) ? 0 : Integer.parseInt(count), rowMax.get(i)));
                        }
                        // The listener gets the same goodses list that was passed in, with the
                        // counts changed in place.
                        listener.onSelectExchangeGoods(goodses);
                    }
                });
    }

    public void showDialog() {
        builder.show();
    }
}
