/*
 * Shows one repayment period and, on a tap, opens PaymentActivity with that period's order number.
 * The item arrives as a Serializable intent extra, is read in initGlobalAttributes and is then
 * used by initUI and startPayment. RenewActivity reuses this screen and startPayment.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.ui.base.TitleActivity;
import com.galmetra.qmsd.function.entity.PaybackItem;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;

/**
 * Pays one period of the schedule: opens the payment screen for the item's schedule order and
 * hands its RESULT_OK back.
 */
public class PayBackActivity extends TitleActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_PAYMENT = 40;

    protected PaybackItem paybackItem;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_pay_back);
    }

    @Override
    protected void initUI() {
        // The row shows the date, two spaces, the amount and 元. A due sum of 500 shows as "500.0元"
        // because the double is concatenated as it is.
        super.initUI();
        ((AppCompatTextView) findViewById(R.id.payBackActivity_tv_item))
                .setText(paybackItem.getDate() + "  " + paybackItem.getNeedPayBackSum() + "元");
        findViewById(R.id.payBackActivity_btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // The starter must put a PaybackItem under "paybackItem"; if it is missing, this is null
        // and initUI fails when it reads the date.
        paybackItem = (PaybackItem) getIntent().getSerializableExtra("paybackItem");
    }

    @Override
    public void onClick(View v) {
        startPayment(PaymentActivity.ORDER_PAYBACK, null);
    }

    protected void startPayment(int orderType, String signName) {
        Intent intent = new Intent(this, PaymentActivity.class)
                .putExtra("orderType", orderType)
                .putExtra("orderNo", paybackItem.getOrderNo());
        if (signName != null) {
            intent.putExtra("signName", signName);
        }
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancel, leaves this screen open so the period can be paid
        // again.
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
