/*
 * Signs in with the typed username and password and opens the main screen. An empty field stops
 * the request with a toast. Otherwise a loading dialog shows while the credentials are posted to
 * the login endpoint. On success, the answer's admin and setting objects are parsed into Constant,
 * where later screens read them. MainAct then opens with the answer's isShowPas flag. Failure and
 * exception both hide the dialog and toast the message they carry.
 */
package com.bradavia.rnsp.ui.login;

import android.os.Bundle;
import android.widget.EditText;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.bean.Admin;
import com.bradavia.rnsp.bean.CommonSetting;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.StringUtil;
import com.bradavia.rnsp.utils.view.ToastUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import butterknife.OnClick;

/**
 * The launcher: signs the branch in, keeps its account and settings, then opens the main screen.
 */
public class LoginAct extends BaseMvpActivity<LoginAct, BasePresenter<LoginAct>> {
    private EditText et_username, et_password;

    @Override
    protected int initViewId() {
        return R.layout.act_login;
    }

    @Override
    public BasePresenter<LoginAct> initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        hideBack();
        setTitle("登录");
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
    }

    @OnClick(R.id.tv_login)
    public void login() {
        // The username is trimmed but the password is not, so spaces inside or around a password
        // are sent as typed.
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString();
        // A username of only spaces is empty after trimming, so it is rejected here.
        if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
            ToastUtils.showToast("请输入用户名和密码");
            return;
        }
        // Only username and password are sent, in a plain map, not one built from
        // RequestsURL.getBaseMap as the other requests here are.
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        bShowLoading(false, "正在登录...");
        OpickLoader.onPost(this, RequestsURL.login(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                bHideLoading();
                // The answer's data is turned into a JSON tree so that its three members, admin,
                // setting and isShowPas, can be read one by one.
                JsonObject data = Tools.getGson().toJsonTree(baseBean.getData()).getAsJsonObject();
                Constant.setAdmin(Tools.getGson().fromJson(data.get("admin"), Admin.class));
                Constant.setCommonSetting(Tools.getGson().fromJson(data.get("setting"), CommonSetting.class));
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowPas", data.get("isShowPas").getAsBoolean());
                openActivity(MainAct.class, bundle);
                // Finishing takes the login screen off the back stack, so Back from MainAct
                // doesn't return here.
                finish();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                bHideLoading();
                ToastUtils.showToast(baseBean.getMsg());
            }

            @Override
            public void onException(int error, String errorMeg) {
                bHideLoading();
                ToastUtils.showToast(errorMeg);
            }
        });
    }
}
