/*
 * Base for screens that pair with a presenter. onCreate registers the activity with AppManager,
 * inflates the layout from initViewId, binds views with ButterKnife and turns on the action bar's
 * up arrow. It then builds the presenter through initPresenter, hands it this activity as its
 * view, and only then calls init, so init can rely on views and presenter being ready. The up
 * arrow finishes the screen. onDestroy closes any loading dialog and unregisters from AppManager.
 */
package com.bradavia.rnsp.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.bradavia.rnsp.utils.system.AppManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends RxAppCompatActivity {

    protected P presenter;
    protected RxAppCompatActivity activity;
    private ProgressDialog loading;

    protected abstract int initViewId();

    public abstract P initPresenter();

    protected abstract void init(Bundle savedInstanceState);

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppManager.instance().addActivity(this);
        setContentView(initViewId());
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        presenter = initPresenter();
        // The unchecked cast is not checked at runtime by erasure, so a subclass must itself
        // implement V or the presenter fails later when it uses mView.
        presenter.mView = (V) this;
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a showing dialog is not left on a window that is
        // going away.
        bHideLoading();
        AppManager.instance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideBack() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * The bundle travels under "bundle", where every screen reads it back.
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    public void bShowLoading(boolean cancelable, String message) {
        // One dialog is made lazily and reused, so later calls only change its cancel flag and
        // message.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setCancelable(cancelable);
        loading.setMessage(message);
        loading.show();
    }

    public void bHideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
