/*
 * Inflates popup_memo as a full-width, wrap-height popup, wires its cancel and sure buttons to the
 * listener, and reads the typed memo on request. showPopupWindow places it at the screen bottom
 * and dims the activity to alpha 0.5; this class only dims, and WindowUtil.setBackgroundAlpha with
 * 1 restores the window.
 */
package com.bradavia.rnsp.utils.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bradavia.rnsp.R;

/**
 * The order memo typed at the bottom of the screen, which dims behind it. Its buttons report
 * 0 (cancel) or 1 (sure) to the BtnClickListener.
 */
public class BaseMemoPopupWindow extends PopupWindow {

    public interface BtnClickListener {
        void onBtnClickListenr(int type);
    }

    private final Activity activity;
    private final EditText et_memo;
    private BtnClickListener listener;

    public BaseMemoPopupWindow(Activity activity) {
        // The final true makes the popup focusable, which lets the EditText take keyboard input.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_memo, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        et_memo = (EditText) getContentView().findViewById(R.id.et_memo);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener must be called before either button is pressed, since the
                // listener is used without a null check.
                listener.onBtnClickListenr(0);
            }
        });
        getContentView().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBtnClickListenr(1);
            }
        });
    }

    public String getMemoStr() {
        return et_memo.getText().toString();
    }

    public void setOnClickListener(BtnClickListener listener) {
        this.listener = listener;
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        WindowUtil.setBackgroundAlpha(activity, 0.5f);
    }
}
