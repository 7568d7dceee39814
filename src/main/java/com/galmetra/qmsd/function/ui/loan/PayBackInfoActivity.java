/*
 * Shows a loan's repayment summary, fetched from the server, with one row per installment, and
 * opens the repayment or renewal screen for it. The operation type is read from the intent or the
 * saved state, and initData uses it to dim one of the two action buttons before calling loadData.
 * A successful load stores the parsed PaybackInfo in mPaybackInfo, which the summary view, the
 * adapter, the button clicks and the row clicks all read. When a started screen returns RESULT_OK,
 * the summary is reloaded and the global user's authentication flags, limit and balance are
 * refreshed.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PaybackInfo;
import com.galmetra.qmsd.function.entity.PaybackItem;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 还款信息
 */

public class PayBackInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A value of 1 dims the renew button and any other value dims the pay-back button; it is kept
     * across recreation under the key "operationType".
     */
    private int operationType;

    private AppCompatTextView mTVPaybackSum;
    private AppCompatTextView mTVDateLimit;
    private AppCompatTextView mTVTotalSum;
    private AppCompatTextView mTVPaybackOverInfo;
    private RecyclerView mRecyclerView;
    private AppCompatButton mBtnReNew;
    private AppCompatButton mBtnPayBack;
    private PaybackItemAdapter mAdapter;

    /**
     * Holds the last parsed server response and stays null until the first successful load; a
     * reload replaces it, and every reader dereferences it without a null check.
     */
    private PaybackInfo mPaybackInfo;

    /**
     * Both request codes are handled alike, because onActivityResult checks only the result code
     * and never the request code.
     */
    private static final int REQUEST_CODE_PAY_BACK=33;
    private static final int REQUEST_CODE_RENEW=34;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_pay_back_info);
    }

    @Override
    protected void initUI() {
        // The toolbar's home icon simply finishes this screen.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.paybackInfoActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTVPaybackSum = findViewById(R.id.paybackInfoActivity_tv_paybackSum);
        mTVDateLimit = findViewById(R.id.paybackInfoActivity_tv_paybackDateLimit);
        mTVTotalSum = findViewById(R.id.paybackInfoActivity_tv_totalSum);
        mTVPaybackOverInfo = findViewById(R.id.paybackInfoActivity_tv_paybackOverInfo);
        mRecyclerView = findViewById(R.id.paybackInfoActivity_recyclerView);

        // The list needs this layout manager before any adapter can show rows.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBtnReNew = findViewById(R.id.paybackInfoActivity_tv_renew);
        mBtnReNew.setOnClickListener(this);
        mBtnPayBack = findViewById(R.id.paybackInfoActivity_btn_payback);
        mBtnPayBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Dimming only sets translucent text and a background of "#00ffffff", whose alpha is zero;
        // the button keeps its click listener, and its visibility is decided later by
        // updatePaybackInfoView or resetView.
        if (operationType == 1) {
            mBtnReNew.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
            mBtnReNew.setBackgroundColor(Color.parseColor("#00ffffff"));
        } else {
            mBtnPayBack.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
            mBtnPayBack.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        loadData();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // The type is saved so that a recreated activity dims the same button.
        outState.putInt("operationType", operationType);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // On a fresh launch the type comes from the intent, so the intent must carry extras or
        // getExtras() returns null here.
        if (savedInstanceState == null) {
            operationType = getIntent().getExtras().getInt("operationType");
        } else {
            operationType = savedInstanceState.getInt("operationType");
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches pass the first installment, so mPaybackInfo must be loaded and its list
        // non-empty; the buttons are only made visible after a successful load with a positive
        // repayment sum. Renewal also passes the service rate, the interest rate and the product
        // id.
        if (v == mBtnPayBack) {
            Bundle bundle=new Bundle();
            bundle.putSerializable("paybackItem",mPaybackInfo.getPaybackItemList().get(0));
            ActivitySwitcher.startActivityForResult(this, PayBackActivity.class,REQUEST_CODE_PAY_BACK,bundle,true);
        }else if (v==mBtnReNew){
            Bundle bundle=new Bundle();
            bundle.putSerializable("paybackItem",mPaybackInfo.getPaybackItemList().get(0));
            bundle.putDouble("serveRate",mPaybackInfo.getServeRate());
            bundle.putDouble("interestRate",mPaybackInfo.getInterestRate());
            bundle.putInt("productId",mPaybackInfo.getProductId());
            ActivitySwitcher.startActivityForResult(this,RenewActivity.class,REQUEST_CODE_RENEW,bundle,true);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The request is sent with an empty Parameter, with no data of its own.
        Parameter parameter = new Parameter();
        NetworkUtil.
                getInstance().
                post(NetworkInterfaceMethod.GET_METHOD_PAYBACK_INFO, parameter, new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在加载...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();
                        Gson gson = SystemUtil.newGsonInstance();
                        // If the parsed response is null, the screen shows a toast and closes
                        // instead of drawing an empty summary.
                        mPaybackInfo = gson.fromJson(result, PaybackInfo.class);
                        if (mPaybackInfo == null) {
                            uiHandler.showToast("获取还款信息失败");
                            finish();
                        } else {
                            updatePaybackInfoView();
                        }
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(status, true, false);
                        // After a failure the summary is zeroed and both buttons are hidden, so
                        // neither button can act on mPaybackInfo from an earlier load.
                        resetView();
                    }
                });
    }
    /**
     * 重置视图
     */
    private void resetView(){
        mTVPaybackSum.setText("0.00");
        mBtnPayBack.setVisibility(View.INVISIBLE);
        mBtnReNew.setVisibility(View.INVISIBLE);
        mTVDateLimit.setText("还款日");
        mTVTotalSum.setText("0");
        mTVPaybackOverInfo.setText("0期/0期");
        // Detaching the adapter clears the rows; an attached adapter would keep reading the list
        // in mPaybackInfo.
        mRecyclerView.setAdapter(null);
    }
    /**
     * 更新还款信息视图
     */
    private void updatePaybackInfoView() {
        // 初始隐藏两个控件
        mBtnPayBack.setVisibility(View.INVISIBLE);
        mBtnReNew.setVisibility(View.INVISIBLE);
        // The amounts are printed with String.valueOf, with no fixed decimal formatting, unlike
        // the "0.00" that resetView sets.
        mTVPaybackSum.setText(String.valueOf(mPaybackInfo.getPaybackSum()));
        mTVDateLimit.setText("还款日 " + mPaybackInfo.getDateLimit());
        mTVTotalSum.setText(String.valueOf(mPaybackInfo.getTotalSum()));
        // For example, 2 periods paid out of 6 gives "2期/6期".
        mTVPaybackOverInfo.setText(mPaybackInfo.getPaybackOverPeriods() + "期/" + mPaybackInfo.getTotalPeriods()+"期");

        // A new adapter is built on every load because the adapter reads mPaybackInfo directly and
        // has no data of its own to refresh.
        mAdapter = new PaybackItemAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Worked cases: a sum of 500 over 1 period with nothing paid shows both buttons; the same
        // case with 100 already paid shows only pay-back; 500 over 3 periods shows only pay-back;
        // a sum of 0 shows neither button.
        if (mPaybackInfo.getPaybackSum() > 0) {
           mBtnPayBack.setVisibility(View.VISIBLE);
            // 只有一期且未还过款时才可续期
            if (mPaybackInfo.getTotalPeriods() == 1) {
                // Takes the first installment, which relies on the list holding at least one item
                // when there is a single period.
                if (mPaybackInfo.getPaybackItemList().get(0).getPaiedSum()<=0){
                    mBtnReNew.setVisibility(View.VISIBLE);
                }else {
                    mBtnReNew.setVisibility(View.INVISIBLE);
                }
            } else {
                mBtnReNew.setVisibility(View.INVISIBLE);
            }
        } else {
            mBtnPayBack.setVisibility(View.INVISIBLE);
            mBtnReNew.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Every bind reads the current mPaybackInfo, so whenever that field is replaced, the adapter
     * must be rebuilt or notified.
     */
    private class PaybackItemAdapter extends RecyclerView.Adapter<PaybackItemAdapter.ViewHolder> {

        @Override
        public PaybackItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_payback_item, parent, false);
            return new PaybackItemAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PaybackItemAdapter.ViewHolder holder, int position) {
            holder.date.setText(mPaybackInfo.getPaybackItemList().get(position).getDate());
            holder.sum.setText(String.valueOf(mPaybackInfo.getPaybackItemList().get(position).getNeedPayBackSum()));
            holder.state.setText(mPaybackInfo.getPaybackItemList().get(position).getStatusStr());
            // Status colours: NormalUnPaid, Renew, PaidUp and UrgeUp are green; Overdue and Urging
            // are red; any other status is gray_heavy.
            if (mPaybackInfo.getPaybackItemList().get(position).getStatus() == AppConstants.PaybackStatus.NormalUnPaid.intValue) {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this, R.color.green));
            } else if (mPaybackInfo.getPaybackItemList().get(position).getStatus() == AppConstants.PaybackStatus.Overdue.intValue
                    ||mPaybackInfo.getPaybackItemList().get(position).getStatus() == AppConstants.PaybackStatus.Urging.intValue) {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this, R.color.red));
            } else if (mPaybackInfo.getPaybackItemList().get(position).getStatus() == AppConstants.PaybackStatus.Renew.intValue
                    || mPaybackInfo.getPaybackItemList().get(position).getStatus() == AppConstants.PaybackStatus.PaidUp.intValue
                    || mPaybackInfo.getPaybackItemList().get(position).getStatus() == AppConstants.PaybackStatus.UrgeUp.intValue) {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this, R.color.green));
            } else {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this, R.color.gray_heavy));
            }

            // The arrow appears only for the three open statuses, NormalUnPaid, Overdue and
            // Urging, which are the same statuses the row click accepts.
            if (mPaybackInfo.getPaybackItemList().get(position).getStatus()==AppConstants.PaybackStatus.NormalUnPaid.intValue
                    ||mPaybackInfo.getPaybackItemList().get(position).getStatus()==AppConstants.PaybackStatus.Overdue.intValue
                    ||mPaybackInfo.getPaybackItemList().get(position).getStatus()==AppConstants.PaybackStatus.Urging.intValue){

                holder.more.setVisibility(View.VISIBLE);
            }else {
                holder.more.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the installment list, so the list must not be null
            // once the adapter is attached.
            return mPaybackInfo.getPaybackItemList().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView date;
            private AppCompatTextView sum;
            private AppCompatTextView state;
            private AppCompatImageView more;

            public ViewHolder(View itemView) {
                super(itemView);
                date = itemView.findViewById(R.id.itemPaybackInfo_tv_date);
                sum = itemView.findViewById(R.id.itemPaybackInfo_tv_sum);
                state = itemView.findViewById(R.id.itemPaybackInfo_tv_state);
                more = itemView.findViewById(R.id.itemPaybackInfo_iv_more);
                // Tapping a row opens the repayment screen for that installment only when its
                // status is open; taps on any other row do nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPaybackInfo.getPaybackItemList().get(getAdapterPosition()).getStatus()==AppConstants.PaybackStatus.NormalUnPaid.intValue
                                ||mPaybackInfo.getPaybackItemList().get(getAdapterPosition()).getStatus()==AppConstants.PaybackStatus.Overdue.intValue
                                ||mPaybackInfo.getPaybackItemList().get(getAdapterPosition()).getStatus()==AppConstants.PaybackStatus.Urging.intValue){
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("paybackItem",mPaybackInfo.getPaybackItemList().get(getAdapterPosition()));
                           ActivitySwitcher.startActivityForResult(PayBackInfoActivity.this,PayBackActivity.class,REQUEST_CODE_PAY_BACK,bundle,true);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing; RESULT_OK from either request reloads the summary
        // and refreshes the user data.
        if (resultCode==RESULT_OK){
            loadData();
            updateUserInfo();
        }
    }
    /**
     * 更新用户信息
     */
    private void updateUserInfo(){
        // The authentication-state request is sent with an empty map as its data.
        HashMap<String,String> map=new HashMap<String, String>();
        Parameter parameter=new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // This response is parsed with a plain Gson, not the SystemUtil instance used in
                // loadData.
                Gson gson=new GsonBuilder().create();
                UserInfo info=gson.fromJson(result,UserInfo.class);
                // The fields are copied onto the existing global UserInfo object rather than
                // replacing it, so other code holding that reference sees the new values, and any
                // field not copied here keeps its old value.
                UserInfo globalUser=ClientApplication.getInstance().getUserInfo();
                globalUser.setBaseAuthState(info.getBaseAuthState());
                globalUser.setSchoolAuthState(info.getSchoolAuthState());
                globalUser.setVideoAuthState(info.getVideoAuthState());
                globalUser.setJdAuth(info.getJdAuth());
                globalUser.setMtAuth(info.getMtAuth());
                globalUser.setTaoBaoAuth(info.getTaoBaoAuth());
                globalUser.setQqAuth(info.getQqAuth());
                globalUser.setCallLogAuth(info.getCallLogAuth());
                globalUser.setZmAuth(info.getZmAuth());
                globalUser.setSfzAuth(info.getSfzAuth());
                globalUser.setZmfAuth(info.getZmfAuth());
                globalUser.setCertificateAuthState(info.getCertificateAuthState());
                globalUser.setOtherAuthState(info.getOtherAuthState());
                globalUser.setIsAddBankCardPaied(info.getIsAddBankCardPaied());
                globalUser.setPhone(info.getPhone());
                globalUser.setLimit(info.getLimit());
                globalUser.setBalance(info.getBalance());
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());
                globalUser.setIsStudent(info.getIsStudent());
                globalUser.setEducationFlag(info.getEducationFlag());
            }

            @Override
            public void onFail(NetworkStatus status) {
                // This request opens no progress dialog, so unlike loadData nothing needs to be
                // dismissed here.
                processNetWorkFailed(status,true,false);
            }
        });
    }
}
