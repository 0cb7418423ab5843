package com.bradavia.rnsp.ui.changepass;

import android.os.Bundle;
import android.widget.EditText;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.text.StringUtil;
import com.bradavia.rnsp.utils.view.ToastUtils;

import java.util.Map;

import butterknife.OnClick;

public class ChangePassAct extends BaseMvpActivity<ChangePassAct, BasePresenter<ChangePassAct>> {
    private EditText et_oldPass, et_newPass, et_confirmPass;

    @Override
    protected int initViewId() {
        return R.layout.act_changepass;
    }

    @Override
    public BasePresenter<ChangePassAct> initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("修改密码");
        et_oldPass = findViewById(R.id.et_oldPass);
        et_newPass = findViewById(R.id.et_newPass);
        et_confirmPass = findViewById(R.id.et_confirmPass);
    }

    @OnClick(R.id.tv_submit)
    public void submit() {
        String oldPass = et_oldPass.getText().toString();
        String newPass = et_newPass.getText().toString();
        if (StringUtil.isEmpty(oldPass) || StringUtil.isEmpty(newPass)) {
            ToastUtils.showToast("请输入原密码和新密码");
            return;
        }
        if (!newPass.equals(et_confirmPass.getText().toString())) {
            ToastUtils.showToast("两次输入的新密码不一致");
            return;
        }
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("oldPassword", oldPass);
        map.put("newPassword", newPass);
        OpickLoader.onPost(this, RequestsURL.changePassword(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                ToastUtils.showToast("密码修改成功");
                finish();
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
