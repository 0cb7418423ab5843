/*
 * Declares the view callback through which a new payment URL reaches the screen.
 */
package com.bradavia.rnsp.ui.yeepay;

public interface IYeePayView {
    void setYeePayUrl(String data);

}
