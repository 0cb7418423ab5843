/*
 * Builds a single-choice list of the gift sheets whose threshold the goods money reaches. The
 * sheet that the earlier chosen gifts came from is preselected. One listener gets the outcome,
 * with a type string that tells confirm from cancel. The current choice lives in a one-element
 * array shared by the item and button callbacks. The dialog is not cancelable, so it closes only
 * through its two buttons.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bradavia.rnsp.bean.BFSheet;
import com.bradavia.rnsp.bean.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * One gift package (full-gift sheet) out of those the goods money reaches. "确定" hands its gifts with
 * "sure" (none when nothing is checked), "取消" hands no gifts with "cancel".
 */
public class Dialog_selectFullGifts {

    public interface ISelectGifts {
        void onSelectGifts(List<Goods> selectGifts, String type);
    }

    private final AlertDialog.Builder builder;

    public Dialog_selectFullGifts(Context context, final ISelectGifts listener, double payMoney, List<BFSheet> bfSheets, List<Goods> selectFullGifts) {
        final List<BFSheet> sheets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The anonymous listeners need a final holder they can write to, hence the array. -1 means
        // nothing is checked, and it is also the no-preselection value for setSingleChoiceItems.
        final int[] checked = {-1};
        for (BFSheet sheet : bfSheets) {
            if (sheet.getReachVal() <= payMoney) {
                // The label joins the threshold with each gift written as name x quantity.
                StringBuilder name = new StringBuilder("满¥" + sheet.getReachVal() + "赠:");
                for (Goods gift : sheet.getGiftGoods()) {
                    name.append(" ").append(gift.getItemName()).append("x").append(gift.getRealQty());
                }
                // The package chosen before stays checked.
                if (!selectFullGifts.isEmpty() && sheet.getSheetNo().equals(selectFullGifts.get(0).getPromotionSheetNo())) {
                    // The index is taken within sheets, not bfSheets, because unreached sheets are
                    // skipped. It is read before the add, so sheets.size() is the index this sheet
                    // is about to get.
                    checked[0] = sheets.size();
                }
                sheets.add(sheet);
                names.add(name.toString());
            }
        }
        builder = new AlertDialog.Builder(context).setTitle("选择赠品套餐").setCancelable(false)
                .setSingleChoiceItems(names.toArray(new String[0]), checked[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked[0] = which;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Goods> gifts = new ArrayList<>();
                        if (checked[0] >= 0) {
                            // checked indexes sheets, which holds the reached sheets in the same
                            // order as the rows.
                            gifts.addAll(sheets.get(checked[0]).getGiftGoods());
                        }
                        listener.onSelectGifts(gifts, "sure");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel passes an empty list rather than null.
                        listener.onSelectGifts(new ArrayList<Goods>(), "cancel");
                    }
                });
    }

    public void showDialog() {
        builder.show();
    }
}
