/*
 * Implements a sign-up screen that collects a phone number, an image captcha, an SMS code, a
 * password typed twice, agreement to the service terms and an optional invite code. When the
 * activity is ready it loads a captcha image keyed by a fresh random UUID. Tapping "get code"
 * checks the phone and captcha, then posts them with that UUID to the SMS endpoint; on success a
 * 60-second countdown is driven by mVFCodeHandler and timeCount. Submitting checks every field,
 * posts the registration, stores the returned UserInfo and reveals a success overlay whose image
 * tells the host activity to move on. A failure of either request reloads the captcha with a new
 * UUID.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.utils.StringUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The host context must implement SignFragmentsInteractionListener, because onAttach throws
 * otherwise. Clicks on its views all come through this class's onClick.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "===SignUpFragment==";

    private AppCompatEditText mETPhone;
    private AppCompatEditText mETImgVfCode;
    private AppCompatImageView mIVImgVfCode;
    private AppCompatEditText mETVfCode;
    private AppCompatTextView mTVGetVfCode;
    private AppCompatEditText mETPassword;
    private AppCompatEditText mETPasswordConfirm;
    private AppCompatEditText mETWeChat;
    private AppCompatEditText mETQQ;
    private AppCompatEditText mETInvite;
    private AppCompatCheckBox mCBProtocol;
    private AppCompatTextView mTVProtocol;
    private AppCompatButton mBtnSubmit;

    private LinearLayout mLLSuccessPrompt; // 注册成功提示：布局容器
    private AppCompatImageView mIVSuccessPrompt;

    /**
     * Holds the key of the captcha image on screen. It is replaced each time requestImgVFCode
     * runs, so the SMS request always pairs the typed text with the image the user last saw.
     */
    private String imgVFCodeUUID;

    private SignFragmentsInteractionListener mListener;

    /**
     * Each message repaints the get-code label from timeCount. At zero it restores the original
     * text and re-enables the label; above zero it shows the seconds left. The no-argument Handler
     * binds to the looper of the thread that builds the fragment.
     */
    private Handler mVFCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(timeCount == 0) {
                mTVGetVfCode.setText("获取验证码");
                mTVGetVfCode.setEnabled(true);
            } else {
                mTVGetVfCode.setText(String.valueOf(timeCount));
            }
        }
    };
    /**
     * Counts the seconds left before another SMS code may be requested. waitingVFCode's runnable
     * writes it and mVFCodeHandler reads it, both on the same looper.
     */
    private int timeCount;

    /**
     * Chooses what the toolbar's home icon does; setFromSignIn is meant to be called before the
     * fragment is shown.
     */
    private boolean isFromSignIn = false;

    public void setFromSignIn(boolean fromSignIn) {
        isFromSignIn = fromSignIn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops the SMS code countdown, which would otherwise keep reposting itself.
        mVFCodeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // 查找各个控件
        mETPhone = view.findViewById(R.id.signUpFragment_et_phone);
        mETImgVfCode = view.findViewById(R.id.signUpFragment_et_verificationPic);
        mIVImgVfCode = view.findViewById(R.id.signUpFragment_iv_imageVfCode);
        mETVfCode = view.findViewById(R.id.signUpFragment_et_verificationCode);
        mTVGetVfCode = view.findViewById(R.id.signUpFragment_tv_getVfCode);
        mETPassword = view.findViewById(R.id.signUpFragment_et_password);
        mETPasswordConfirm = view.findViewById(R.id.signUpFragment_et_passwordConfirm);
        mETWeChat = view.findViewById(R.id.signUpFragment_et_weChat);
        mETQQ = view.findViewById(R.id.signUpFragment_et_qq);
        mETInvite = view.findViewById(R.id.signUpFragment_et_inviteCode);
        mCBProtocol = view.findViewById(R.id.signUpFragment_checkBox_protocol);
        mTVProtocol = view.findViewById(R.id.signUpFragment_tv_protocol);
        mBtnSubmit = view.findViewById(R.id.signUpFragment_btn_submit);

        mLLSuccessPrompt = view.findViewById(R.id.signUpFragment_ll_successPrompt);
        // The success overlay stays hidden until the registration request succeeds.
        mLLSuccessPrompt.setVisibility(View.GONE);
        mIVSuccessPrompt = view.findViewById(R.id.signUpFragment_iv_successPrompt);

        // 注册相应的事件
        mBtnSubmit.setOnClickListener(this);
        // The five listeners all point at this fragment, and onClick tells them apart by view id.
        mIVImgVfCode.setOnClickListener(this);
        mTVGetVfCode.setOnClickListener(this);
        mTVProtocol.setOnClickListener(this);
        mIVSuccessPrompt.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler.setupCommonToolbarWithHomeIcon(getView(), R.id.signUpFragment_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from sign-in, the host is asked to show the sign-in screen again;
                // otherwise the home icon behaves like the back key.
                if(isFromSignIn && mListener != null) {
                    mListener.onFragmentInteraction(SignFragmentsInteractionListener.SHOW_SIGN_IN);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // 请求图片验证码
        requestImgVFCode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach");
        // Failing fast here means mListener is set for the whole attached lifetime; onDetach
        // clears it again.
        if (context instanceof SignFragmentsInteractionListener) {
            mListener = (SignFragmentsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SignFragmentsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.signUpFragment_iv_imageVfCode:
                // 请求图片验证码
                requestImgVFCode();
                break;

            case R.id.signUpFragment_tv_getVfCode:
                // The checks run in order: empty phone, then phone format, then an empty captcha
                // field. The first failure shows a toast and leaves the switch without sending
                // anything. The captcha text is only checked for emptiness, not trimmed.
                String phone = mETPhone.getText().toString().trim();
                if(TextUtils.isEmpty(phone)) {
                    uiHandler.showToast("请输入手机号码");
                    break;
                }

                if(!StringUtil.isMobilePhone(phone)) {
                    uiHandler.showToast("请输入正确的11位手机号码");
                    break;
                }

                if(TextUtils.isEmpty(mETImgVfCode.getText().toString())) {
                    uiHandler.showToast("请输入图片验证码");
                    break;
                }

                requestVFCode();
                break;

            case R.id.signUpFragment_tv_protocol:
                Bundle bundle = new Bundle();
                // The agreement is a bundled local HTML page, passed to WebViewContentActivity
                // under the keys "url" and "title".
                bundle.putString("url", "file:///android_asset/html/register.html");
                bundle.putString("title", "资金管家服务协议");

                ActivitySwitcher.startActivity(getActivity(), WebViewContentActivity.class, bundle, false);
                break;

            case R.id.signUpFragment_btn_submit:
                doRegister();
                break;

            case R.id.signUpFragment_iv_successPrompt:
                // This image is only reachable once the success overlay is visible, that is, after
                // registration succeeded.
                mListener.onFragmentInteraction(SignFragmentsInteractionListener.SIGNED_UP);
                break;
        }
    }

    /**
     *  请求图片验证码
     */
    private void requestImgVFCode() {
        // A new UUID on every call makes the image URL unique, so Glide fetches a fresh captcha
        // instead of serving a cached one. Any captcha text typed earlier becomes stale.
        imgVFCodeUUID = UUID.randomUUID().toString();
        // The URL is built by plain concatenation: base URL, method name, then "imgVfCodeUUID="
        // and the UUID, with no separator added here.
        String imgUrl = NetworkUtil.getInstance().getBaseUrl() +
                NetworkInterfaceMethod.GET_METHOD_GET_SIGNUP_IMG_VFCODE.getMethodName() +
                "imgVfCodeUUID=" + imgVFCodeUUID;
        Log.d(TAG, imgUrl);
        // Glide loads the image asynchronously into mIVImgVfCode and shows the failure drawable if
        // the fetch fails.
        Glide.with(getContext()).load(imgUrl).
                error(R.mipmap.ic_img_failed_h_normal).into(mIVImgVfCode);
    }

    /**
     *  请求验证码
     */
    private void requestVFCode() {
        String phone = mETPhone.getText().toString().trim();

        // 1.设置请求参数
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // Sending the UUID lets the request name which captcha image the typed text answers.
        map.put("imgVfCodeUUID", imgVFCodeUUID);
        map.put("imgVfCode", mETImgVfCode.getText().toString());

        Parameter parameter = new Parameter();
        parameter.setData(map);

        // 2.设置回调并请求网络
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE_4_REGISTER, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在提交...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();

                // 启动等待
                waitingVFCode();
            }

            @Override
            public void onFail(NetworkStatus status) {
                // 请求图片验证码
                requestImgVFCode();

                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true);
            }
        });
    }

    /**
     * 等待60秒
     */
    private void waitingVFCode() {
        // Trace: the label shows "60" and is disabled. After each second the runnable decrements
        // and posts a message, so the label reads 59, 58 and so on. The tick that reaches 0
        // re-enables the label and posts once more; on the next tick timeCount drops to -1 and the
        // chain stops. onDestroy removes both the runnable and any pending messages.
        timeCount = 60;
        mTVGetVfCode.setEnabled(false);
        mTVGetVfCode.setText(String.valueOf(timeCount));

        mVFCodeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeCount--;
                if(timeCount >= 0) {
                    mVFCodeHandler.obtainMessage().sendToTarget();
                    mVFCodeHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 点击提交按钮，校验输入并提交注册请求
     */
    private void doRegister() {
        // 判断手机号码是否为空且格式是否正确
        String phone = mETPhone.getText().toString().trim();
        // Each check shows a toast and returns at the first failure, so only fully valid input
        // reaches the network.
        if(TextUtils.isEmpty(phone)) {
            uiHandler.showToast("手机号码不能为空");
            return;
        }
        if(!StringUtil.isMobilePhone(phone)) {
            uiHandler.showToast("请输入正确的11位手机号码");
            return;
        }

        // 判断验证码是否为空
        String vfCode = mETVfCode.getText().toString().trim();
        if(TextUtils.isEmpty(vfCode)) {
            uiHandler.showToast("短信验证码不能为空");
            return;
        }

        // 判断密码是否为空
        String password = mETPassword.getText().toString().trim();
        if(TextUtils.isEmpty(password)) {
            uiHandler.showToast("用户密码不能为空");
            return;
        }
        String passwordConfirm = mETPasswordConfirm.getText().toString().trim();
        if(TextUtils.isEmpty(passwordConfirm)) {
            uiHandler.showToast("请再次输入密码");
            return;
        }

        // A mismatch clears both password fields, so the user has to type both again.
        if(!password.equals(passwordConfirm)) {
            uiHandler.showToast("两次输入的密码不一致，请重新输入");
            mETPassword.setText("");
            mETPasswordConfirm.setText("");
            return;
        }

        // 判断是否同意协议
        if(!mCBProtocol.isChecked()) {
            uiHandler.showToast("您必须同意资金管家服务协议才能注册");
            return;
        }

        // The invite code is optional and is not trimmed. It is sent as parent_code even when
        // empty.
        String inviteCode = mETInvite.getText().toString();
        Log.e(TAG, "inviteCode is " + inviteCode);

        // 1.请求网络获取数据
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("vfcode", vfCode);
        map.put("password", password);
        // The server receives the trimmed phone, SMS code and password.
        map.put("parent_code", inviteCode);

        Parameter parameter = new Parameter();
        parameter.setData(map);

        // 2.设置回调并请求网络
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在提交...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                Gson gson = new GsonBuilder().create();
                // The response body is parsed straight into UserInfo. The login name and password
                // are then overwritten with what the user typed.
                UserInfo user = gson.fromJson(result, UserInfo.class);

                // 保存记住的账号密码
                user.setLoginName(phone);
                user.setPassword(password);
                // The same UserInfo object goes to both AccountsPreference calls.
                AccountsPreference.setPreAccountInfo(getActivity(), user);
                AccountsPreference.addAccountInfo(getActivity(), user);

                // 设置全局appliction的userInfo值，后续调用
                ClientApplication.getInstance().setUserInfo(user);

                // 显示注册成功提示
                mLLSuccessPrompt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(NetworkStatus status) {
                // 请求图片验证码
                requestImgVFCode();
                mETImgVfCode.setText("");
                mETVfCode.setText("");

                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true);
            }
        });

    }
}
