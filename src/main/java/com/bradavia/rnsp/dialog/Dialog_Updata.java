/*
 * Wraps an alert that offers the update now or later. The update action is fixed at construction,
 * while the later action can be set afterwards, up to the moment its button is pressed.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Tells of a new version: update now, or later (the cancel listener).
 */
public class Dialog_Updata {
    private final AlertDialog dialog;
    private View.OnClickListener cancelClickListener;

    public Dialog_Updata(Context context, String content, final View.OnClickListener updateClickListener) {
        // setCancelable(false) keeps the back key and outside taps from closing it, so it ends
        // only through one of its two buttons.
        dialog = new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(content).setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Both listeners receive null as their View, so they must not use the view
                        // argument.
                        updateClickListener.onClick(null);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With no cancel listener set, the later button only closes the dialog.
                        if (cancelClickListener != null) {
                            cancelClickListener.onClick(null);
                        }
                    }
                }).create();
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void show() {
        dialog.show();
    }
}
