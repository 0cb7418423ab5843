/*
 * Builds the coupon picker once, at construction: coupons are filtered by their threshold against
 * the goods money, with a label list kept beside them, and the tapped row's coupon goes to the
 * listener. Call showDialog to display it.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bradavia.rnsp.bean.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons the goods money reaches, and "不使用优惠券" (null); the tapped one goes to the listener.
 */
public class Dialog_SelectCoupon {

    public interface ISelectCoupon {
        void onSelectCoupon(Coupon coupon);
    }

    private final AlertDialog.Builder builder;

    public Dialog_SelectCoupon(Context context, final ISelectCoupon listener, double payMoney, List<Coupon> coupons) {
        final List<Coupon> usable = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Row 0 is always the no-coupon choice, so usable and names stay index-aligned with the
        // list rows, and tapping that row passes null to the listener.
        usable.add(null);
        names.add("不使用优惠券");
        for (Coupon coupon : coupons) {
            // A coupon is offered only when its threshold is at most payMoney. For example, a 100
            // threshold shows for money of 100 or 120 but not for 99.9.
            if (coupon.getLimitAmt() <= payMoney) {
                usable.add(coupon);
                names.add("满¥" + coupon.getLimitAmt() + "优惠¥" + coupon.getSubAmt());
            }
        }
        builder = new AlertDialog.Builder(context).setTitle("选择优惠券").setNegativeButton("取消", null)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelectCoupon(usable.get(which));
                    }
                });
    }

    public void showDialog() {
        builder.show();
    }
}
