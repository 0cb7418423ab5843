/*
 * Presenter for the payment screen; it only keeps the activity given to its constructor and adds
 * no behavior of its own.
 */
package com.bradavia.rnsp.ui.yeepay;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.bradavia.rnsp.base.BasePresenter;

public class YeePayPresenter extends BasePresenter<IYeePayView> {
    private RxAppCompatActivity activity;

    public YeePayPresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }
}
