package com.bradavia.rnsp.ui.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.bean.Notice;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.view.BaseRecyclerAdapter;
import com.bradavia.rnsp.utils.view.BaseRecyclerHolder;
import com.bradavia.rnsp.utils.view.RecyManager;
import com.bradavia.rnsp.utils.view.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The server's notices, newest first; opened from the real-time notification.
 */
public class Act_Notice extends BaseMvpActivity<Act_Notice, BasePresenter<Act_Notice>> {

    @Override
    protected int initViewId() {
        return R.layout.fra_list;
    }

    @Override
    public BasePresenter<Act_Notice> initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("通知");
        RecyclerView rv_notice = findViewById(R.id.rv_list);
        RecyManager.setBase(this, rv_notice, 1);
        final BaseRecyclerAdapter<Notice> adapter = new BaseRecyclerAdapter<Notice>(this, R.layout.adapter_notice) {
            @Override
            public void convert(BaseRecyclerHolder holder, Notice notice, int position, boolean isScrolling) {
                ((TextView) holder.getView(R.id.tv_title)).setText(notice.getTitle());
                ((TextView) holder.getView(R.id.tv_content)).setText(notice.getContent());
                ((TextView) holder.getView(R.id.tv_date)).setText(notice.getCreateDate());
            }
        };
        rv_notice.setAdapter(adapter);
        OpickLoader.onPost(this, RequestsURL.getNoticeList(), RequestsURL.getBaseMap(), new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                List<Notice> notices = Tools.getGson().fromJson(Tools.getGson().toJson(baseBean.getData()), new TypeToken<List<Notice>>() {}.getType());
                adapter.setData(notices);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                ToastUtils.showToast(baseBean.getMsg());
            }

            @Override
            public void onException(int error, String errorMeg) {
                ToastUtils.showToast(errorMeg);
            }
        });
    }
}
