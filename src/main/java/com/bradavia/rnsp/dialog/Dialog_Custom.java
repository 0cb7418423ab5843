/*
 * Builds the AlertDialog at construction and shows it on showDialog. Every public constructor
 * funnels into the private one, with a null title in the shorter forms and, in the shortest form,
 * a null left button. setCancelable(false) stops back presses and outside taps from closing it, so
 * a button is the only way out. AlertDialog closes itself on either button after the listener has
 * been called.
 */
package com.bradavia.rnsp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A message with one or two buttons. The right button reports the dialog's label to
 * ICustomDialog.onDismiss, the left one reports 0; a dialog with no left button reports its label.
 * Where no listener is passed, the context is the listener.
 */
public class Dialog_Custom {

    public interface ICustomDialog {
        void onDismiss(int lable);
    }

    private final AlertDialog.Builder builder;

    public Dialog_Custom(Context context, String title, String content, String left, String right, final int lable) {
        // When the context does not implement ICustomDialog, listener is null and the buttons only
        // close the dialog.
        this(context, context instanceof ICustomDialog ? (ICustomDialog) context : null, title, content, left, right, lable);
    }

    public Dialog_Custom(Context context, ICustomDialog listener, String content, String left, String right, int lable) {
        this(context, listener, null, content, left, right, lable);
    }

    public Dialog_Custom(Context context, String content, String left, String right, int lable) {
        // The cast picks the constructor that takes a title, so this form gets no title and uses
        // the context as listener.
        this(context, (String) null, content, left, right, lable);
    }

    public Dialog_Custom(Context context, String content, String right, int lable) {
        // Passing null for the left button leaves only the right one.
        this(context, (String) null, content, null, right, lable);
    }

    private Dialog_Custom(Context context, final ICustomDialog listener, String title, String content, String left, String right, final int lable) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false)
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDismiss(lable);
                        }
                    }
                });
        // With left null no negative button is added, so a single-button dialog has no path that
        // reports 0.
        if (left != null) {
            builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDismiss(0);
                    }
                }
            });
        }
    }

    public void showDialog() {
        builder.show();
    }
}
