package com.bradavia.rnsp.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;

import butterknife.OnClick;

/**
 * The order's invoice: none (-1), personal with a name (0), VAT with a name and a taxpayer number (1).
 * Opens on the invoiceType it is given; returns result 101 with chooseType, name and number.
 */
public class Act_Invoice extends BaseMvpActivity<Act_Invoice, BasePresenter<Act_Invoice>> {
    private RadioGroup rg_invoice;
    private EditText et_name, et_number;

    @Override
    protected int initViewId() {
        return R.layout.act_invoice;
    }

    @Override
    public BasePresenter<Act_Invoice> initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("发票信息");
        rg_invoice = findViewById(R.id.rg_invoice);
        et_name = findViewById(R.id.et_name);
        et_number = findViewById(R.id.et_number);
        rg_invoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                et_name.setVisibility(checkedId == R.id.rb_none ? View.GONE : View.VISIBLE);
                et_number.setVisibility(checkedId == R.id.rb_vat ? View.VISIBLE : View.GONE);
            }
        });
        int invoiceType = getIntent().getIntExtra("invoiceType", -1);
        rg_invoice.check(invoiceType == 0 ? R.id.rb_personal : invoiceType == 1 ? R.id.rb_vat : R.id.rb_none);
    }

    @OnClick(R.id.tv_sure)
    public void sure() {
        int checkedId = rg_invoice.getCheckedRadioButtonId();
        Intent data = new Intent();
        data.putExtra("chooseType", checkedId == R.id.rb_personal ? 0 : checkedId == R.id.rb_vat ? 1 : -1);
        data.putExtra("name", et_name.getText().toString());
        data.putExtra("number", et_number.getText().toString());
        setResult(101, data);
        finish();
    }
}
