/*
 * Collects a name and an ID number and asks the server to start an identity verification. The
 * returned verification URL is then handed to an external app through the alipays scheme. When the
 * result comes back in a new intent, it is sent to the server for checking. onClick validates the
 * input and posts the init request, and its success callback stores mBizNo and mVerifyUrl and
 * calls doVerify. doVerify launches the external app, or offers a download page when
 * hasApplication finds no handler. onNewIntent takes the params and sign query parameters off the
 * returning URI and passes them to checkAuthResult, which closes the screen once the server
 * answers.
 */
package com.galmetra.qmsd.function.ui.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiMaAuthActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatEditText mETName;

    private AppCompatEditText mETNumber;

    /**
     * Set from the init response; the verification step runs only when this and mVerifyUrl are
     * both non-empty.
     */
    private String mBizNo;

    /**
     * Verification address from the init response; doVerify URL-encodes it and embeds it as the
     * url query parameter of the launch URI.
     */
    private String mVerifyUrl;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_zm_auth);
    }

    @Override
    protected void initUI() {
        // The toolbar home icon closes the screen without sending any request.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.zmAuthActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mETName = findViewById(R.id.zmAuthActivity_et_name);
        mETNumber = findViewById(R.id.zmAuthActivity_et_num);
        // The submit button is the only view given this listener, so onClick treats every click as
        // a submit.
        findViewById(R.id.zmAuthActivity_btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void saveInstanceState(Bundle outState) {
    }


    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {

        // The checks run in order and stop at the first empty field, so with both fields blank
        // only the name toast shows. Whitespace-only input is not empty and passes.
        String name = mETName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            uiHandler.showToast("姓名不能为空");
            return;
        }

        String number = mETNumber.getText().toString();
        if (TextUtils.isEmpty(number)) {
            uiHandler.showToast("身份证号不能为空");
            return;
        }

        // The values go into the request under these keys exactly as typed, without trimming.
        HashMap<String, String> map = new HashMap<>();
        map.put("real_name", name);
        map.put("indentity_no", number);
        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_ZHI_MA_INIT,
                parameter, new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在加载...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The dialog is dismissed before parsing, so a parse failure still leaves
                        // it closed.
                        uiHandler.dismissProgressDialog();

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // A missing key throws and lands in the catch below, which shows the
                            // same toast as a key that is present but empty.
                            mBizNo = jsonObject.getString("bizNo");
                            mVerifyUrl = jsonObject.getString("url");
                            if (TextUtils.isEmpty(mBizNo) || TextUtils.isEmpty(mVerifyUrl)) {
                                uiHandler.showToast("加载认证服务失败");
                            } else {
                                // Only a response carrying both values goes on to the external
                                // app.
                                doVerify();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uiHandler.showToast("加载认证服务失败");
                        }
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        // Failure handling is left to the base class, and the stored values keep
                        // whatever they held before.
                        processNetWorkFailed(status, true, false);
                    }
                });
    }

    private void doVerify() {
        // The check runs on every attempt, so an app installed between taps is found on the next
        // submit.
        if (hasApplication()) {
            Intent action = new Intent(Intent.ACTION_VIEW);
            // Example: a verification URL containing ? and & is percent-encoded, so its own query
            // stays inside the single url parameter instead of splitting the outer URI.
            action.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(mVerifyUrl)));
            startActivity(action);
        } else {
            // Without a handler nothing is launched. The positive button opens the download page
            // in whatever handles https, and the negative one only closes the dialog. Either way
            // the user has to submit again, which repeats the init request.
            new AlertDialog.Builder(this).setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent action = new Intent(Intent.ACTION_VIEW);
                            action.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(action);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

    }

    /**
     * Asks the package manager for activities matching a view intent on the bare scheme, and
     * treats any match as the app being installed.
     */
    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    /**
     * Receives the result of the external verification, whose data URI carries params and sign. An
     * intent without a data URI is logged and ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d(TAG, uri.getQuery());
        } else {
            Log.d(TAG, "uri is null");
            return;
        }

        // getQueryParameter returns null for a missing key, and that null is sent as is.
        checkAuthResult(uri.getQueryParameter("params"), uri.getQueryParameter("sign"));
    }

    /**
     * Forwards both values unchanged for the server to check. The response body is not read, so
     * any success answer closes the screen, while a failure leaves it open for another try.
     */
    private void checkAuthResult(String params, String sign) {
        Parameter parameter = new Parameter();
        Map<String, String> map = new HashMap<>();
        map.put("params", params);
        map.put("sign", sign);
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_CHECK_ZHI_MA_AUTH_RESULT, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                finish();
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, false);
            }
        });
    }
}
