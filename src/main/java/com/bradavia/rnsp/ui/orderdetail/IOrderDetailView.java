/*
 * Callbacks that an order-detail screen implements so a presenter can push the order header,
 * goods, status history, action results and loading state into it.
 */
package com.bradavia.rnsp.ui.orderdetail;

import com.bradavia.rnsp.bean.Order;
import com.bradavia.rnsp.bean.OrderGoods;
import com.bradavia.rnsp.bean.OrderState;

import java.util.List;

public interface IOrderDetailView {

    void setOrderState(List<OrderState> orderStates);

    void setOrderGoods(List<OrderGoods> orderGoods);

    void setView(Order order);

    void cancelOrderSuccess();

    void submitReceiveOrderSuccess();

    void againOrderSuccess();

    void showLoading();

    void hideLoading();
}
