/*
 * Holds the view a presenter drives; BaseMvpActivity sets mView right after building it.
 */
package com.bradavia.rnsp.base;

public class BasePresenter<V> {
    public V mView;
}
