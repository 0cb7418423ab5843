/*
 * Loads the unified-distribution goods from the server each time the view is created. The goods
 * then get the current promotions and the branch's cart counts, are sorted and shown with the
 * cart's row layout. freshGoods can be called again from outside to reapply cart counts after the
 * cart changes; before the view exists it does nothing. Tapping a row opens the goods detail
 * screen.
 */
package com.bradavia.rnsp.ui.fragment.unified;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.constant.MatchGoods;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.fragment.cart.CartFragment;
import com.bradavia.rnsp.ui.goodsdetail.Act_GoodsDetail;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.view.BaseRecyclerAdapter;
import com.bradavia.rnsp.utils.view.BaseRecyclerHolder;
import com.bradavia.rnsp.utils.view.RecyManager;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The unified-distribution goods, with promotions and cart counts applied.
 */
public class UnifiedFragment extends Fragment {
    /**
     * Unlike the cart list, this list is replaced wholesale by each successful search, so
     * freshGoods hands the adapter the current list each time.
     */
    private List<Goods> goodses = new ArrayList<>();
    private BaseRecyclerAdapter<Goods> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_list, container, false);
        RecyclerView rv_goods = view.findViewById(R.id.rv_list);
        RecyManager.setBase(getActivity(), rv_goods, 1);
        // A second adapter, used only for its convert method so these rows bind exactly like cart
        // rows; it is never attached to a view.
        final BaseRecyclerAdapter<Goods> rows = CartFragment.goodsAdapter(getActivity());
        adapter = new BaseRecyclerAdapter<Goods>(getActivity(), R.layout.adapter_goods) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Goods goods, int position, boolean isScrolling) {
                // The row is bound first and the click is set after it, so each bind gives this
                // recycled row a listener for the goods it now shows.
                rows.convert(holder, goods, position, isScrolling);
                // A tap opens the goods detail with the goods.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goods", goods);
                        ((BaseMvpActivity) getActivity()).openActivity(Act_GoodsDetail.class, bundle);
                    }
                });
            }
        };
        rv_goods.setAdapter(adapter);
        // The search runs on each onCreateView, so a recreated view loads the list again.
        searchGoods();
        return view;
    }

    private void searchGoods() {
        // The host activity must be an RxAppCompatActivity for this cast and a BaseMvpActivity for
        // the detail click.
        OpickLoader.onPost((RxAppCompatActivity) getActivity(), RequestsURL.searchGoods(), RequestsURL.getBaseMap(), new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // data is turned back into JSON and parsed with a TypeToken, so the elements come
                // out as Goods.
                goodses = Tools.getGson().fromJson(Tools.getGson().toJson(baseBean.getData()), new TypeToken<List<Goods>>() {}.getType());
                freshGoods();
            }
        });
    }

    /**
     * Applies the current promotions and cart counts again, then sorts.
     */
    public void freshGoods() {
        // Calls that arrive before onCreateView are ignored; the search reply applies everything
        // afterwards.
        if (adapter == null) {
            return;
        }
        MatchGoods.setPromotion(goodses);
        MatchGoods.setBuyCount(Constant.getAdmin().getDbBranchNo(), goodses);
        MatchGoods.sortGoods(goodses);
        adapter.setData(goodses);
        adapter.notifyDataSetChanged();
    }
}
