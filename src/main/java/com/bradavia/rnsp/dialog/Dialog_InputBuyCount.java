/*
 * Builds the dialog at construction from an inflated input layout and shows it on showDialog;
 * cancel closes it without reading the entry. The listener hears only the count insert returns,
 * which can differ from what was typed.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.utils.system.ChangeCountUtils;
import com.bradavia.rnsp.utils.text.StringUtil;

/**
 * A typed buy count: ChangeCountUtils.insert fits it to the goods' rules and the cart, then
 * onChange gets the count it set. An empty entry changes nothing.
 */
public class Dialog_InputBuyCount {

    public interface ChangeGoodsBuyCount {
        void onChange(int realQty);
    }

    private final AlertDialog.Builder builder;

    public Dialog_InputBuyCount(final Goods goods, Context context, final ChangeGoodsBuyCount listener) {
        // Inflated with no parent, since the dialog supplies the container for the view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_inputbuycount, null);
        final EditText et_count = view.findViewById(R.id.et_count);
        builder = new AlertDialog.Builder(context).setTitle("输入购买数量").setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String count = et_count.getText().toString();
                        if (!StringUtil.isEmpty(count)) {
                            // The entry must parse as an int; "12" becomes 12, which insert may
                            // adjust before onChange receives it.
                            listener.onChange(ChangeCountUtils.insert(goods, Integer.parseInt(count.trim())));
                        }
                    }
                });
    }

    public void showDialog() {
        builder.show();
    }
}
