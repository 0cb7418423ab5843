/*
 * Drives an order-detail screen. Each public method posts one request through OpickLoader, using
 * the base parameter map plus the order number, and reports the outcome to the attached
 * IOrderDetailView. Response data is re-serialized with Gson, read with org.json and mapped to
 * beans. Apart from getOrderFlow, each request calls showLoading before posting, and its failure
 * paths and final success step call hideLoading. againOrder chains into addItemToCar, so the
 * loading state it shows stays up until the cart request ends.
 */
package com.bradavia.rnsp.ui.orderdetail;

import android.util.Log;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.bean.Order;
import com.bradavia.rnsp.bean.OrderGoods;
import com.bradavia.rnsp.bean.OrderState;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.StringUtil;
import com.bradavia.rnsp.utils.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailPresenter extends BasePresenter<IOrderDetailView> {

    /**
     * Passed to OpickLoader.onPost with every request.
     */
    private RxAppCompatActivity activity;

    public OrderDetailPresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the order's status history with no loading indicator. Failures are only logged, so the
     * view is not notified and keeps whatever it showed before.
     */
    public void getOrderFlow(String orderNo) {
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", orderNo);
        OpickLoader.onPost(activity,RequestsURL.getOrderFlow(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                List<OrderState> orderStates = new ArrayList<>();
                JSONArray array;
                try {
                    // The data is turned back into JSON text so org.json can walk it as an array,
                    // and each element is then mapped to OrderState with Gson.
                    array = new JSONArray(Tools.getGson().toJson(baseBean.getData()));
                    for (int i = 0; i < array.length(); i++) {
                        OrderState orderState = Tools.getGson().fromJson(array.getJSONObject(i).toString(), OrderState.class);
                        orderStates.add(orderState);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The sort is descending by the text form of createDate, not by its numeric value.
                // For example, 200 and 1000 compare as "200" against "1000", so 200 comes first. A
                // null date sorts as "null".
                Collections.sort(orderStates, new Comparator<OrderState>() {

                    @Override
                    public int compare(OrderState arg0, OrderState arg1) {
                        return String.valueOf(arg1.getCreateDate()).compareTo(String.valueOf(arg0.getCreateDate()));
                    }

                });

                // If parsing threw partway through, the states read so far are still sorted and
                // delivered.
                mView.setOrderState(orderStates);
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("获取订单状态出错");
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("获取订单状态失败");
            }
        });
    }

    /**
     * Loads the order header and its goods in one request. The header goes to setView and the
     * goods list goes to setOrderGoods.
     */
    public void getOrderDetail(String orderNo){
        mView.showLoading();
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", orderNo);
        OpickLoader.onPost(activity,RequestsURL.getOrderDetail(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                List<OrderGoods> goodses = new ArrayList<OrderGoods>();
                JSONArray array;
                JSONObject object;
                try {
                    // The same JSON object serves two purposes: Gson maps it to Order, and
                    // org.json is used to probe keys that the bean mapping is not relied on for.
                    object = new JSONObject(Tools.getGson().toJson(baseBean.getData()));
                    Order order = Tools.getGson().fromJson(object.toString(), Order.class);
                    // When payWay is "3", the amount shown as doAmt is replaced by realPayAmt.
                    if("3".equals(order.getPayWay())){
                        order.setDoAmt(order.getRealPayAmt());
                    }
                    if(object.has("ticketInvoices")){
                        JSONObject ticketInvoices = object.getJSONObject("ticketInvoices");
                        if(ticketInvoices!=null){
                            // A missing invoice key is read as "", so the header and goods still show.
                            String taxpayer = ticketInvoices.optString("taxpayer");
                            String taxNumber = ticketInvoices.optString("taxNumber");
                            order.setTaxpayer(taxpayer);
                            order.setTaxNumber(taxNumber);
                        }
                    }
                    if(order!=null){
                        mView.setView(order);
                    }

                    // A missing or non-array "orderDetails" throws here. The header has already
                    // been shown by then.
                    array = object.getJSONArray("orderDetails");
                    for (int i = 0; i < array.length(); i++) {
                        OrderGoods goods = Tools.getGson().fromJson(array.getJSONObject(i).toString(), OrderGoods.class);
                        goodses.add(goods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.hideLoading();
                }
                // This runs after the catch as well, so on a parse error the view gets whatever
                // goods were read, possibly none. In that case hideLoading is called twice.
                mView.setOrderGoods(goodses);
                mView.hideLoading();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("获取订单商品出错");
                mView.hideLoading();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("获取订单商品失败");
                mView.hideLoading();
            }
        });
    }

    /**
     * Cancels the order. On success the view is told before the loading state is cleared.
     */
    public void cancelOrder(String orderNo){
        mView.showLoading();
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", orderNo);
        OpickLoader.onPost(activity,RequestsURL.cancelOrder(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.cancelOrderSuccess();
                mView.hideLoading();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("取消订单出错");
                // Failure shows the server's message. Exceptions show the loader's error text
                // instead.
                ToastUtils.showToast(baseBean.getMsg());
                mView.hideLoading();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("取消订单失败");
                ToastUtils.showToast(errorMeg);
                mView.hideLoading();
            }
        });

    }

    /**
     * Confirms receipt of the order, using the same success and failure handling as cancelOrder.
     */
    public void submitReceiveOrder(String orderNo){
        mView.showLoading();
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", orderNo);
        OpickLoader.onPost(activity,RequestsURL.submitReceiveOrder(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.submitReceiveOrderSuccess();
                mView.hideLoading();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("完成收货出错");
                ToastUtils.showToast(baseBean.getMsg());
                mView.hideLoading();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("完成收货失败");
                ToastUtils.showToast(errorMeg);
                mView.hideLoading();
            }
        });
    }

    /**
     * Re-orders: this fetches the old order's goods, converts each one into a cart-item JSON
     * object, and passes them to addItemToCar as a single JSON array string.
     */
    public void againOrder(String orderNo){
        mView.showLoading();
        Map<String, String> map = RequestsURL.getBaseMap();
        // This endpoint takes the order number under "yhSheetNo" rather than "sheetNo".
        map.put("yhSheetNo", orderNo);
        OpickLoader.onPost(activity,RequestsURL.againOrder(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                JSONArray array;
                JSONObject orderGoods,json;
                StringBuffer sb = new StringBuffer();
                try {
                    array = new JSONArray(Tools.getGson().toJson(baseBean.getData()));
                    Log.e("fsx", "onSuccess: 个数"+array.length() );
                    for (int i = 0; i < array.length(); i++) {
                        orderGoods = array.getJSONObject(i);
                        json = new JSONObject();
                        json.put("itemNo",orderGoods.getString("itemNo"));
                        // The quantity is read as an int and sent as text, so an itemQty of 3
                        // becomes "3".
                        json.put("realQty",orderGoods.getInt("itemQty")+"");
                        // The source and branch numbers come from the current admin held by
                        // Constant, not from the old order.
                        json.put("sourceNo", Constant.getAdmin().getDbBranchNo());
                        json.put("origPrice",orderGoods.getString("oldPrice"));
                        json.put("validPrice",orderGoods.getString("price"));
                        json.put("sourceType","0");
                        json.put("specType",orderGoods.getString("isBind"));
                        json.put("branchNo",Constant.getAdmin().getBranchNo());
                        // parentItemNo is optional: when it is absent, an empty string is sent
                        // instead of failing the whole item.
                        try {
                            json.put("parentItemNo",orderGoods.getString("parentItemNo"));
                        } catch (Exception e) {
                            json.put("parentItemNo","");
                        }
                        sb.append(json.toString());
                        // The separator is appended between items only. For example, two goods
                        // give "{...},{...}" and one gives "{...}".
                        if(i!=array.length()-1){
                            sb.append(",");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("订单商品解析出错");
                    // No partial or malformed list goes to the cart: the toast below tells the user.
                    sb.setLength(0);
                }
                String items = sb.toString();
                // The joined items are wrapped into a JSON array, such as "[{...},{...}]". An
                // empty buffer means either no goods or a parse error, and it ends the flow with a
                // toast.
                if(!StringUtil.isEmpty(items)){
                    addItemToCar("["+items+"]");
                }else{
                    ToastUtils.showToast("没有获取到订单商品");
                    mView.hideLoading();
                }

            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("重下此出错");
                ToastUtils.showToast(baseBean.getMsg());
                mView.hideLoading();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("重下此失败");
                ToastUtils.showToast(errorMeg);
                mView.hideLoading();
            }
        });
    }

    /**
     * Posts the item array as the "items" parameter. Success completes the re-order in the view.
     * Failures are only logged, and every path clears the loading state shown by againOrder.
     */
    public void addItemToCar(String items){
        Map<String, String> map = RequestsURL.getBaseMap();
        LogUtils.i(items);
        map.put("items",items);
        OpickLoader.onPost(activity,RequestsURL.addItemToCar(), map, new DefaultObserver<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.againOrderSuccess();
                mView.hideLoading();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("获取购物车错误");
                mView.hideLoading();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("获取购物车失败");
                mView.hideLoading();
            }
        });
    }

}
