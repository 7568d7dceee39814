/*
 * Lets the user pay for an order through one of four channels (the bank plugin, LianLian, Alipay
 * or WeChat) and closes with RESULT_OK once a channel reports success. initGlobalAttributes reads
 * the order type, order number, sign name and chosen channel from the launching intent or from
 * saved state. Those fields decide which options initData shows, and onCheckedChanged keeps the
 * channel current. Pressing submit posts them to the server, and the signed order string or WeChat
 * fields it returns start the matching SDK. Results come back by four paths: a background Alipay
 * thread, a Handler message for LianLian, a local broadcast for WeChat and onActivityResult for
 * the bank plugin, each ending in processPaymentSuccess or processPaymentFail.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PayResult;
import com.galmetra.qmsd.function.utils.BaseHelper;
import com.galmetra.qmsd.function.utils.MobileSecurePayer;
import com.yiji.superpayment.SuperPaymentPlugin;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PaymentActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * 交易状态：成功
     **/
    public static final String RESULT_PAY_SUCCESS = "SUCCESS";
    /**
     * 交易状态：失败
     **/
    public static final String RESULT_PAY_FAILURE = "FAILURE";
    /**
     * 交易状态：处理中
     **/
    public static final String RESULT_PAY_PROCESSING = "PROCESSING";
    /**
     * 返回码：处理中状态
     */
    public static final String RET_CODE_PROCESS = "2008";
    /**
     * 返回码：交易处理状态成功
     */
    public static final String RET_CODE_SUCCESS = "0000";

    /**
     * 支付方式：微信
     */
    public static final String PAYMENT_TYPE_WECHAT = "wechat";
    /**
     * 支付方式：连连
     */
    public static final String PAYMENT_TYPE_LIANLIAN = "lianlian";
    /**
     * 支付方式：支付宝
     */
    public static final String PAYMENT_TYPE_ALIPAY = "alipay";
    /**
     * 支付方式：网银
     */
    public static final String PAYMENT_TYPE_BANK = "yxt";

    /**
     * 交易类型：银行卡
     */
    public static final int ORDER_BANK_CARD = 10;
    /**
     * 交易类型：还款
     */
    public static final int ORDER_PAYBACK = 11;
    /**
     * 交易类型：手动续约
     */
    public static final int ORDER_RENEW = 12;

    /**
     * 交易类型
     */
    private int orderType;
    /**
     * 支付方式
     */
    private String paymentType;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 签约名称
     */
    private String signName;

    /**
     * Request code handed to SuperPaymentPlugin.startPayment and matched in onActivityResult to
     * pick out the bank plugin's result; it shares the value 18 with WHAT_LIANLIAN_PAY_RESULT, but
     * one is an activity request code and the other a Handler message id, so the two never meet.
     */
    private static final int REQUEST_CODE_PAY_BY_BANK = 18;

    /**
     * Bank-card prompt container; initData shows it only when orderType is ORDER_BANK_CARD and
     * hides it otherwise.
     */
    private LinearLayout mLLPromptBankCardPay;
    /**
     * Holds the payment-type radio buttons; its checked id is mirrored into paymentType by
     * onCheckedChanged.
     */
    private RadioGroup mRadioGroup;

    /**
     * Receives the WeChat payment result as a local broadcast; it is registered in
     * initGlobalAttributes and unregistered in onDestroy, so results only arrive while this
     * activity exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                if("com.qmsd.ction.weChatPay.result".equals(action)){
                    // A missing resultCode extra defaults to -1 and is handled as a failure; any
                    // code other than 0 and -1 is ignored, leaving the page open without a
                    // message.
                    int errorCode  = intent.getIntExtra("resultCode", -1);
                    switch (errorCode){
                        case 0://成功
                            processPaymentSuccess();
                            break;
                        case -1://失败
                            processPaymentFail();
                            break;
                        default:break;
                    }
                }
        }
    };

    /**
     * 连连支付结果
     */
    private static final int WHAT_LIANLIAN_PAY_RESULT = 18;

    // 连连支付结果返回
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is built without a Looper argument, so it is bound to the thread that
            // initialises the activity's fields, the main thread, and the LianLian result is
            // handled there.
            switch (msg.what) {
                case WHAT_LIANLIAN_PAY_RESULT: {
                    String strRet = (String) msg.obj;
                    // The LianLian result arrives as a JSON string in msg.obj, and its ret_code
                    // picks the branch below.
                    JSONObject objContent = BaseHelper.string2JSON(strRet);
                    String retCode = objContent.optString("ret_code");
                    objContent.optString("ret_msg");

                    // Three outcomes: "0000" finishes as success; "2008" only shows a toast when
                    // result_pay reads PROCESSING in any letter case and otherwise does nothing;
                    // any other code, including the empty string optString returns for a missing
                    // field, shows the failure toast.
                    if (RET_CODE_SUCCESS.equals(retCode)) {
                        // 此时只是表示用户支付成功,充值是否成功需要商户向连连查询。其余的统一按照支付失败处理
                        processPaymentSuccess();
                    } else if (RET_CODE_PROCESS.equals(retCode)){
                        // 需要商户查询该笔交易，并且以商户的查询结果为准。
                        String resulPay = objContent.optString("result_pay");
                        if(RESULT_PAY_PROCESSING.equalsIgnoreCase(resulPay)){
                            // The page stays open; the toast shows ret_msg, the code and the whole
                            // raw response.
                            uiHandler.showToast(objContent.optString("ret_msg") + "交易状态码：" + retCode + " 返回报文:" + strRet);
                        }
                    }else{
                        processPaymentFail();
                    }
                }
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payment);
    }

    @Override
    protected void initUI() {
        // The home icon closes the page without calling setResult, so the caller receives the
        // default RESULT_CANCELED.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.paymentActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //提交
        findViewById(R.id.paymentActivity_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press sends a new order-info request built from the current paymentType
                // and orderType.
                getStandardOrderInfo();
            }
        });


        //注意：此处提示只有在银行卡交易的时候才会显示
        mLLPromptBankCardPay = findViewById(R.id.paymentActivity_ll_bankCardPayPrompt);
        /*
                支付方式选择
                此处为方便处理：1.RadioGroup写在了xml里面。2.判断订单类型动态显示选项
         */
        mRadioGroup = findViewById(R.id.paymentActivity_rg_paymentType);
        // From here on any check() call on the group, including those in initData, updates
        // paymentType through onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
        //通过变色提示客户需要支付手续费
        RadioButton rb = findViewById(R.id.paymentActivity_rb_paymentTypeBank);
        // The fee comes from the cached user info; a fee of 2, for example, gives the label "快捷支付
        // (手续费2元)".
        SpannableString spannable = new SpannableString("快捷支付 (手续费"+ ClientApplication.getInstance().getUserInfo().getFeeOfPay().getYjf()+"元)");
        // Index 5 is the opening bracket after the four-character label and its space, so the red
        // span covers "(手续费…元)" through the end of the text.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.red_darker)),5,spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rb.setText(spannable);
        //通过变色提示客户需要支付手续费
        RadioButton rb2 = findViewById(R.id.paymentActivity_rb_paymentTypeLianLianPay);
        SpannableString spannable2 = new SpannableString("连连支付 (手续费"+ClientApplication.getInstance().getUserInfo().getFeeOfPay().getLianlian()+"元)");
        spannable2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.red_darker)),5,spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rb2.setText(spannable2);
        //通过变色提示客户需要支付手续费
        RadioButton rb3 = findViewById(R.id.paymentActivity_rb_paymentTypeAliPay);
        SpannableString spannable3 = new SpannableString("支付宝支付 (手续费"+ClientApplication.getInstance().getUserInfo().getFeeOfPay().getAlipay()+"元)");
        // The Alipay label has five characters, so its bracket, and with it the coloured span,
        // starts at index 6 instead of 5.
        spannable3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.red_darker)),6,spannable3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rb3.setText(spannable3);

    }

    @Override
    protected void initData() {
            // orderType is -1 when neither the intent nor the saved state carried it, and the page
            // then closes at once; other non-negative types besides 10, 11 and 12 pass this check
            // with paymentType left null, so no option is preselected.
            if(orderType < 0){
                //当订单类型小于0时，认为是一种异常工作流程
                uiHandler.showToast("数据异常");
                finish();
            }else{
                // Preselects the button matching paymentType, which holds the caller's choice, the
                // per-type default from initGlobalAttributes, or the user's last choice after a
                // restore.
                if(PAYMENT_TYPE_BANK.equals(paymentType)){
                    mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeBank);
                }else if(PAYMENT_TYPE_ALIPAY.equals(paymentType)){
                    mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeAliPay);
                }else if(PAYMENT_TYPE_WECHAT.equals(paymentType)){
                    mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeWechatPay);
                }else if(PAYMENT_TYPE_LIANLIAN.equals(paymentType)){
                    mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeLianLianPay);
                }

                //银行卡交易时显示提示并移除第一个支付选项
                if(ORDER_BANK_CARD == orderType){
                    mLLPromptBankCardPay.setVisibility(View.VISIBLE);
                    // Removes the child at position 0 of the group as laid out in the XML; the
                    // preselection above has already run by this point.
                    mRadioGroup.removeViewAt(0);
                }else{
                    mLLPromptBankCardPay.setVisibility(View.GONE);
                }
            }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Saves the four fields that initGlobalAttributes reads back under the same keys, so a
        // recreated page keeps the order and the user's current channel.
        outState.putInt("orderType",orderType);
        outState.putString("paymentType",paymentType);
        outState.putString("orderNo",orderNo);
        outState.putString("signName",signName);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // The action string must equal, character for character, the one the WeChat result
        // broadcast is sent with.
        IntentFilter filter=new IntentFilter("com.qmsd.ction.weChatPay.result");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // A fresh start reads the launching intent; a recreation reads the bundle written by
        // saveInstanceState, with the same keys and defaults.
        if(savedInstanceState == null){
            orderType = getIntent().getExtras().getInt("orderType",-1);
            orderNo = getIntent().getExtras().getString("orderNo");
            // The default channel depends on the order type: Alipay for bank-card orders and
            // LianLian for payback and renew, and only renew orders carry a signName. For example,
            // orderType 11 with no paymentType extra yields "lianlian".
            if(ORDER_BANK_CARD == orderType){
                paymentType = getIntent().getExtras().getString("paymentType",PAYMENT_TYPE_ALIPAY);
            }else if(ORDER_PAYBACK == orderType){
                paymentType = getIntent().getExtras().getString("paymentType",PAYMENT_TYPE_LIANLIAN);
            }else if(ORDER_RENEW == orderType){
                paymentType = getIntent().getExtras().getString("paymentType",PAYMENT_TYPE_LIANLIAN);
                signName = getIntent().getExtras().getString("signName");
            }
        }else{
            orderType = savedInstanceState.getInt("orderType",-1);
            orderNo = savedInstanceState.getString("orderNo");
            if(ORDER_BANK_CARD == orderType){
                paymentType = savedInstanceState.getString("paymentType",PAYMENT_TYPE_ALIPAY);
            }else if(ORDER_PAYBACK == orderType){
                paymentType = savedInstanceState.getString("paymentType",PAYMENT_TYPE_LIANLIAN);
            }else if(ORDER_RENEW == orderType){
                paymentType = savedInstanceState.getString("paymentType",PAYMENT_TYPE_LIANLIAN);
                signName = savedInstanceState.getString("signName");
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its payment-type string; an unknown id leaves paymentType
        // unchanged.
        switch (checkedId){
            case R.id.paymentActivity_rb_paymentTypeBank:
                paymentType = PAYMENT_TYPE_BANK;
                Log.i(TAG,"payment type is bank");
                break;
            case R.id.paymentActivity_rb_paymentTypeLianLianPay:
                paymentType = PAYMENT_TYPE_LIANLIAN;
                Log.i(TAG,"payment type is lianlian");
                break;
            case R.id.paymentActivity_rb_paymentTypeAliPay:
                paymentType = PAYMENT_TYPE_ALIPAY;
                Log.i(TAG,"payment type is alipay");
                break;
            case R.id.paymentActivity_rb_paymentTypeWechatPay:
                paymentType = PAYMENT_TYPE_WECHAT;
                Log.i(TAG,"payment type is wechat");
                break;
            default:break;
        }
    }

    /**
     * 从服务器获取订单信息，用于发起交易
     */
    private void getStandardOrderInfo(){
        // The request body holds type as the channel string, code as the order type in text
        // (ORDER_RENEW sends "12") and trade_type fixed to APP.
        Parameter parameter = new Parameter();
        Map<String,String> map = new HashMap<>();
        map.put("type",paymentType);
        map.put("code",String.valueOf(orderType));
        map.put("trade_type","APP");


        // Only payback and renew orders send their schedule order number, and renew also sends
        // sign_name; bank-card orders send neither.
        if(ORDER_PAYBACK == orderType || ORDER_RENEW == orderType){
            map.put("schedule_order_no",orderNo);
            if(ORDER_RENEW == orderType){
                map.put("sign_name",signName);
            }
        }
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_PAYMENT_INFO, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                // The progress dialog stays up for the request, and both onSuccess and onFail
                // dismiss it before anything else.
                uiHandler.showProgressDialog("正在支付验证...",false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                // paymentType is read again when the response arrives, so the parser matches the
                // channel selected at that moment; bank, Alipay and LianLian expect an orderStr
                // field, while WeChat expects six separate fields.
                if(PAYMENT_TYPE_BANK.equals(paymentType)){
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws JSONException when orderStr is absent, which lands in
                        // the catch and shows the failure toast; an empty value is caught by the
                        // isEmpty check instead.
                        String tradeNo = object.getString("orderStr");
                        if(TextUtils.isEmpty(tradeNo)){
                            processPaymentFail();
                        }else{
                            doPaymentByBank(tradeNo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processPaymentFail();
                    }
                }else if(PAYMENT_TYPE_ALIPAY.equals(paymentType)){
                    /*
                        发起支付
                     */
                    try {
                        JSONObject object = new JSONObject(result);
                        String orderInfo = object.getString("orderStr");
                        if(TextUtils.isEmpty(orderInfo)){
                            processPaymentFail();
                        }else{
                            doPaymentByAliPay(orderInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processPaymentFail();
                    }
                }else if(PAYMENT_TYPE_WECHAT.equals(paymentType)){
                    try {
                        /*
                            公共参数
                         */
                        JSONObject object = new JSONObject(result);
                        // Any missing WeChat field throws JSONException and shows "发起支付失败" rather
                        // than the generic failure toast.
                        String prepayId = object.getString("prepayid");
                        String appId = object.getString("appid");
                        String partnerId = object.getString("partnerid");

                        String nonceStr = object.getString("noncestr");
                        String timeStamp = object.getString("timestamp");
                        String sign = object.getString("sign");

                        // Only prepayId is checked for emptiness; the other fields are passed on
                        // as received.
                        if(TextUtils.isEmpty(prepayId)){
                            uiHandler.showToast("发起支付失败");
                        }else{
                            try {
                                doPaymentByWeChat(appId,nonceStr,prepayId,partnerId,timeStamp,sign);
                            } catch (NoSuchAlgorithmException e) {
                                // doPaymentByWeChat declares NoSuchAlgorithmException, and here it
                                // is only logged.
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiHandler.showToast("发起支付失败");
                    }
                }else if(PAYMENT_TYPE_LIANLIAN.equals(paymentType)){
                    /*
                        发起支付
                     */
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String payOrderInfo = jsonObject.getString("orderStr");
                        MobileSecurePayer msp = new MobileSecurePayer();
                        // mHandler and WHAT_LIANLIAN_PAY_RESULT are passed so the LianLian result
                        // can be delivered to the handler above, which is where success or failure
                        // is decided.
                        msp.payRepayment(payOrderInfo, mHandler, WHAT_LIANLIAN_PAY_RESULT, PaymentActivity.this, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        processPaymentFail();
                    }
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                // Network errors go to the base-class handler rather than to processPaymentFail.
                processNetWorkFailed(status,true,false);
            }
        });
    }


    /**
     * 构造风控参数
     */
    private String constructRiskItem(){
        JSONObject mRiskItem = new JSONObject();
        try {
            mRiskItem.put("frms_ware_category","2010");
            mRiskItem.put("user_info_mercht_userno",ClientApplication.getInstance().getUserInfo().getUserId());
            mRiskItem.put("user_info_dt_register","填写真实信息");
            mRiskItem.put("user_info_bind_phone",ClientApplication.getInstance().getUserInfo().getPhone());
            mRiskItem.put("user_info_identify_state","1");
            mRiskItem.put("user_info_identify_type","4");
            mRiskItem.put("user_info_full_name","填写真实信息");
            mRiskItem.put("user_info_id_no","填写真实信息");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mRiskItem.toString();
    }

    /**
     * 1.支付宝支付
     * @param orderStanderInfo
     */
    private void doPaymentByAliPay(final String orderStanderInfo){
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result is then
        // moved back to the UI thread because processPaymentSuccess and processPaymentFail call
        // setResult and finish and show toasts.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PaymentActivity.this);
                // 调用支付接口，获取支付结果
                final Map<String, String> result = alipay.payV2(orderStanderInfo, true);

                PaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResult payResult = new PayResult(result);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResultInfo();
                        String resultStatus = payResult.getResultStatus();

                        // Only resultStatus "9000" counts as success; every other status, null
                        // included, goes to processPaymentFail.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            processPaymentSuccess();
                        } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            processPaymentFail();
                        }
                    }
                });
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 2.微信支付，签名已由服务器生成
     */
    private void doPaymentByWeChat(String appId,String nonceStr,String prepayId,String partnerId,String timeStamp,String sign) throws NoSuchAlgorithmException {
        // The WeChat API object is created with the appid taken from the server response.
        final IWXAPI api = WXAPIFactory.createWXAPI(PaymentActivity.this, appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.nonceStr = nonceStr;
        req.prepayId = prepayId;
        req.partnerId = partnerId;
        req.timeStamp = timeStamp;
        // packageValue is fixed, while every other field, the signature included, comes from the
        // server response; this request only launches WeChat, and the outcome arrives later
        // through receiver.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData = "app data";

        // sendReq only reports whether the request was handed over; the value is logged and not
        // acted on.
        boolean isSuccess = api.sendReq(req);
        Log.i(TAG,"微信支付调起结果:"+isSuccess);

    }

    /**
     * 3.网银支付
     * @param tradeNo
     */
    private void doPaymentByBank(String tradeNo){
        // Opens the bank payment plugin for a result, which comes back to onActivityResult under
        // REQUEST_CODE_PAY_BY_BANK.
        SuperPaymentPlugin.startPayment(PaymentActivity.this, 0, tradeNo, 2, null, null, null, REQUEST_CODE_PAY_BY_BANK);
    }

    /**
     * 交易成功
     */
    private void processPaymentSuccess(){
        // RESULT_OK is set before finish so the caller's onActivityResult sees the payment as
        // done.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 交易失败
     */
    private void processPaymentFail(){
        // A failure only shows a toast and leaves the page open, so the user can pick a channel
        // and submit again.
        uiHandler.showToast("支付失败");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy()");
        super.onDestroy();
        // Unregisters the WeChat receiver registered in initGlobalAttributes, so no broadcast
        // reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bank plugin's RESULT_OK callbacks are handled; any other result code, such as
        // the user backing out, is ignored.
        if (RESULT_OK == resultCode && REQUEST_CODE_PAY_BY_BANK == requestCode) {
            // resultCode 10 finishes as success, 11 (order still being submitted) is ignored
            // silently, and anything else, including -1 for a missing extra, shows the plugin's
            // resultMessage as a toast.
            int code = data.getIntExtra("resultCode", -1);
            String message = data.getStringExtra("resultMessage");
            // 支付成功
            if (code == 10) {
                processPaymentSuccess();
                // 订单提交中
            } else if (code == 11) {
                // 订单提交中，不做提示
            } else {
                uiHandler.showToast(message);
            }
        }
    }
}
