/*
 * Reuses PayBackActivity's screen and payment flow, adding a sign-name field and paying a renew
 * order with that name.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;

/**
 * Renews the loan: the user enters the sign name, then pays the renew order.
 */
public class RenewActivity extends PayBackActivity {

    private AppCompatEditText mETSignName;

    @Override
    protected void initUI() {
        super.initUI();
        mETSignName = findViewById(R.id.payBackActivity_et_signName);
        // Only this subclass makes the field visible, so the plain payback screen does not show
        // it.
        mETSignName.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        String signName = mETSignName.getText().toString().trim();
        // A name that is empty after trimming shows a toast and starts no payment.
        if (TextUtils.isEmpty(signName)) {
            uiHandler.showToast("请输入签约名称");
            return;
        }
        startPayment(PaymentActivity.ORDER_RENEW, signName);
    }
}
