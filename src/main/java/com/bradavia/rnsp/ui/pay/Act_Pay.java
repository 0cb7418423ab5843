/*
 * Drives the order checkout screen. It reads the cart items and order type from the launching
 * intent, asks the presenter for the stored-value balance and the promotions that apply, and turns
 * the presenter's callbacks into totals, discounts, gift choices and a payment choice. Money flows
 * through setMoney, which matches an MJ and a coupon against payMoney and stores the discounted
 * realPayAmt. setCount and refreshGoods then rebuild the counters and the goods list from the
 * shared lists goodses, buyGifts, selectFullGifts and exchangeGoods. Pressing pay goes through
 * payClick, which may add a channel fee, and then pay, which packs these fields into the map sent
 * by presenter.saveOrder.
 */
package com.bradavia.rnsp.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.bean.BFSheet;
import com.bradavia.rnsp.bean.Coupon;
import com.bradavia.rnsp.bean.Exchange;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJ;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.dialog.Dialog_Custom;
import com.bradavia.rnsp.dialog.Dialog_SelectCoupon;
import com.bradavia.rnsp.dialog.Dialog_SelectExchangeGoods;
import com.bradavia.rnsp.dialog.Dialog_selectFullGifts;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.invoice.Act_Invoice;
import com.bradavia.rnsp.ui.orderok.Act_OrderOk;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.ArrayUtil;
import com.bradavia.rnsp.utils.text.MathUtil;
import com.bradavia.rnsp.utils.text.StringUtil;
import com.bradavia.rnsp.utils.view.BaseMemoPopupWindow;
import com.bradavia.rnsp.utils.view.BaseRecyclerAdapter;
import com.bradavia.rnsp.utils.view.BaseRecyclerHolder;
import com.bradavia.rnsp.utils.view.RecyManager;
import com.bradavia.rnsp.utils.view.ToastUtils;
import com.bradavia.rnsp.utils.view.WindowUtil;
import com.bradavia.rnsp.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the presenter's view and as the callback target of four dialogs, so each dialog result
 * comes back into one of the on... methods below and re-runs the money, count and list refresh.
 */
public class Act_Pay extends BaseMvpActivity<IPayView, PayPresenter>
        implements IPayView, Dialog_Custom.ICustomDialog, Dialog_selectFullGifts.ISelectGifts,
        Dialog_SelectCoupon.ISelectCoupon, Dialog_SelectExchangeGoods.ISelectExchangeGoods {

    private RelativeLayout rl_balancePay, rl_prepay, rl_wxpay, rl_alipay, rl_yeepay, rl_arrivalpay, rl_top, rl_pay;
    private TextView tv_wxpayPoundage, tv_alipayPoundage, tv_yeepayPoundage, tv_noDiscounts;

    /**
     * Checkmark icons for the payment rows, in a fixed order that matches payWay minus one: index
     * 0 is stored value (1), then WeChat (2), Alipay (3), quick pay (4), cash on delivery (5) and
     * prepay (6). initIvPay relies on this order.
     */
    private List<ImageView> ivPays = new ArrayList<>();
    /**
     * Set by the first call to setDefaultPayWay, so later calls to setMoney do not override a
     * payment way the user has picked.
     */
    private boolean isSetDefaultPayWay = false;//只设一次默认支付方式

    private TextView tv_invoice, tv_payWay, tv_payMoney, tv_balance, tv_goodsKind, tv_goodsCount;
    //资产相关
    private LinearLayout ll_useBalance, ll_invoiceNumber, ll_invoiceName;
    private ImageView iv_useBalance;
    private TextView tv_invoiceName, tv_invoiceNumber;

    private TextView tv_payGoodsCount, tv_payGoodsMoney, tv_giftCount, tv_exchangeCount, tv_discountsMoney;
    private RecyclerView lv_goods;
    private TextView tv_memo;
    private TextView tv_pay;
    /**
     * Recomputed by setFullGiftCodPay after each payment change. When true and no gift set is
     * chosen, the pay button shows a reminder first.
     */
    private boolean canSelectBFGoods = false;//可以选择赠品

    //支付参数
    private String items = "";//商品json
    private String itemNos = "";//商品编码
    private String stockType;//订单类型
    /**
     * 0 means nothing chosen yet, and pay refuses to submit in that state. Values 1 to 6 are the
     * local codes listed at ivPays. pay maps them to different server codes.
     */
    private int payWay = 0;//支付方式：储值,微信,支付宝,快捷支付,货到付款,预付款
    /**
     * When true, the stored-value balance covers part of the order and the chosen channel covers
     * the rest. Choosing stored-value pay (payWay 1) forces it back to false in initIvPay.
     */
    private boolean isUseBalance = false;
    private String couldReplenishment;//是否能补货
    //支付金额
    private double balance = 0, payMoney = 0, realPayAmt;
    private double poundage = 0;//手续费
    private double discountsMoney;//优惠金额

    /**
     * -1 means no invoice, 0 a personal invoice and 1 a VAT ordinary invoice. pay sends
     * invoiceType + 1, so the server receives 0, 1 or 2.
     */
    private int invoiceType;//发票类型

    private RelativeLayout rl_invoice, rl_coupon, rl_mj, rl_fullGift, rl_exchange;
    private TextView tv_couponMsg, tv_checkCoupon, tv_mjMsg, tv_mjAmt, tv_fullGift, tv_fullGiftMsg, tv_checkFullGift, tv_exchangeMsg, tv_checkExchange;

    private View headView, footView;
    //商品
    private List<Goods> goodses, exchangeGoods, buyGifts;

    private BaseRecyclerAdapter<Goods> adapter;
    private List<BFSheet> bfSheets;
    private List<Exchange> exchanges;
    private List<Coupon> coupons;
    /**
     * Only non-null while the MJ row is shown. setMoney clears it when cash on delivery excludes
     * it or the order is self-purchase, and pay only sends the mj fields when it is set.
     */
    private MJ mj;
    private Coupon coupon;
    private BaseMemoPopupWindow memoPopupWindow;


    @Override
    protected int initViewId() {
        return R.layout.act_pay;
    }

    @Override
    public PayPresenter initPresenter() {
        return new PayPresenter(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Every extra is read from the nested Bundle stored under "bundle". A caller that omits
        // that bundle fails here before any view is set up.
        items = (String) getIntent().getBundleExtra("bundle").get("items");
        itemNos = (String) getIntent().getBundleExtra("bundle").get("itemNos");
        stockType = (String) getIntent().getBundleExtra("bundle").get("stockType");
        couldReplenishment = (String) getIntent().getBundleExtra("bundle").get("couldReplenishment");
        // The string "0" in couldReplenishment marks a replenishment order. It changes the title
        // here and adds isReplenishment=1 in pay.
        if ("0".equals(couldReplenishment)) {
            setTitle("补单结算");
        } else {
            setTitle("订单结算");
        }
        // Starts as no invoice, matching the "-1" branch handled in onActivityResult.
        invoiceType = -1;//发票默认不开

        // The header holds the invoice, promotion and summary rows, and the footer holds the memo
        // field. Both are added to the goods RecyclerView adapter in initRecyclerView, so their
        // views must be found through headView and footView, not the activity.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_charge, null);
        footView = LayoutInflater.from(this).inflate(R.layout.foot_paygoods_memo, null);
        View.OnClickListener myOnClickListener = initOnClickListener();

        rl_pay = findViewById(R.id.rl_pay);
        rl_top = findViewById(R.id.rl_top);

        // Both bars stay hidden until initGoods runs, so the user cannot pay before the goods have
        // loaded.
        rl_top.setVisibility(View.INVISIBLE);
        rl_pay.setVisibility(View.INVISIBLE);

        rl_balancePay = findViewById(R.id.rl_balancePay);
        rl_prepay = findViewById(R.id.rl_prepay);
        rl_wxpay = findViewById(R.id.rl_wxpay);
        rl_alipay = findViewById(R.id.rl_alipay);
        rl_yeepay = findViewById(R.id.rl_yeepay);
        rl_arrivalpay = findViewById(R.id.rl_arrivalpay);
        ll_useBalance = findViewById(R.id.ll_useBalance);
        tv_balance = findViewById(R.id.tv_balance);
        tv_wxpayPoundage = findViewById(R.id.tv_wxpayPoundage);
        tv_alipayPoundage = findViewById(R.id.tv_alipayPoundage);
        tv_yeepayPoundage = findViewById(R.id.tv_yeepayPoundage);
        tv_noDiscounts = findViewById(R.id.tv_noDiscounts);
        // The adding order defines the index-to-payWay mapping used by initIvPay. Reordering these
        // lines would check the wrong icon.
        ivPays.add(findViewById(R.id.iv_balancePay));
        ivPays.add(findViewById(R.id.iv_wxpay));
        ivPays.add(findViewById(R.id.iv_alipay));
        ivPays.add(findViewById(R.id.iv_yeepay));
        ivPays.add(findViewById(R.id.iv_arrivalpay));
        ivPays.add(findViewById(R.id.iv_prepay));
        iv_useBalance = findViewById(R.id.iv_useBalance);

        rl_invoice = headView.findViewById(R.id.rl_invoice);
        tv_invoice = headView.findViewById(R.id.tv_invoice);
        ll_invoiceNumber = headView.findViewById(R.id.ll_invoiceNumber);
        ll_invoiceName = headView.findViewById(R.id.ll_invoiceName);
        tv_invoiceName = headView.findViewById(R.id.tv_invoiceName);
        tv_invoiceNumber = headView.findViewById(R.id.tv_invoiceNumber);
        // The invoice row is hidden by default in the layout and shown only when the common
        // setting enables invoices.
        if ("1".equals(Constant.getCommonSetting().getIsInvoice())) {//显示开发票
            rl_invoice.setVisibility(View.VISIBLE);
        }

        rl_coupon = headView.findViewById(R.id.rl_coupon);
        rl_mj = headView.findViewById(R.id.rl_mj);
        rl_fullGift = headView.findViewById(R.id.rl_fullGift);
        rl_exchange = headView.findViewById(R.id.rl_exchange);
        tv_couponMsg = headView.findViewById(R.id.tv_couponMsg);
        tv_checkCoupon = headView.findViewById(R.id.tv_checkCoupon);
        tv_mjMsg = headView.findViewById(R.id.tv_mjMsg);
        tv_mjAmt = headView.findViewById(R.id.tv_mjAmt);
        tv_fullGift = headView.findViewById(R.id.tv_fullGift);
        tv_fullGiftMsg = headView.findViewById(R.id.tv_fullGiftMsg);
        tv_checkFullGift = headView.findViewById(R.id.tv_checkFullGift);
        tv_exchangeMsg = headView.findViewById(R.id.tv_exchangeMsg);
        tv_checkExchange = headView.findViewById(R.id.tv_checkExchange);

        tv_payGoodsCount = headView.findViewById(R.id.tv_payGoodsCount);
        tv_payGoodsMoney = headView.findViewById(R.id.tv_payGoodsMoney);
        tv_giftCount = headView.findViewById(R.id.tv_giftCount);
        tv_exchangeCount = headView.findViewById(R.id.tv_exchangeCount);
        tv_discountsMoney = headView.findViewById(R.id.tv_discountsMoney);

        tv_memo = footView.findViewById(R.id.tv_memo);

        lv_goods = findViewById(R.id.lv_goods);
        tv_payWay = findViewById(R.id.tv_payWay);
        tv_payMoney = findViewById(R.id.tv_payMoney);
        tv_goodsKind = findViewById(R.id.tv_goodsKind);
        tv_goodsCount = findViewById(R.id.tv_goodsCount);
        tv_pay = findViewById(R.id.tv_pay);

        tv_invoice.setOnClickListener(myOnClickListener);
        rl_balancePay.setOnClickListener(myOnClickListener);
        rl_prepay.setOnClickListener(myOnClickListener);
        rl_wxpay.setOnClickListener(myOnClickListener);
        rl_alipay.setOnClickListener(myOnClickListener);
        rl_yeepay.setOnClickListener(myOnClickListener);
        rl_arrivalpay.setOnClickListener(myOnClickListener);
        ll_useBalance.setOnClickListener(myOnClickListener);
        tv_checkFullGift.setOnClickListener(myOnClickListener);
        tv_checkCoupon.setOnClickListener(myOnClickListener);
        tv_pay.setOnClickListener(myOnClickListener);
        tv_checkExchange.setOnClickListener(myOnClickListener);
        tv_memo.setOnClickListener(myOnClickListener);

        // initData must run after all views are bound, because it changes their visibility before
        // the first network callback arrives.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Self-purchase orders (stockType "2") hide the coupon, MJ and gift rows and show cash on
        // delivery.
        if ("2".equals(stockType)) {//自采单,不显示优惠活动
            rl_coupon.setVisibility(View.GONE);
            rl_mj.setVisibility(View.GONE);
            rl_fullGift.setVisibility(View.GONE);
            rl_arrivalpay.setVisibility(View.VISIBLE);
        }
        if ("0".equals(Constant.getCommonSetting().getCzPay())) {//是否开启充值支付
            rl_balancePay.setVisibility(View.GONE);
        }
        if ("0".equals(Constant.getCommonSetting().getWxPay())) {
            rl_wxpay.setVisibility(View.GONE);
        }
        if ("0".equals(Constant.getCommonSetting().getZfbPay())) {
            rl_alipay.setVisibility(View.GONE);
        }
        if ("0".equals(Constant.getCommonSetting().getFastPay())) {
            rl_yeepay.setVisibility(View.GONE);
        }
        // This check runs after the self-purchase block, so a disabled cash-on-delivery setting
        // hides the row even for self-purchase orders.
        if ("0".equals(Constant.getCommonSetting().getCodPay())) {
            rl_arrivalpay.setVisibility(View.GONE);
        }
        // Only the fee rate is shown here. The actual fee is computed in payClick when the user
        // pays.
        if ("1".equals(Constant.getCommonSetting().getWxPayRateOpen())) {
            tv_wxpayPoundage.setVisibility(View.VISIBLE);
            tv_wxpayPoundage.setText("收取" + Constant.getCommonSetting().getWxPayRate() + "%的手续费");
        }
        if ("1".equals(Constant.getCommonSetting().getZfbPayRateOpen())) {
            tv_alipayPoundage.setVisibility(View.VISIBLE);
            tv_alipayPoundage.setText("收取" + Constant.getCommonSetting().getZfbPayRate() + "%的手续费");
        }
        //请求储值数据
        presenter.getAccBranchInfoAmt();

        //请求促销活动
        if ("2".equals(stockType)) {//获取自采单结算信息
            // Self-purchase orders use the plain settlement info. Others go through the promotion
            // settlement, which later leads to initGoods and getSettlementPromotion.
            presenter.getSettlementPageInfo(items, itemNos, stockType);
        } else {//调用促销结算
            presenter.getAllPromotion(items, itemNos, stockType);
        }
    }

    /**
     * 点击事件
     *
     * @return View.OnClickListener
     */
    private View.OnClickListener initOnClickListener() {
        // One shared listener dispatches by view id. Most payment branches end with the same
        // sequence: initIvPay, setMoney, setFullGiftCodPay, setCount. The order matters because
        // setMoney needs the new payWay and setCount depends on whether full gifts still apply.
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_pay://支付
                        // The reminder shows only when gifts can be chosen, gift sheets exist, the
                        // order is not self-purchase and no gift set is picked. Dialog code 10
                        // sends the answer back to onDismiss.
                        if (canSelectBFGoods && !ArrayUtil.isEmpty(bfSheets) && !"2".equals(stockType) && ArrayUtil.isEmpty(selectFullGifts)) {
                            new Dialog_Custom(Act_Pay.this, "提示", "您的订单满足满赠条件，是否先选择赠品再下单？否则订单将不包含满赠赠品", "任性,不要！", "去看看", 10).showDialog();
                        } else {
                            payClick();
                        }
                        break;
                    case R.id.tv_memo://订单备注
                        initMemo();
                        break;
                    case R.id.tv_invoice://开发票
                        // Request code 0 and the current invoiceType are checked or reused by
                        // onActivityResult when the invoice screen returns.
                        Intent intent = new Intent(Act_Pay.this, Act_Invoice.class);
                        intent.putExtra("useType", 0);
                        intent.putExtra("invoiceType", invoiceType);
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.tv_checkCoupon://选择优惠券
                        // The coupon dialog gets payMoney, the undiscounted total, along with the
                        // coupons that initCoupon stored.
                        new Dialog_SelectCoupon(Act_Pay.this, Act_Pay.this, payMoney, coupons).showDialog();
                        break;
                    case R.id.tv_checkFullGift://选择赠品
                        new Dialog_selectFullGifts(Act_Pay.this, Act_Pay.this, payMoney, bfSheets, selectFullGifts).showDialog();
                        break;
                    case R.id.tv_checkExchange://选择换购赠品
                        new Dialog_SelectExchangeGoods(Act_Pay.this, Act_Pay.this, goodses, exchanges).showDialog();
                        break;
                    case R.id.rl_balancePay://储值支付
                        // Stored-value pay needs a balance at least equal to the discounted
                        // amount. For example, a balance of 80 against 100 is refused and payWay
                        // stays unchanged.
                        if (balance < realPayAmt) {
                            ToastUtils.showToast("余额不足");
                            return;
                        }
                        payWay = 1;
                        initIvPay();//初始化支付方式
                        setMoney();
                        canSelectBFGoods = setFullGiftCodPay();
                        setCount();
                        break;
                    case R.id.rl_alipay://支付宝支付
                        commonClick(3);
                        break;
                    case R.id.rl_wxpay://微信
                        commonClick(2);
                        break;
                    case R.id.rl_yeepay://快捷支付
                        commonClick(4);
                        break;
                    case R.id.rl_prepay://预付款
                        commonClick(6);
                        break;
                    case R.id.rl_arrivalpay://货到付款
                        // Cash on delivery skips the positive-amount check in commonClick, so it
                        // can be chosen even when realPayAmt is 0.
                        payWay = 5;
                        initIvPay();//初始化支付方式
                        setMoney();
                        canSelectBFGoods = setFullGiftCodPay();
                        setCount();
                        break;
                    case R.id.ll_useBalance://勾选是否使用余额
                        // Online and balance options need a positive discounted amount. At 0, only
                        // stored value or cash-on-delivery can be chosen, and the tick stays as it was.
                        if (realPayAmt > 0) {//金额大于0才有资格使用余额
                            isUseBalance = !isUseBalance;
                            initIvPay();//初始化支付方式
                            setMoney();
                            setCount();
                        } else {
                            ToastUtils.showToast("金额为0时只能选择余额支付或货到付款");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    //选择发票返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 with data counts as a chosen invoice. Any other return leaves
        // invoiceType and the labels as they were.
        if (requestCode == 0 && resultCode == 101 && data != null) {
            invoiceType = data.getIntExtra("chooseType", -1);
            String invoiceName = data.getStringExtra("name");
            String invoiceNumber = data.getStringExtra("number");
            // For type 0 or 1 with an empty name, invoiceType is still updated but the labels keep
            // their previous text.
            if (invoiceType == 0 && !StringUtil.isEmpty(invoiceName)) {
                tv_invoice.setText("个人    >");
                ll_invoiceName.setVisibility(View.VISIBLE);
                ll_invoiceNumber.setVisibility(View.GONE);
                tv_invoiceName.setText(invoiceName);
            } else if (invoiceType == 1 && !StringUtil.isEmpty(invoiceName)) {
                tv_invoice.setText("增值税普通发票    >");
                ll_invoiceName.setVisibility(View.VISIBLE);
                ll_invoiceNumber.setVisibility(View.VISIBLE);
                tv_invoiceNumber.setText(invoiceNumber);
                tv_invoiceName.setText(invoiceName);
            } else if (invoiceType == -1) {
                tv_invoice.setText("不开发票    >");
                ll_invoiceNumber.setVisibility(View.GONE);
                ll_invoiceName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化备注
     */
    private void initMemo() {
        // The popup is built once and reused, so its listeners are attached only on the first
        // open.
        if (memoPopupWindow == null) {
            memoPopupWindow = new BaseMemoPopupWindow(this);
            memoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The dismiss listener reads the memo on every close, so cancelling (type 0)
                    // also copies whatever text the popup holds into memoStr. It also restores the
                    // window alpha to 1.0.
                    memoStr = memoPopupWindow.getMemoStr();
                    tv_memo.setText(memoStr);
                    WindowUtil.setBackgroundAlpha(Act_Pay.this, 1.0f);
                }
            });
            memoPopupWindow.setOnClickListener(new BaseMemoPopupWindow.BtnClickListener() {
                @Override
                public void onBtnClickListenr(int type) {
                    if (type == 0) {
                        memoPopupWindow.dismiss();
                    } else if (type == 1) {
                        memoStr = memoPopupWindow.getMemoStr();
                        memoPopupWindow.dismiss();
                    }
                }
            });
            memoPopupWindow.showPopupWindow(rl_pay);
        } else {
            memoPopupWindow.showPopupWindow(rl_pay);
        }
    }

    /**
     * 统一点击方法
     */
    private void commonClick(int payWay) {
        // Online channels and prepay need a positive discounted amount. Otherwise payWay stays
        // as it was.
        if (realPayAmt > 0) {//金额大于0才有资格使用在线支付和可以使用余额支付
            this.payWay = payWay;
            initIvPay();//初始化支付方式
            setMoney();
            canSelectBFGoods = setFullGiftCodPay();
            setCount();
        } else {
            ToastUtils.showToast("金额为0时只能选择余额支付或货到付款");
        }
    }

    /**
     * 点击支付
     */
    private void payClick() {
        // A fee from an earlier channel, whose dialog was cancelled, is not carried over.
        poundage = 0;
        // The fee is grossed up so that, after the channel keeps its percentage, the online part
        // still arrives in full: fee = amt / (1 - rate/100) - amt. With amt 100 and rate 1, 100 /
        // 0.99 - 100 is about 1.0101, which becomes 1.01 after getDouble2.
        if (payWay == 2 && "1".equals(Constant.getCommonSetting().getWxPayRateOpen())) {//是否开启微信支付手续费
            if (isUseBalance) {
                // With mixed payment, the fee applies only to the online part. For example,
                // realPayAmt 120 and balance 30 charge the fee on 90.
                double onLinePayAmt = MathUtil.getDouble2(realPayAmt - balance);
                poundage = MathUtil.getDouble2(onLinePayAmt / (1 - Constant.getCommonSetting().getWxPayRate() / 100d) - onLinePayAmt);
            } else {
                poundage = MathUtil.getDouble2(realPayAmt / (1 - Constant.getCommonSetting().getWxPayRate() / 100d) - realPayAmt);
            }
            if (poundage > 0) {
                // Dialog code 2 returns to onDismiss, where it calls pay. The poundage computed
                // here stays in the field, so pay and toOrderOK send it.
                new Dialog_Custom(Act_Pay.this, "使用微信支付将收取您" + Constant.getCommonSetting().getWxPayRate() + "%的手续费", "手续费:" + poundage, "取消", "确定", 2).showDialog();
            } else {
                pay();
            }
        } else if (payWay == 3 && "1".equals(Constant.getCommonSetting().getZfbPayRateOpen())) {//是否开启支付宝手续费
            if (isUseBalance) {
                double onLinePayAmt = MathUtil.getDouble2(realPayAmt - balance);
                poundage = MathUtil.getDouble2(onLinePayAmt / (1 - Constant.getCommonSetting().getZfbPayRate() / 100d) - onLinePayAmt);
            } else {
                poundage = MathUtil.getDouble2(realPayAmt / (1 - Constant.getCommonSetting().getZfbPayRate() / 100d) - realPayAmt);
            }
            if (poundage > 0) {
                new Dialog_Custom(Act_Pay.this, "使用支付宝支付将收取您" + Constant.getCommonSetting().getZfbPayRate() + "%的手续费", "手续费:" + poundage, "取消", "确定", 2).showDialog();
            } else {
                pay();
            }
        } else {
            // Other channels, or WeChat and Alipay with fees turned off, submit directly with
            // poundage 0.
            pay();
        }
    }

    /**
     * 设置默认支付方式，方法只调用一次
     */
    private void setDefaultPayWay(double lastPayMoney) {
        if (!isSetDefaultPayWay) {
            isSetDefaultPayWay = true;
            String defaultPayWay = Constant.getCommonSetting().getDefaultPayWay();
            // An empty setting leaves the user to pick a channel, and pay refuses payWay 0.
            if (StringUtil.isEmpty(defaultPayWay)) {
                payWay = 0;
            } else if ("0".equals(defaultPayWay) && "1".equals(Constant.getCommonSetting().getCodPay())) {
                //默认下单支付方式,0货到付款,1储值,2微信,3支付宝,4快捷支付
                payWay = 5;
            } else if ("1".equals(defaultPayWay) && "1".equals(Constant.getCommonSetting().getCzPay()) && balance >= lastPayMoney) {
                payWay = 1;
            } else if ("2".equals(defaultPayWay) && "1".equals(Constant.getCommonSetting().getWxPay())) {
                payWay = 2;
            } else if ("3".equals(defaultPayWay) && "1".equals(Constant.getCommonSetting().getZfbPay())) {
                payWay = 3;
            } else if ("4".equals(defaultPayWay) && "1".equals(Constant.getCommonSetting().getFastPay())) {
                payWay = 4;
            }
            initIvPay();
        }
    }

    /**
     * 初始化支付方法
     */
    private void initIvPay() {
        // All icons are reset first, so at most one payment row shows as checked.
        for (ImageView iv : ivPays) {
            iv.setBackgroundResource(R.mipmap.unchecked);
        }

        //初始化是否使用余额付款
        if (balance > 0 && balance < payMoney - discountsMoney && payWay != 1 && "1".equals(Constant.getCommonSetting().getCzPay())) {
            ll_useBalance.setVisibility(View.VISIBLE);
        }
        if (isUseBalance) {
            iv_useBalance.setBackgroundResource(R.mipmap.checked);
        } else {
            iv_useBalance.setBackgroundResource(R.mipmap.unchecked);
        }

        // Choosing stored-value pay hides the balance row and turns off mixed payment, because the
        // whole amount is taken from stored value.
        if (payWay == 1) {
            ivPays.get(0).setBackgroundResource(R.mipmap.checked);
            ll_useBalance.setVisibility(View.GONE);
            tv_payWay.setText("储值支付");
            isUseBalance = false;
        } else if (payWay == 2) {
            ivPays.get(1).setBackgroundResource(R.mipmap.checked);
            if (isUseBalance) {
                tv_payWay.setText("混合微信支付");
            } else {
                tv_payWay.setText("微信支付");
            }
        } else if (payWay == 3) {
            ivPays.get(2).setBackgroundResource(R.mipmap.checked);
            if (isUseBalance) {
                tv_payWay.setText("混合支付宝");
            } else {
                tv_payWay.setText("支付宝");
            }
        } else if (payWay == 4) {
            ivPays.get(3).setBackgroundResource(R.mipmap.checked);
            if (isUseBalance) {
                tv_payWay.setText("混合快捷支付");
            } else {
                tv_payWay.setText("快捷支付");
            }
        } else if (payWay == 5) {
            ivPays.get(4).setBackgroundResource(R.mipmap.checked);
            if (isUseBalance) {
                tv_payWay.setText("混合货到付款");
            } else {
                tv_payWay.setText("货到付款");
            }
        } else if (payWay == 6) {
            ivPays.get(5).setBackgroundResource(R.mipmap.checked);
            if (isUseBalance) {
                tv_payWay.setText("混合预付款");
            } else {
                tv_payWay.setText("预付款");
            }
        }
    }

    @Override
    public void showLoding(String message) {
        bShowLoading(false, message);
    }

    @Override
    public void hideLoging() {
        bHideLoading();
    }

    @Override
    public void setBalance(double balance) {
        // Only stores and shows the value. The balance rules in the click handlers, initIvPay and
        // setDefaultPayWay read this field later.
        this.balance = balance;
        tv_balance.setText(balance + "");
    }

    @Override
    public void initCoupon(List<Coupon> coupons) {
        // An empty or null list leaves the coupon row in its current state and keeps any earlier
        // list.
        if (!ArrayUtil.isEmpty(coupons)) {
            rl_coupon.setVisibility(View.VISIBLE);
            this.coupons = coupons;
        }
    }

    @Override
    public void initExchange(List<Exchange> exchanges) {
        if (!ArrayUtil.isEmpty(exchanges)) {
            rl_exchange.setVisibility(View.VISIBLE);
            this.exchanges = exchanges;
        }
    }

    @Override
    public void initBFSheets(List<BFSheet> bfSheets) {
        if (!ArrayUtil.isEmpty(bfSheets)) {
            this.bfSheets = bfSheets;
            // Only the first sheet's promotion type sets the "SZ" wording. The other sheets do not
            // change the row's label.
            if ("SZ".equals(bfSheets.get(0).getPromotionType())) {
                tv_fullGiftMsg.setText("您已参与首赠活动");
                tv_fullGift.setText(" 首  赠 ");
            }
            rl_fullGift.setVisibility(View.VISIBLE);
        } else {
            rl_fullGift.setVisibility(View.GONE);
        }
    }

    @Override
    public void setGoodses(List<Goods> goodses) {
        this.goodses = goodses;
    }

    @Override
    public void setBuyGifts(List<Goods> buyGifts) {
        this.buyGifts = buyGifts;
    }

    /**
     * Dialog code 3 does not match any branch in onDismiss, so closing it only dismisses it.
     */
    @Override
    public void orderFail(String errowMsg) {
        new Dialog_Custom(Act_Pay.this, errowMsg, "我知道了", 3).showDialog();
    }

    /**
     * 满赠是否能货到付款
     *
     * @return 可以选择满赠
     */
    private boolean setFullGiftCodPay() {
        boolean canSelectBFGoods = false;
        if (ArrayUtil.isEmpty(bfSheets)) {
            return canSelectBFGoods;
        }
        // Cash on delivery excludes full gifts unless the CodPayMzFlag setting is "1". In that
        // case the choose button is hidden and false is returned.
        if (payWay == 5 && !"1".equals(Constant.getCommonSetting().getCodPayMzFlag())) {
            tv_fullGiftMsg.setText("此活动不支持货到付款");
            tv_checkFullGift.setVisibility(View.GONE);
        } else {
            if ("SZ".equals(bfSheets.get(0).getPromotionType())) {
                tv_fullGiftMsg.setText("您已参与首赠活动");
            } else {
                tv_fullGiftMsg.setText("您已参与满赠活动");
            }
            tv_checkFullGift.setVisibility(View.VISIBLE);
            if (ArrayUtil.isEmpty(selectFullGifts)) {
                tv_checkFullGift.setText("请选择赠品套餐 >");
            } else {
                tv_checkFullGift.setText("已选择 >");
            }
            canSelectBFGoods = true;

        }
        refreshGoods();
        return canSelectBFGoods;
    }

    /**
     * 设置金额
     */
    private void setMoney() {
        //设置默认支付方式
        String defaultPayWay = Constant.getCommonSetting().getDefaultPayWay();
        // With a default of "0", setDefaultPayWay runs against payMoney even when realPayAmt is
        // zero. Other defaults wait for a positive realPayAmt at the end of this method.
        if ("0".equals(defaultPayWay)) {
            setDefaultPayWay(payMoney);
        }
        //赋值金额
        tv_payGoodsMoney.setText("¥" + payMoney);
        //是否支持满减
        if (payWay == 5 && !"1".equals(Constant.getCommonSetting().getCodPayMjFlag()) || "2".equals(stockType)) {
            rl_mj.setVisibility(View.GONE);
            mj = null;
        } else {
            // The presenter picks an MJ for the undiscounted total. A null result hides the row
            // and leaves mj null for pay.
            mj = presenter.matchMJ(payMoney);
            if (mj == null) {
                rl_mj.setVisibility(View.GONE);
            } else {
                rl_mj.setVisibility(View.VISIBLE);
                tv_mjMsg.setText("满¥" + mj.getReachVal() + "减¥" + mj.getBonousAmt());
                tv_mjAmt.setText("减¥" + mj.getBonousAmt());
            }
        }

        //是否显示优惠券
        if (payWay == 5 && !"1".equals(Constant.getCommonSetting().getAutoCoupons())) {
            tv_couponMsg.setText("货到付款不能使用优惠券");
            tv_checkCoupon.setVisibility(View.GONE);
        } else {
            if (coupon != null) {//当前有选择优惠券
                tv_checkCoupon.setVisibility(View.VISIBLE);
                tv_couponMsg.setText("满¥" + coupon.getLimitAmt() + "优惠¥" + coupon.getSubAmt());
                tv_checkCoupon.setText("优惠¥" + coupon.getSubAmt() + " >");
            } else {
                tv_checkCoupon.setVisibility(View.VISIBLE);
                tv_couponMsg.setText("");
                tv_checkCoupon.setText("请选择优惠券 >");
            }
        }

        //获取优惠金额
        discountsMoney = presenter.getDiscountsMoney(coupon, mj, payWay);
        tv_discountsMoney.setText("¥" + discountsMoney);

        // The discount may exceed the goods total, so the result is clamped at zero. For example,
        // payMoney 50 with discounts 60 gives realPayAmt 0, and then only stored value or cash on
        // delivery can be picked.
        realPayAmt = MathUtil.getDouble2(payMoney - discountsMoney);
        if (realPayAmt <= 0) {
            realPayAmt = 0;
        }
        tv_payMoney.setText(realPayAmt + "");
        if (realPayAmt > 0) {
            setDefaultPayWay(realPayAmt);
        }
    }

    /**
     * 设置商品数量
     */
    private void setCount() {
        int payGoodsCount = 0, giftCount = 0, kindCount = 0, exchangeCount = 0;

        if (!ArrayUtil.isEmpty(goodses)) {
            kindCount = kindCount + goodses.size();
            for (int i = 0; i < goodses.size(); i++) {//计算商品数量
                // Units that were exchanged are not paid for. For example, realQty 5 with
                // exchangeCount 2 counts 3 paid units. A negative result is treated as 0.
                int buyCount = goodses.get(i).getRealQty() - goodses.get(i).getExchangeCount();//购买量-换购量=未换购商品数量
                if (buyCount < 0) {
                    buyCount = 0;
                }
                payGoodsCount = payGoodsCount + buyCount;
            }
        }

        // Selected full gifts count only when they will be sent. This uses the same
        // cash-on-delivery rule as setFullGiftCodPay and pay.
        if (!(payWay == 5 && !"1".equals(Constant.getCommonSetting().getCodPayMzFlag())) && !ArrayUtil.isEmpty(selectFullGifts)) {
            kindCount = kindCount + selectFullGifts.size();
            for (int i = 0; i < selectFullGifts.size(); i++) {
                giftCount = giftCount + selectFullGifts.get(i).getRealQty();
            }
        }

        if (!ArrayUtil.isEmpty(buyGifts)) {
            kindCount = kindCount + buyGifts.size();
            for (int i = 0; i < buyGifts.size(); i++) {
                giftCount = giftCount + buyGifts.get(i).getRealQty();
            }
        }

        // Exchanged goods add to the unit count but not to kindCount.
        if (!ArrayUtil.isEmpty(exchangeGoods)) {
            for (int i = 0; i < exchangeGoods.size(); i++) {
                exchangeCount = exchangeCount + exchangeGoods.get(i).getRealQty();
            }
        }
        tv_payGoodsCount.setText(payGoodsCount + "");
        tv_giftCount.setText(giftCount + "");
        tv_exchangeCount.setText(exchangeCount + "");
        tv_goodsKind.setText(kindCount + "");
        // The overall count is paid units plus gift units plus exchanged units. For example, 3 + 2
        // + 1 shows 6.
        tv_goodsCount.setText((payGoodsCount + giftCount + exchangeCount) + "");
    }

    @Override
    public void onDismiss(int lable) {
        if (lable == 0) {//不选赠品直接下单
            // The same conditions as the pay button are checked again, so the order goes ahead
            // only if gifts are still unselected.
            if (canSelectBFGoods && !ArrayUtil.isEmpty(bfSheets) && !"2".equals(stockType) && ArrayUtil.isEmpty(selectFullGifts)) {
                payClick();
            }
        }
        if (lable == 1) {
            finish();
        }
        if (lable == 2) {
            // The user accepted the fee, so the poundage from payClick is submitted as it stands.
            pay();
        }
        if (lable == 10) {//去选取赠品
            new Dialog_selectFullGifts(Act_Pay.this, Act_Pay.this, payMoney, bfSheets, selectFullGifts).showDialog();
        }
    }

    /**
     * 支付
     */
    private void pay() {
        // Nothing is sent until a payment way is chosen. realPayAmt and poundage are used exactly
        // as the last setMoney and payClick left them.
        if (payWay == 0) {
            ToastUtils.showToast("您还没有选择支付方式...");
        } else {
            showLoding("正在提交...");
            Map<String, String> map = RequestsURL.getBaseMap();//初始化参数
            map.put("memo", memoStr);//备注
            map.put("shouldPayAmt", "" + payMoney);//总金额
            map.put("realPayAmt", "" + realPayAmt);//实付金额(优惠后)

            map.put("orderMeetingData", presenter.getOrderMeetingData(exchangeGoods));//换购信息

            map.put("dbranchNo", Constant.getAdmin().getDbBranchNo());//部门编号
            // The item list combines bought goods, chosen full gifts and buy gifts. The data field
            // below may leave out the full gifts for cash on delivery.
            map.put("itemNos", presenter.getItems(goodses, selectFullGifts, buyGifts));//下单商品

            map.put("stockType", stockType);//订单类型
            map.put("transNo", "2".equals(stockType) ? "ZC" : "YH");//营运类型
            // The supplier number comes from the first goods item, so goodses must not be empty.
            // initGoods shows the failure dialog in that case.
            map.put("supcustNo", goodses.get(0).getSourceNo());//供应商编号,获取第一个就可以了
            // Maps -1, 0 and 1 to 0, 1 and 2.
            map.put("ticketType", (invoiceType + 1) + "");//发票类型

            //是否补单
            if ("0".equals(couldReplenishment)) {
                map.put("isReplenishment", "1");
            }

            //订单商品信息
            if (payWay == 5 && !"1".equals(Constant.getCommonSetting().getCodPayMzFlag())) {//货到付款不支持满赠
                map.put("data", presenter.getData(stockType, goodses, buyGifts, null));
            } else {
                map.put("data", presenter.getData(stockType, goodses, buyGifts, selectFullGifts));
            }

            if (poundage > 0) {
                map.put("poundage", poundage + "");//手续费
            }

            //满减
            if (mj != null) {
                map.put("mjSheetNo", mj.getPromotionSheetNo());//促销编号
                map.put("mjReachVal", mj.getReachVal() + "");//达到阀值
                map.put("mjAmt", mj.getBonousAmt() + "");//优惠金额
            }

            //优惠券
            if (payWay != 5 || "1".equals(Constant.getCommonSetting().getAutoCoupons())) {//非货到付款 或 货到付款能使用优惠券
                map.put("couponsNo", coupon != null ? coupon.getCouponsNo() : "");//优惠券编号
                // When the discount used up the whole amount, the coupon is credited with only
                // what the MJ left. For example, payMoney 50, an MJ bonus of 10 and a coupon worth
                // 60 send couponsAmt 40.
                if (realPayAmt == 0) {//实付金额为0
                    map.put("couponsAmt", coupon != null ? (payMoney - (mj != null ? mj.getBonousAmt() : 0)) + "" : "");//优惠券优惠金额
                } else {
                    map.put("couponsAmt", coupon != null ? coupon.getSubAmt() + "" : "");//优惠券优惠金额
                }
            }

            //支付
            if (payWay == 1) {//储值支付
                map.put("payWay", "2");//支付方式
                map.put("czPayAmtString", "" + realPayAmt);//储值支付金额
            } else if (payWay == 2 || payWay == 3 || payWay == 4 || payWay == 6) {//线上支付,微信,支付宝,快捷支付,预付款
                if (payWay == 2) {
                    map.put("onlinePayway", "WX");//微信
                } else if (payWay == 3) {
                    map.put("onlinePayway", "ZFB");//支付宝
                } else if (payWay == 4) {
                    map.put("onlinePayway", "YEE");//快捷支付
                } else if (payWay == 6) {
                    map.put("onlinePayway", "YFK");//预付款
                }
                if (isUseBalance) {//使用余额
                    map.put("payWay", "4");//支付方式
                    // This is a mixed payment: the stored value pays the whole balance and the
                    // online channel pays the rest. For example, realPayAmt 120 with balance 30
                    // sends 90 online and 30 as stored value. The balance row is only shown while
                    // the balance is below the discounted amount.
                    map.put("onlinePayAmtString", "" + MathUtil.getDouble2(realPayAmt - balance));//线上支付金额
                    map.put("czPayAmtString", balance + "");//储值支付金额
                } else {
                    map.put("payWay", "1");//支付方式
                    map.put("onlinePayAmtString", "" + realPayAmt);//支付金额
                }
            } else if (payWay == 5) {//货到付款
                // Mixed cash on delivery splits the amount like the online case. For example, 120
                // with a balance of 30 sends 90 as cash on delivery and 30 as stored value.
                if (isUseBalance) {//使用余额
                    map.put("payWay", "4");//支付方式
                    map.put("codPayAmtString", "" + MathUtil.getDouble2(realPayAmt - balance));
                    map.put("czPayAmtString", balance + "");//储值支付金额
                } else {
                    map.put("payWay", "0");//支付方式
                    map.put("codPayAmtString", "" + realPayAmt);
                }
            }
            presenter.saveOrder(map);
        }
    }

    @Override
    public void toOrderOK(String sheetNo) {
        // The cart goods are removed once the order is saved, before leaving the screen.
        presenter.deleteCartGoods(goodses);
        Bundle bundle = new Bundle();
        bundle.putString("sheetNo", sheetNo);
        bundle.putDouble("realPayAmt", realPayAmt);
        bundle.putDouble("poundage", poundage);
        bundle.putInt("payWay", payWay);
        bundle.putString("body", goodses.get(0).getItemName());
        // WeChat orders go to the WeChat pay entry screen with the amount, fee and first item
        // name. Every other payWay opens the order-success screen.
        if (payWay == 2) {
            openActivity(WXPayEntryActivity.class, bundle);
        } else {
            openActivity(Act_OrderOk.class, bundle);
        }
    }

    @Override
    public void initGoods() {
        rl_top.setVisibility(View.VISIBLE);
        rl_pay.setVisibility(View.VISIBLE);
        // Both bars become visible even when loading failed. In that case dialog code 1 closes the
        // screen through onDismiss.
        if (ArrayUtil.isEmpty(goodses)) {
            new Dialog_Custom(Act_Pay.this, "获取结算商品失败，请返回购物车重试。", "返回购物车", 1).showDialog();
        } else if ("2".equals(stockType)) {//自采单要手动调用赋值
            payMoney = presenter.getPayMoney(goodses);
            coupon = presenter.matchCoupon(payMoney);
            exchangeGoods = presenter.getExchangeGoodses(goodses);
            setMoney();
            setCount();
            refreshGoods();
        } else {
            presenter.getSettlementPromotion(goodses);
        }
    }

    @Override
    public void onRefreshPromotion() {
        // A new promotion result may change which gifts apply, so earlier gift choices are dropped
        // before recomputing.
        selectFullGifts.clear();

        payMoney = presenter.getPayMoney(goodses);
        coupon = presenter.matchCoupon(payMoney);
        exchangeGoods = presenter.getExchangeGoodses(goodses);
        setMoney();
        setCount();
        refreshGoods();

        // Runs after setMoney so the current payWay decides whether gifts are allowed. When they
        // are, the gift dialog opens right away.
        canSelectBFGoods = setFullGiftCodPay();
        if (canSelectBFGoods && !ArrayUtil.isEmpty(bfSheets) && !"2".equals(stockType)) {
            new Dialog_selectFullGifts(Act_Pay.this, Act_Pay.this, payMoney, bfSheets, selectFullGifts).showDialog();
        }
    }

    /**
     * showGoodses is rebuilt in place on each refresh. selectFullGifts starts empty, which means
     * no full-gift set is chosen. memoStr starts as an empty string so pay always has a memo to
     * send.
     */
    private List<Goods> showGoodses = new ArrayList<>();
    private List<Goods> selectFullGifts = new ArrayList<>();//选择赠品,为空不开满赠
    private String memoStr = "";

    /**
     * 刷新商品列表
     */
    private void refreshGoods() {
        // Ensures the adapter exists before data is set on it, since refreshGoods can run from
        // several callbacks in any order.
        initRecyclerView();
        if ("0".equals(stockType) || "1".equals(stockType)) {//非自采单,显示赠品,显示换购商品
            showGoodses.clear();
            showGoodses.addAll(goodses);
            // The i-- after each removal keeps the index on the element that moved into the
            // removed slot. Without it, the next item would be skipped.
            for (int i = 0; i < showGoodses.size(); i++) {//去除未购商品数量等于0的商品
                Goods goods = showGoodses.get(i);
                if ((goods.getRealQty() - goods.getExchangeCount()) <= 0) {
                    showGoodses.remove(i);
                    i--;
                }
            }
            // Recomputed from goodses on every refresh, so the exchange rows follow the latest
            // exchange selection.
            exchangeGoods = presenter.getExchangeGoodses(goodses);
            if (!ArrayUtil.isEmpty(buyGifts)) {
                showGoodses.addAll(buyGifts);
            }
            if (!ArrayUtil.isEmpty(selectFullGifts)) {
                if (!(payWay == 5 && !"1".equals(Constant.getCommonSetting().getCodPayMzFlag()))) {
                    showGoodses.addAll(selectFullGifts);
                }
            }
            if (!ArrayUtil.isEmpty(exchangeGoods)) {
                showGoodses.addAll(exchangeGoods);
            }
            adapter.setData(showGoodses);
        } else if ("2".equals(stockType)) {//自采单显示商品
            adapter.setData(goodses);
        }
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        if (adapter == null) {
            // The layout manager is set only once.
            if (lv_goods.getLayoutManager() == null) {
                RecyManager.setBase(this, lv_goods, 5);
            }
            adapter = new BaseRecyclerAdapter<Goods>(this, R.layout.adapter_paygoods) {
                @Override
                public void convert(BaseRecyclerHolder holder, final Goods goods, final int position, boolean isScrolling) {
                    TextView tv_gift = holder.getView(R.id.tv_gift);
                    TextView tv_name = holder.getView(R.id.tv_name);
                    TextView tv_itemNo = holder.getView(R.id.tv_itemNo);
                    TextView tv_price = holder.getView(R.id.tv_price);
                    TextView tv_itemSize = holder.getView(R.id.tv_itemSize);
                    TextView tv_count = holder.getView(R.id.tv_count);
                    TextView tv_money = holder.getView(R.id.tv_money);
                    TextView tv_retrenchMoney = holder.getView(R.id.tv_retrenchMoney);

                    LinearLayout ll_childGoods = holder.getView(R.id.ll_childGoods);

                    // Gift and exchange rows (giftFlag 1 to 4) show a zero amount and a tag. Other
                    // rows show price times quantity.
                    if (goods.getGiftFlag() == 1) {//买赠赠品
                        tv_money.setText("¥0.00");
                        tv_gift.setText("[买赠]");
                        tv_gift.setVisibility(View.VISIBLE);
                    } else if (goods.getGiftFlag() == 2) {//满赠赠品
                        tv_money.setText("¥0.00");
                        tv_gift.setText("[满赠]");
                        tv_gift.setVisibility(View.VISIBLE);
                    } else if (goods.getGiftFlag() == 3) {//首赠赠品
                        tv_money.setText("¥0.00");
                        tv_gift.setText("[首赠]");
                        tv_gift.setVisibility(View.VISIBLE);
                    } else if (goods.getGiftFlag() == 4) {//换购商品
                        tv_money.setText("¥0.00");
                        tv_gift.setText("[兑换]");
                        tv_gift.setVisibility(View.VISIBLE);
                    } else {//普通商品
                        tv_money.setText("¥" + MathUtil.getDouble6(goods.getPrice() * goods.getRealQty()));
                        tv_gift.setVisibility(View.GONE);
                    }
                    tv_name.setText(goods.getItemName());
                    tv_itemNo.setText(goods.getItemNo());
                    tv_price.setText("¥" + goods.getPrice());
                    // The count shows only the units not exchanged, the same difference used in
                    // setCount.
                    tv_count.setText((goods.getRealQty() - goods.getExchangeCount()) + "");
                    // Items whose promotion sheet number starts with "BD" list their parts. The
                    // views are cleared first because recycled holders may still hold rows from
                    // another item.
                    if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("BD")) {
                        ll_childGoods.setVisibility(View.VISIBLE);
                        tv_retrenchMoney.setVisibility(View.VISIBLE);
                        ll_childGoods.removeAllViews();
                        tv_itemSize.setTextColor(getResources().getColor(R.color.gray_999));
                        tv_itemSize.setTextSize(13);
                        tv_itemSize.setText("套餐详情:");
                        setChildGoods(ll_childGoods, goods, tv_retrenchMoney);
                    } else {
                        // Recycled rows are reset to the plain style so a row that showed a bundle
                        // before does not keep its size or detail views.
                        ll_childGoods.setVisibility(View.GONE);
                        tv_retrenchMoney.setVisibility(View.GONE);
                        ll_childGoods.removeAllViews();
                        tv_itemSize.setTextSize(14);
                        tv_itemSize.setTextColor(getResources().getColor(R.color.gray_999));
                        tv_itemSize.setText(goods.getItemSize());
                    }
                }
            };
            adapter.addHeadView(headView);
            adapter.addFootView(footView);
            lv_goods.setAdapter(adapter);
        }
    }

    /**
     * 设置子商品
     *
     * @param ll_childGoods    商品列表
     * @param goods            父件
     * @param tv_retrenchMoney 优惠金额
     */
    private void setChildGoods(LinearLayout ll_childGoods, Goods goods, TextView tv_retrenchMoney) {
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tv_params3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
        LinearLayout.LayoutParams tv_params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);

        List<Goods> details = new ArrayList<>();
        // itemDetails is read as a JSON array of objects. Each is mapped to Goods by Gson, then
        // its quantity and price are taken from itemQty and schemePrice.
        String itemDetail = goods.getItemDetails();
        try {
            JSONArray array = new JSONArray(itemDetail);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                Goods detail = Tools.getGson().fromJson(object.toString(), Goods.class);
                if (detail != null) {
                    detail.setRealQty(object.getInt("itemQty"));
                    detail.setPrice(object.getDouble("schemePrice"));
                    details.add(detail);
                }
            }
        } catch (Exception e) {

        }

        for (int i = 0; i < details.size(); i++) {
            Goods detail = details.get(i);
            //每行：商品名称  数量  金额
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setPadding(15, 5, 15, 5);
            ll.setLayoutParams(ll_params);

            TextView tv_goodsName = new TextView(this);
            tv_goodsName.setTextColor(getResources().getColor(R.color.gray_999));
            tv_goodsName.setLayoutParams(tv_params3);
            tv_goodsName.setText(detail.getItemName());
            tv_goodsName.setTextSize(13);
            ll.addView(tv_goodsName);

            TextView tv_count = new TextView(this);
            tv_count.setTextColor(getResources().getColor(R.color.gray_999));
            tv_count.setLayoutParams(tv_params2);
            tv_count.setGravity(Gravity.CENTER);
            tv_count.setText(detail.getRealQty() + "");
            tv_count.setTextSize(13);
            ll.addView(tv_count);

            TextView tv_money = new TextView(this);
            tv_money.setTextColor(getResources().getColor(R.color.gray_999));
            tv_money.setLayoutParams(tv_params2);
            tv_money.setGravity(Gravity.RIGHT);
            tv_money.setText("¥" + MathUtil.getDouble2(detail.getRealQty() * detail.getPrice()));
            tv_money.setTextSize(13);
            ll.addView(tv_money);

            ll_childGoods.addView(ll);
        }

        // The saving per unit is salePrice minus price, never below zero, multiplied by the parent
        // quantity. For example, 12.5 - 10 = 2.5 for 3 units shows 7.5.
        double favourableMoney = MathUtil.getDouble2(goods.getSalePrice() - goods.getPrice());//单个优惠金额
        if (favourableMoney < 0) favourableMoney = 0.00;
        tv_retrenchMoney.setText("优惠金额: " + goods.getRealQty() * favourableMoney + "元");
    }

    @Override
    public void onSelectGifts(List<Goods> selectGifts, String type) {
        // The dialog's list replaces the field, so later refreshes, counts and the order read this
        // list.
        selectFullGifts = selectGifts;

        if (!ArrayUtil.isEmpty(selectFullGifts)) {
            tv_checkFullGift.setText("已选择 >");
            refreshGoods();
            setCount();
        } else {
            tv_checkFullGift.setText("请选择赠品套餐 >");
            // With nothing chosen, "sure" only warns and leaves the list and counts as they are.
            // "cancel" refreshes so the gift rows disappear.
            if (type.equals("sure")) {
                ToastUtils.showToast("请选择赠品");
            } else if (type.equals("cancel")) {
                refreshGoods();
                setCount();
            }
        }
    }

    @Override
    public void onSelectCoupon(Coupon coupon) {
        // Only money changes with a coupon, so setMoney is enough. The counts and the list stay as
        // they were.
        this.coupon = coupon;
        setMoney();
    }

    @Override
    public void onSelectExchangeGoods(List<Goods> goodses) {
        this.goodses = goodses;//换购后赋值
        double money = presenter.getPayMoney(goodses);
        // The chosen coupon is kept unless the new total falls below its limit. For example, a
        // coupon with a limit of 100 is rematched when the total drops to 80.
        if (coupon != null && money < coupon.getLimitAmt()) {
            coupon = presenter.matchCoupon(money);
        }
        // Promotion settlement is requested again only when the total actually changed. The list,
        // money and counts below are refreshed in either case.
        if (payMoney != money) {
            payMoney = money;
            presenter.getSettlementPromotion(goodses);
        }

        refreshGoods();
        setMoney();
        setCount();
    }
}
