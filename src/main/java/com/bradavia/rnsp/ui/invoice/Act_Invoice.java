/*
 * Lets the user choose an invoice kind and title for orders and hands the choice back to the
 * caller. init ties the radio group to the two fields, then checks the button that matches the
 * incoming invoiceType. Checking that button runs the listener, so the fields start with the right
 * visibility. sure turns the checked button back into chooseType. "None" returns at once; a
 * personal or VAT choice is first posted to saveTicketInvoice, and the result is set only when
 * that post succeeds.
 */
package com.bradavia.rnsp.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;

import java.util.Map;

import butterknife.OnClick;

/**
 * The order's invoice: none (-1), personal with a name (0), VAT with a name and a taxpayer number (1).
 * Opens on the invoiceType it is given; a personal or VAT title is saved on the server first, which puts it on
 * the orders of that ticketType. Returns result 101 with chooseType, name and number.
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
                // The name field shows for personal and VAT. The taxpayer number shows only for
                // VAT.
                et_name.setVisibility(checkedId == R.id.rb_none ? View.GONE : View.VISIBLE);
                et_number.setVisibility(checkedId == R.id.rb_vat ? View.VISIBLE : View.GONE);
            }
        });
        int invoiceType = getIntent().getIntExtra("invoiceType", -1);
        // Any invoiceType other than 0 or 1 checks rb_none, including the -1 default when the
        // extra is missing.
        rg_invoice.check(invoiceType == 0 ? R.id.rb_personal : invoiceType == 1 ? R.id.rb_vat : R.id.rb_none);
    }

    @OnClick(R.id.tv_sure)
    public void sure() {
        int checkedId = rg_invoice.getCheckedRadioButtonId();
        final Intent data = new Intent();
        // Any checked id other than the personal or VAT button maps to -1, including -1 when
        // nothing is checked.
        int chooseType = checkedId == R.id.rb_personal ? 0 : checkedId == R.id.rb_vat ? 1 : -1;
        data.putExtra("chooseType", chooseType);
        // Both texts are put even when their fields are hidden, so the caller gets whatever text
        // is left in them, with any chooseType.
        data.putExtra("name", et_name.getText().toString());
        data.putExtra("number", et_number.getText().toString());
        if (chooseType == -1) {
            setResult(101, data);
            finish();
            return;
        }
        Map<String, String> map = RequestsURL.getBaseMap();
        // The server's ticketType is chooseType + 1: personal 0 is sent as "1" and VAT 1 as "2".
        // Act_OrderDetail reads these same values back.
        map.put("ticketType", (chooseType + 1) + "");
        map.put("taxpayer", data.getStringExtra("name"));
        // A personal title sends an empty taxNumber, even if the hidden number field still holds
        // text.
        map.put("taxNumber", chooseType == 1 ? data.getStringExtra("number") : "");
        OpickLoader.onPost(this, RequestsURL.saveTicketInvoice(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // setResult and finish run only in onSuccess, so the caller gets nothing back
                // until the save succeeds.
                setResult(101, data);
                finish();
            }
        });
    }
}
