package com.bradavia.rnsp.request;

import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.view.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Sorts the server's answer: code 0 goes to onSuccess, any other code to onFail with the
 * server's message, and no answer at all to onException. Unless overridden, both failures
 * show their message.
 */
public abstract class DefaultObserver<T> implements Observer<BaseBean> {

    public abstract void onSuccess(BaseBean baseBean);

    public void onFail(BaseBean baseBean) {
        ToastUtils.showToast(baseBean.getMsg());
    }

    public void onException(int error, String errorMeg) {
        ToastUtils.showToast(errorMeg);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseBean baseBean) {
        if (baseBean.getCode() == 0) {
            onSuccess(baseBean);
        } else {
            onFail(baseBean);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("请求失败: " + e);
        onException(-1, "连接服务器失败，请稍后重试");
    }

    @Override
    public void onComplete() {
    }
}
