/*
 * Shows one product's detail screen. init binds the views, then renders a Goods passed in the
 * intent bundle, looks the product up by item number through the presenter, or shows the not-found
 * layout. initData fills the labels from the Goods, wires the quantity controls and builds the
 * promotion sections by adding TextViews to shared containers. The later sections read the
 * visibility that earlier ones set, so the order of those calls matters. The IGoodsDetailView
 * overrides receive lookup results, favourite state, sales volume and the multi-spec chooser,
 * whose onFinish refreshes the count. The web detail page is probed in the background and loaded
 * only after the user taps its prompt.
 */
package com.bradavia.rnsp.ui.goodsdetail;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.bean.BGGoods;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJGoods;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.constant.UpdataCart;
import com.bradavia.rnsp.dialog.Dialog_Goods;
import com.bradavia.rnsp.dialog.Dialog_InputBuyCount;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.utils.system.ChangeCountUtils;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.text.ArrayUtil;
import com.bradavia.rnsp.utils.text.MathUtil;
import com.bradavia.rnsp.utils.text.StringUtil;
import com.bradavia.rnsp.view.MyWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.frakbot.jumpingbeans.JumpingBeans;

public class Act_GoodsDetail extends BaseMvpActivity<IGoodsDetailView, GoodsDetailPresenter> implements IGoodsDetailView, Dialog_Goods.ISelectMoreSizeGoods {

    /**
     * Read from the intent bundle; the value 1 switches the picture folder to the supplier path
     * and hides the favourite button.
     */
    private int goodsType;
    private Goods goods;
    private ImageView iv_stockType, iv_returnGoods, iv_goodsPic;
    /**
     * Built at the end of initData and read later by setWebView, so the web page can load only
     * after initData has run.
     */
    private String goodsDetailUrl;
    private TextView tv_PD;
    private TextView tv_promotion, tv_name, tv_price, tv_itemNo, tv_oldPrice, tv_productionDate, tv_collectGoods;
    private TextView tv_brandName, tv_stockQty, tv_supplySpec, tv_goodsSize, tv_minSupplyQty, tv_maxSupplyQty, tv_retailPrice, tv_goodsCode, tv_retailPriceText, tv_attachInfo;
    private TextView tvAct_MJpromotion, tv_bgPromotionDate, tv_specialPromtionDate;
    private TextView tv_count, tv_countPrice, tv_maxSupplyType, tv_replenishing;
    private TextView tv_goodsSales, tv_loadDetail, tv_toCart;
    private LinearLayout ll_sales, ll_productionDate, ll_goodsSales, ll_MJpromotion, ll_stock;
    private LinearLayout ll_retailPrice, ll_changeGoodsNo;
    private ImageView iv_add, iv_minus;
    private LinearLayout ll_promotionContent, ll_promotion, ll_messageOne, ll_MJpromotionContent;
    private View sv_content, line_promotion, ll_noFind, layout_bottom;
    private MyWebView wv_goodsDetail;

    @Override
    protected int initViewId() {
        return R.layout.act_goodsdetail;
    }

    @Override
    public GoodsDetailPresenter initPresenter() {
        return new GoodsDetailPresenter(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("商品详情");
        // The three extras come from a nested Bundle stored under the key "bundle", not from the
        // intent's top-level extras.
        goods = (Goods) getIntent().getBundleExtra("bundle").get("goods");
        String itemNo = getIntent().getBundleExtra("bundle").getString("itemNo");
        goodsType = getIntent().getBundleExtra("bundle").getInt("goodsType");
        // All views are bound before the branch below, because both initData and noFind touch
        // these fields.
        ll_noFind = findViewById(R.id.ll_noFind);
        sv_content = findViewById(R.id.sv_content);
        layout_bottom = findViewById(R.id.layout_bottom);
        iv_goodsPic = findViewById(R.id.iv_goodsPic);
        iv_returnGoods = findViewById(R.id.iv_returnGoods);
        iv_stockType = findViewById(R.id.iv_stockType);
        iv_minus = findViewById(R.id.iv_minus);
        iv_add = findViewById(R.id.iv_add);
        tv_promotion = findViewById(R.id.tv_promotion);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        tv_itemNo = findViewById(R.id.tv_itemNo);
        tv_oldPrice = findViewById(R.id.tv_oldPrice);
        tv_retailPrice = findViewById(R.id.tv_retailPrice);
        tv_countPrice = findViewById(R.id.tv_countPrice);
        tv_PD = findViewById(R.id.tv_PD);
        tv_goodsSales = findViewById(R.id.tv_goodsSales);
        tv_productionDate = findViewById(R.id.tv_productionDate);
        tvAct_MJpromotion = findViewById(R.id.tvAct_MJpromotion);
        tv_bgPromotionDate = findViewById(R.id.tv_bgPromotionDate);
        tv_specialPromtionDate = findViewById(R.id.tv_specialPromtionDate);
        ll_promotion = findViewById(R.id.ll_promotion);
        ll_stock = findViewById(R.id.ll_stock);
        ll_promotionContent = findViewById(R.id.ll_promotionContent);
        ll_messageOne = findViewById(R.id.ll_messageOne);
        ll_sales = findViewById(R.id.ll_sales);
        ll_goodsSales = findViewById(R.id.ll_goodsSales);
        ll_productionDate = findViewById(R.id.ll_productionDate);
        ll_MJpromotion = findViewById(R.id.ll_MJpromotion);
        ll_MJpromotionContent = findViewById(R.id.ll_MJpromotionContent);
        line_promotion = findViewById(R.id.line_promotion);
        tv_attachInfo = findViewById(R.id.tv_attachInfo);
        tv_brandName = findViewById(R.id.tv_brandName);
        tv_stockQty = findViewById(R.id.tv_stockQty);
        tv_goodsSize = findViewById(R.id.tv_goodsSize);
        tv_minSupplyQty = findViewById(R.id.tv_minSupplyQty);
        tv_supplySpec = findViewById(R.id.tv_supplySpec);
        tv_maxSupplyType = findViewById(R.id.tv_maxSupplyType);
        tv_maxSupplyQty = findViewById(R.id.tv_maxSupplyQty);
        tv_goodsCode = findViewById(R.id.tv_goodsCode);
        tv_retailPriceText = findViewById(R.id.tv_retailPriceText);
        tv_collectGoods = findViewById(R.id.tv_collectGoods);
        tv_count = findViewById(R.id.tv_count);
        tv_replenishing = findViewById(R.id.tv_replenishing);
        tv_loadDetail = findViewById(R.id.tv_loadDetail);
        ll_retailPrice = findViewById(R.id.ll_retailPrice);
        ll_changeGoodsNo = findViewById(R.id.ll_changeGoodsNo);
        wv_goodsDetail = findViewById(R.id.wv_goodsDetail);
        tv_toCart = findViewById(R.id.tv_toCart);
        // A passed-in Goods wins; otherwise a non-empty itemNo starts a presenter search, and with
        // neither the not-found layout is shown.
        if (goods != null) {
            initData(goods);
        } else if (!StringUtil.isEmpty(itemNo)) {
            presenter.itemSearch(itemNo);
        } else {
            noFind();
        }

    }

    @Override
    public void initData(final Goods goods) {
        // Stored in the field because the click handlers, the favourite toggle, onFinish and
        // showSalesVolume all read this.goods later.
        this.goods = goods;

        String picUrl = goods.getPicUrl();
        // Only the first comma-separated picture is used, and every "-0" in it becomes "-2". For
        // example "a-0.jpg,b-0.jpg" becomes "a-0.jpg", then "a-2.jpg".
        if (!StringUtil.isEmpty(picUrl) && picUrl.contains(",")) {
            String[] picUrls = picUrl.split(",");
            picUrl = picUrls[0];
        }
        if (!StringUtil.isEmpty(picUrl)) {
            picUrl = picUrl.replaceAll("-0", "-2");
        }

        String url;
        // goodsType 1 loads from the bdSupplierItem folder; every other type loads from
        // bdItemInfo. Both paths are keyed by item number under the configured picture host.
        if (goodsType == 1) {
            tv_collectGoods.setVisibility(View.GONE);
            url = Constant.getCommonSetting().getPicUrl() + "/upload/images/bdSupplierItem/" + goods.getItemNo() + "/" + picUrl;
        } else {
            url = Constant.getCommonSetting().getPicUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo() + "/" + picUrl;
        }
        // Glide loads the image asynchronously and shows the default picture if the load fails.
        Glide.with(this).load(url).error(R.mipmap.default_picture).into(iv_goodsPic);

        tv_name.setText(goods.getItemName());
        tv_itemNo.setText("货号:" + goods.getItemNo());

        // The attachInfo label is only ever made visible here, never hidden, so its initial state
        // comes from the layout.
        if (!StringUtil.isEmpty(goods.getAttachInfo())) {
            tv_attachInfo.setVisibility(View.VISIBLE);
            tv_attachInfo.setText(goods.getAttachInfo());
        }
        //库存
        if ("1".equals(Constant.getCommonSetting().getIsShowStock())) {
            // Stock above 99999 shows a text label instead of the number, and negative stock shows
            // "0". For example 100000 shows the label and -3 shows "0". The whole row is hidden
            // when the common setting isShowStock is not "1".
            if (goods.getStockQty() > 99999) {
                tv_stockQty.setText("库存充足");
            } else if (goods.getStockQty() < 0) {
                tv_stockQty.setText("0");
            } else {
                tv_stockQty.setText("" + goods.getStockQty());
            }
        } else {
            ll_stock.setVisibility(View.GONE);
        }
        //品牌
        if (!StringUtil.isEmpty(goods.getItemBrandname())) {
            tv_brandName.setText(goods.getItemBrandname());
        }
        //规格
        tv_goodsSize.setText(goods.getItemSize());
        // The + "" turns the numeric values into strings so that setText(CharSequence) is used.
        tv_minSupplyQty.setText(goods.getMinSupplyQty() + "");
        tv_supplySpec.setText(goods.getSupplySpec() + "");
        //条码
        if (!StringUtil.isEmpty(goods.getItemSubno())) {
            tv_goodsCode.setText("条码:" + goods.getItemSubno());
        }
        // With no shelf-life value the whole sales row is hidden. showSalesVolume may show it
        // again later for the sales figure alone.
        if (StringUtil.isEmpty(goods.getValidDay())) { //保质期不显示
            ll_sales.setVisibility(View.GONE);
        } else {
            ll_sales.setVisibility(View.VISIBLE);
            ll_productionDate.setVisibility(View.VISIBLE);
            ll_goodsSales.setVisibility(View.GONE);
            tv_productionDate.setText(goods.getValidDay() + "天");
        }

        //限购份数
        if (goods.getMaxSupplyQty() == Integer.MAX_VALUE) {
            tv_maxSupplyQty.setText("无限购");
        } else {
            tv_maxSupplyQty.setText(goods.getMaxSupplyQty() + "");
        }
        //数量增加或减少
        iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(goods.getSpecType())) {

                    presenter.itemSearch(goods.getItemNo(), goods.getItemName());
                } else {
                    int count = ChangeCountUtils.minus(goods);
                    tv_count.setText(count + "");
                    setItemView(goods);
                    setCountPrice(goods);
                }
            }

        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(goods.getSpecType())) {
                    presenter.itemSearch(goods.getItemNo(), goods.getItemName());
                } else {
                    int count = ChangeCountUtils.add(goods);
                    tv_count.setText(count + "");
                    setItemView(goods);
                    setCountPrice(goods);
                }
            }
        });
        // Tapping the count opens the manual quantity dialog; this callback refreshes the count
        // text, visibility and total with the realQty the dialog reports.
        Dialog_InputBuyCount.ChangeGoodsBuyCount mChangeGoodsInterface = new Dialog_InputBuyCount.ChangeGoodsBuyCount() {
            @Override
            public void onChange(int realQty) {
                tv_count.setText(realQty + "");
                setItemView(goods);
                setCountPrice(goods);
            }
        };
        tv_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Dialog_InputBuyCount(goods, activity, mChangeGoodsInterface).showDialog();
            }
        });
        // Runs before the count is shown, so the minus button and count are hidden when realQty is
        // 0.
        setItemView(goods);
        //显示商品的原价和促销价
        tv_price.setText(goods.getPrice() + "");
        String promotionText = "";
        if (!StringUtil.isEmpty(goods.getPromotionType())) {
            tv_oldPrice.setVisibility(View.VISIBLE);
            tv_promotion.setVisibility(View.VISIBLE);
            tv_oldPrice.setText("¥" + goods.getPrice());
            tv_price.setText(goods.getPromotionPrice() + "");

            // "SD", "FS" and "ZK" also add the special-price row through setSpecialPromotion. "SD"
            // additionally switches the limit row to the daily limit from getLimitedQty. "BD"
            // shows the sale price as the old price instead.
            if ("SD".equals(goods.getPromotionType())) {
                promotionText = "特价限购";
                tv_maxSupplyType.setText("今日限购:");
                tv_maxSupplyQty.setText(goods.getLimitedQty() + "");
                setSpecialPromotion();
            } else if ("FS".equals(goods.getPromotionType())) {
                promotionText = "首单特价";
                setSpecialPromotion();
            } else if ("BD".equals(goods.getPromotionType())) {
                promotionText = "组合促销";
                tv_oldPrice.setText("¥" + goods.getSalePrice());
            } else if ("ZK".equals(goods.getPromotionType())) {
                // The discount label is built from getZkText followed by a fixed suffix.
                promotionText = goods.getZkText() + "折优惠";
                setSpecialPromotion();
            }
            tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加删除线
        }
        // When getIsBG is 1, the buy-gift label is used alone, or appended after an existing
        // promotion label. For example a "SD" item with getIsBG 1 shows the "SD" text plus "+买赠".
        if (1 == goods.getIsBG()) {
            tv_promotion.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(promotionText)) {
                promotionText = "买赠活动";
            } else {
                promotionText = promotionText + "+买赠";
            }
        }
        tv_promotion.setText(promotionText);
        // Multi-spec goods override whatever promotion text was built above and have their
        // combined buy count recalculated by the presenter before the count is shown.
        if ("2".equals(goods.getSpecType())) {
            tv_promotion.setText("多规格");
            presenter.setMoreSiseGoodsBuyCount(goods);
        }
        tv_count.setText(goods.getRealQty() + "");
        setCountPrice(goods);

        // The replenishing notice replaces the quantity controls when fillState is "1", when stock
        // is zero or below, or when stock is under the minimum order. For example stock 5 with
        // minimum 6 shows the notice.
        if ("1".equals(goods.getFillState()) || goods.getStockQty() <= 0 || goods.getStockQty() < goods.getMinSupplyQty()) {
            tv_replenishing.setVisibility(View.VISIBLE);
            ll_changeGoodsNo.setVisibility(View.GONE);
        } else {
            tv_replenishing.setVisibility(View.GONE);
            ll_changeGoodsNo.setVisibility(View.VISIBLE);
        }
        // The buy-gift section must run first. It can make ll_promotion visible, and addTextView
        // in the second section reads that visibility to choose between showing its own header or
        // hiding the divider.
        setClsBrandPromotion();
        setClsMjPromotion();
        //退货非退货
        if ("0".equals(goods.getEnReturnGoods())) {
            iv_returnGoods.setVisibility(View.VISIBLE);
        }
        // stockType "0" selects the normal icon; any other value, including null, selects the
        // refrigeration icon.
        if ("0".equals(goods.getStockType())) {
            iv_stockType.setBackgroundResource(R.mipmap.normal);
        } else {
            iv_stockType.setBackgroundResource(R.mipmap.refrigeration);
        }
        //零售价
        if (goods.getSalePrice() > 0) {
            ll_retailPrice.setVisibility(View.VISIBLE);
            tv_retailPrice.setText("¥" + goods.getSalePrice());
        }
        // This applies only when productionDateFlag is "1". Both dates show as a "start-end"
        // range, either one alone is shown by itself, and with neither the label is hidden again.
        if ("1".equals(Constant.getCommonSetting().getProductionDateFlag())) {
            tv_PD.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(goods.getProductionDate())) {
                tv_PD.setText("生产日期：" + StringUtil.splitTime(goods.getProductionDate()));
                if (!StringUtil.isEmpty(goods.getNewProductionDate())) {
                    tv_PD.setText("生产日期：" + StringUtil.splitTime(goods.getProductionDate()) + "-" + StringUtil.splitTime(goods.getNewProductionDate()));
                }
            } else if (!StringUtil.isEmpty(goods.getNewProductionDate())) {
                tv_PD.setText("生产日期：" + StringUtil.splitTime(goods.getNewProductionDate()));
            } else {
                tv_PD.setVisibility(View.GONE);
            }
        }
        // The query carries platform, token, user name, item number and picture host to the web
        // page.
        goodsDetailUrl = RequestsURL.getBaseUrl() + "supplyapp/b2bGoodsDetails/index.html?platform=1&token=" + Constant.getAdmin().getToken() + "&username=" + Constant.getAdmin().getUsername() + "&itemNo=" + goods.getItemNo() + "&requestImgUrl=" + Constant.getCommonSetting().getPicUrl();
        // the query holds the login token, so only the path is logged
        LogUtils.i("商品图文详情路径" + goodsDetailUrl.split("\\?")[0]);
        // Only probes the URL; the page itself is not loaded until the user taps tv_loadDetail.
        checkWebViewUrl(wv_goodsDetail, goodsDetailUrl);
        // If this item is already in the global favourites list, collect(1) switches the button to
        // the collected state.
        for (int i = 0; i < Constant.getCollectItemNo().size(); i++) {
            if (goods.getItemNo().equals(Constant.getCollectItemNo().get(i))) {
                collectState = 0;
                collect(1);
                break;
            }
        }

        // The sales volume is requested only when branchSaleFlag is "1"; the answer arrives in
        // showSalesVolume.
        if ("1".equals(Constant.getCommonSetting().getBranchSaleFlag())) {
            presenter.searchSalesVolume(goods.getSourceNo(), goods.getItemNo());
        }
    }

    /**
     * Holds the state value the next button tap sends to supplyCollect: 1 while the button shows
     * the uncollected label, 0 after collect(1) has marked the item collected.
     */
    private int collectState = 1;

    /**
     * Makes the shared promotion block visible, shows the date part of the end date (the text
     * before the first space), and appends a red notice to ll_promotionContent. addTextView later
     * checks that visibility.
     */
    private void setSpecialPromotion() {
        ll_promotion.setVisibility(View.VISIBLE);
        tv_specialPromtionDate.setText("特价活动截止: " + goods.getEndDate().split(" ")[0]);
        tv_specialPromtionDate.setVisibility(View.VISIBLE);
        TextView tv_promotionContent = new TextView(this);
        tv_promotionContent.setTextColor(getResources().getColor(R.color.red));
        tv_promotionContent.setText("购买享受特价优惠");
        tv_promotionContent.setTextSize(15);
        ll_promotionContent.addView(tv_promotionContent);
    }

    /**
     * Called from the tv_loadDetail tap. It uses a transparent background and reveals the WebView
     * once progress reaches 100. The PlayFinish callback hides the loading prompt.
     */
    private void setWebView() {
        wv_goodsDetail.getSettings().setDefaultTextEncodingName("utf-8");
        wv_goodsDetail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_goodsDetail.setBackgroundColor(Color.argb(0, 0, 0, 0));
        wv_goodsDetail.setPlayFinish(new MyWebView.PlayFinish() {
            @Override
            public void onPlayFinish() {
                tv_loadDetail.setVisibility(View.GONE);
            }
        });
        wv_goodsDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    wv_goodsDetail.setVisibility(View.VISIBLE);
                }
            }
        });
        wv_goodsDetail.loadUrl(goodsDetailUrl);
    }


    /**
     * Animates every character of the prompt's current text as a wave with a 2000 ms loop. The
     * loading text is set before the call so the span covers the new length.
     */
    private JumpingBeans setLoadDetailJump() {
        return JumpingBeans.with(tv_loadDetail)
                .makeTextJump(0, tv_loadDetail.getText().length())
                .setIsWave(true)
                .setLoopDuration(2000)
                .build();
    }

    /**
     * ButterKnife routes taps on the three bound views here, and the switch picks the action by
     * view id.
     */
    @OnClick({R.id.tv_collectGoods, R.id.tv_loadDetail, R.id.tv_toCart})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loadDetail:
                tv_loadDetail.setText("正在加载图文详情...");
                setLoadDetailJump();
                setWebView();
                break;
            case R.id.tv_toCart:
                // Opens the main screen and then selects tab index 3 through MainAct's static
                // instance field.
                openActivity(MainAct.class, null);
                MainAct.instance.setTabSelection(3);
                break;
            //收藏商品
            case R.id.tv_collectGoods:
                // Sends the current collectState; the on-screen state changes only when collect is
                // called back.
                presenter.supplyCollect(collectState, goods.getItemNo());
                break;
        }

    }

    /**
     * A zero or negative realQty hides both the minus button and the count, leaving only the add
     * button.
     */
    private void setItemView(Goods goods) {
        if (goods.getRealQty() > 0) {
            iv_minus.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.VISIBLE);
        } else {
            iv_minus.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * Only "SD" and "FS" totals use the promotion price; every other type, including "BD" and
     * "ZK", multiplies the base price. For example a promotion price of 3.0 times 4 gives 12.0
     * before MathUtil.getDouble2 formats it.
     */
    private void setCountPrice(Goods goods) {
        if ("SD".equals(goods.getPromotionType()) || "FS".equals(goods.getPromotionType())) {
            tv_countPrice.setText("" + MathUtil.getDouble2(goods.getPromotionPrice() * goods.getRealQty()));
        } else {
            tv_countPrice.setText("" + MathUtil.getDouble2(goods.getPrice() * goods.getRealQty()));
        }
    }

    @Override
    public void showLoading() {
        bShowLoading(true, "正在加载...");
    }

    @Override
    public void hideLoading() {
        bHideLoading();
    }


    /**
     * Opens the spec chooser with this activity as its ISelectMoreSizeGoods listener, so the
     * dialog reports back through onFinish.
     */
    @Override
    public void showGoodsDialog(List<Goods> goodses, String goodsName) {
        new Dialog_Goods(this, this, goodses, goodsName).showDialog();
    }

    /**
     * Argument 0 marks the item uncollected: it resets the label and colour and removes every
     * matching item number from the global list. The i-- after each removal re-checks the shifted
     * index, so duplicates are removed too. Argument 1 marks the item collected and appends the
     * item number. Any other value changes nothing.
     */
    @Override
    public void collect(int collectState) {
        if (collectState == 0) {
            this.collectState = 1;
            tv_collectGoods.setText("收藏");
            tv_collectGoods.setBackgroundColor(Color.parseColor("#ff9900"));
            for (int i = 0; i < Constant.getCollectItemNo().size(); i++) {
                if (goods.getItemNo().equals(Constant.getCollectItemNo().get(i))) {
                    Constant.getCollectItemNo().remove(i);
                    i--;
                }
            }
        } else if (collectState == 1) {
            this.collectState = 0;
            tv_collectGoods.setText("已收藏");
            tv_collectGoods.setBackgroundColor(Color.parseColor("#999999"));
            Constant.getCollectItemNo().add(goods.getItemNo());
        }
    }

    @Override
    public void showSalesVolume(String salesVolume) {
        if (StringUtil.isEmpty(goods.getValidDay())) {
            if (StringUtil.isEmpty(salesVolume)) {
                ll_sales.setVisibility(View.GONE);
            } else {
                String s = StringUtil.splitNumber(salesVolume);
                ll_sales.setVisibility(View.VISIBLE);
                ll_goodsSales.setVisibility(View.VISIBLE);
                tv_goodsSales.setText(s);
                ll_productionDate.setVisibility(View.GONE);
            }
        } else {
            ll_sales.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(salesVolume)) {
                ll_goodsSales.setVisibility(View.GONE);
                ll_productionDate.setVisibility(View.VISIBLE);
            } else {
                String s = StringUtil.splitNumber(salesVolume);
                ll_goodsSales.setVisibility(View.VISIBLE);
                tv_goodsSales.setText(s);
                ll_productionDate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An AsyncTask opens a connection off the main thread, and onPostExecute updates the prompt on
     * the UI thread. Any exception leaves the code at -1, so every result except 200 hides the
     * prompt.
     */
    private void checkWebViewUrl(WebView webView, final String url) {
        if (!StringUtil.isEmpty(url)) {
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    HttpURLConnection conn;
                    int responseCode = -1;
                    try {
                        conn = (HttpURLConnection) new URL(params[0]).openConnection();
                        responseCode = conn.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return responseCode;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result != 200) {
                        tv_loadDetail.setVisibility(View.GONE);
                    } else {
                        tv_loadDetail.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(url);
        }
    }

    /**
     * Hides the content and the bottom bar so that only the not-found layout remains.
     */
    @Override
    public void noFind() {
        layout_bottom.setVisibility(View.GONE);
        sv_content.setVisibility(View.GONE);
        ll_noFind.setVisibility(View.VISIBLE);
    }

    /* 选择商品列表 */
    @Override
    public void onFinish() {
        // Recomputes the multi-spec total before showing it, priced as setCountPrice prices it.
        if ("2".equals(goods.getSpecType())) {
            // The multi-spec count is recalculated through the presenter before realQty is read.
            // Single-spec goods just redisplay their own realQty.
            presenter.setMoreSiseGoodsBuyCount(goods);
        }
        tv_count.setText(goods.getRealQty() + "");
        setCountPrice(goods);
    }

    /**
     * 品牌 类别 全部满减
     */
    private void setClsMjPromotion() {
        // Rules are grouped by filter type: "0" and "1" go to the category group, "2" to the brand
        // group, and "3" to the item group; other types are skipped. Each rule becomes one line,
        // for example reach 100 and subtract 10 give "满100减10". Each non-empty group then gets a
        // header and body from addTextView.
        List<MJGoods> mjGoods = presenter.getMjPromotionGoodses(goods);
        StringBuffer clsSB = new StringBuffer();
        StringBuffer ppSB = new StringBuffer();
        StringBuffer goodSB = new StringBuffer();
        if (mjGoods != null && mjGoods.size() > 0) {
            ll_MJpromotionContent.setVisibility(View.VISIBLE);
            ll_MJpromotion.setVisibility(View.VISIBLE);
            for (MJGoods mjGood : mjGoods) {
                if ("0".equals(mjGood.getFilterType()) || "1".equals(mjGood.getFilterType())) {
                    clsSB.append("满" + mjGood.getReachVal() + "减" + mjGood.getSubMoney()).append("\n");
                } else if ("2".equals(mjGood.getFilterType())) {
                    ppSB.append("满" + mjGood.getReachVal() + "减" + mjGood.getSubMoney()).append("\n");
                } else if ("3".equals(mjGood.getFilterType())) {
                    goodSB.append("满" + mjGood.getReachVal() + "减" + mjGood.getSubMoney()).append("\n");
                }
            }
            if (clsSB.toString().length() > 0) {
                addTextView(clsSB, "类别满减：");
            }
            if (ppSB.toString().length() > 0) {
                addTextView(ppSB, "品牌满减：");
            }
            if (goodSB.toString().length() > 0) {
                addTextView(goodSB, "商品满减：");
            }
        }
    }

    /**
     * Adds a grey header and a red body to the reach-and-subtract container. If no other promotion
     * block is visible, this section shows its own title. Otherwise it hides the divider line
     * between the two blocks.
     */
    private void addTextView(StringBuffer clsSB, String typeStr) {
        TextView tv_typeContent = new TextView(this);
        tv_typeContent.setTextColor(this.getResources().getColor(R.color.gray_666));
        tv_typeContent.setText(typeStr);
        tv_typeContent.setTextSize(14);
        ll_MJpromotionContent.addView(tv_typeContent);

        TextView tv_promotionContent = new TextView(this);
        tv_promotionContent.setTextColor(this.getResources().getColor(R.color.red));
        tv_promotionContent.setText(clsSB.toString());
        tv_promotionContent.setTextSize(13);
        ll_MJpromotionContent.addView(tv_promotionContent);

        if (ll_promotion.getVisibility() != View.VISIBLE) {
            tvAct_MJpromotion.setVisibility(View.VISIBLE);
        } else {
            line_promotion.setVisibility(View.GONE);
        }
    }

    /**
     * 显示商品的买赠信息
     */
    public void setClsBrandPromotion() {
        // The end date comes from the first element of the first non-empty list, checked in the
        // order item-level, category, brand. Only one date is shown even when several lists have
        // entries.
        List<BGGoods> clsPromotionGoodses = presenter.getClsPromotionGoodses(goods);
        List<BGGoods> brandPromotionGoodses = presenter.getBrandPromotionGoodses(goods);
        List<BGGoods> mzPromotionGoodses = presenter.getMzPromotionGoodses(goods);
        tv_bgPromotionDate.setTextSize(13);
        if (!ArrayUtil.isEmpty(mzPromotionGoodses)) {
            ll_promotion.setVisibility(View.VISIBLE);
            tv_bgPromotionDate.setVisibility(View.VISIBLE);
            tv_bgPromotionDate.setText("买赠活动截止: " + mzPromotionGoodses.get(0).getEndDate().split(" ")[0]);
        } else if (!ArrayUtil.isEmpty(clsPromotionGoodses)) {
            ll_promotion.setVisibility(View.VISIBLE);
            tv_bgPromotionDate.setVisibility(View.VISIBLE);
            tv_bgPromotionDate.setText("类别买赠活动截止: " + clsPromotionGoodses.get(0).getEndDate().split(" ")[0]);
        } else if (!ArrayUtil.isEmpty(brandPromotionGoodses)) {
            ll_promotion.setVisibility(View.VISIBLE);
            tv_bgPromotionDate.setVisibility(View.VISIBLE);
            tv_bgPromotionDate.setText("品牌买赠活动截止: " + brandPromotionGoodses.get(0).getEndDate().split(" ")[0]);
        }
        // The TreeMap is keyed by buy quantity, so messages appear in ascending order of quantity.
        // Because the lists are added in the order item-level, category, brand, a later entry with
        // the same quantity replaces an earlier one. For example an item rule and a brand rule
        // both at 5 show only the brand message.
        Map<Integer, String> promotionMsgMap = new TreeMap<>();
        if (!ArrayUtil.isEmpty(mzPromotionGoodses)) {
            for (int i = 0; i < mzPromotionGoodses.size(); i++) {
                BGGoods bgGoods = mzPromotionGoodses.get(i);
                String promotionMsg = "买 " + bgGoods.getBuyQty() + " 送 " + bgGoods.getGiftQty() + "  (赠品: " + bgGoods.getGiftName() + ")";
                promotionMsgMap.put(bgGoods.getBuyQty(), promotionMsg);
            }
        }
        if (!ArrayUtil.isEmpty(clsPromotionGoodses)) {
            for (int i = 0; i < clsPromotionGoodses.size(); i++) {
                BGGoods bgGoods = clsPromotionGoodses.get(i);
                String promotionMsg = "同类别商品买 " + bgGoods.getBuyQty() + " 送 " + bgGoods.getGiftQty() + "  (赠品: " + bgGoods.getGiftName() + ")";
                promotionMsgMap.put(bgGoods.getBuyQty(), promotionMsg);
            }
        }
        if (!ArrayUtil.isEmpty(brandPromotionGoodses)) {
            for (int i = 0; i < brandPromotionGoodses.size(); i++) {
                BGGoods bgGoods = brandPromotionGoodses.get(i);
                String promotionMsg = "同品牌商品买 " + bgGoods.getBuyQty() + " 送 " + bgGoods.getGiftQty() + "  (赠品: " + bgGoods.getGiftName() + ")";
                promotionMsgMap.put(bgGoods.getBuyQty(), promotionMsg);
            }
        }

        // Each remaining message becomes one red 13sp line appended to ll_promotionContent, after
        // any notice setSpecialPromotion already added.
        for (String v : promotionMsgMap.values()) {
            TextView tv_promotionContent = new TextView(this);
            tv_promotionContent.setTextColor(this.getResources().getColor(R.color.red));
            tv_promotionContent.setText(v);
            tv_promotionContent.setTextSize(13);
            ll_promotionContent.addView(tv_promotionContent);
        }
    }

    @Override
    protected void onStop() {
        // super.onStop runs first; then UpdataCart.updata is called on every stop, including when
        // the cart button opens the main screen.
        super.onStop();
        UpdataCart.updata(this);
    }

}
