/*
 * Lets a user sign in with phone and password and reports to its host through
 * SignFragmentsInteractionListener, which is captured in onAttach and cleared in onDetach. A
 * submit checks the inputs and posts them to the sign-in method. On success the reply becomes a
 * UserInfo, which is saved as the last and a known account with auto login on and made the
 * application's user; then the host is told SIGNED_IN.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.utils.StringUtil;
import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with phone and password and keeps the account for auto login.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener {

    private AppCompatEditText mETPhone;

    private AppCompatEditText mETPassword;

    private SignFragmentsInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        mETPhone = view.findViewById(R.id.signInFragment_et_phone);
        mETPassword = view.findViewById(R.id.signInFragment_et_password);
        view.findViewById(R.id.signInFragment_btn_submit).setOnClickListener(this);
        view.findViewById(R.id.signInFragment_tv_signUp).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler.setupCommonToolbarWithHomeIcon(getView(), R.id.signInFragment_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's home icon behaves like the system Back key.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SignFragmentsInteractionListener; any other host makes
        // this cast throw ClassCastException.
        mListener = (SignFragmentsInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the sign-up link starts sign-in; the submit button is the only
        // other view given this listener.
        if (v.getId() == R.id.signInFragment_tv_signUp) {
            mListener.onFragmentInteraction(SignFragmentsInteractionListener.SHOW_SIGN_UP);
        } else {
            signIn();
        }
    }

    private void signIn() {
        // Inputs are trimmed first, so a phone made only of spaces counts as empty. The checks run
        // in order and stop at the first failure with a toast: empty phone, bad format, empty
        // password.
        final String phone = mETPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            uiHandler.showToast("手机号码不能为空");
            return;
        }
        // StringUtil.isMobilePhone decides the format; a phone it rejects shows a toast asking for
        // a correct 11-digit number.
        if (!StringUtil.isMobilePhone(phone)) {
            uiHandler.showToast("请输入正确的11位手机号码");
            return;
        }
        final String password = mETPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            uiHandler.showToast("用户密码不能为空");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_SIGN_IN, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在登录...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                UserInfo user = SystemUtil.newGsonInstance().fromJson(result, UserInfo.class);
                // The typed phone replaces loginName and the typed password replaces password, so
                // the stored account holds the credentials that just worked.
                user.setLoginName(phone);
                user.setPassword(password);
                // The account is saved and set as the application's user before SIGNED_IN, so the
                // screen that receives RESULT_OK already finds a signed-in user.
                AccountsPreference.setPreAccountInfo(getActivity(), user);
                AccountsPreference.addAccountInfo(getActivity(), user);
                AccountsPreference.setAutoLogin(getActivity(), true);
                ClientApplication.getInstance().setUserInfo(user);
                mListener.onFragmentInteraction(SignFragmentsInteractionListener.SIGNED_IN);
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                // Both paths close the progress dialog first; failures go to the base fragment's
                // shared handling.
                processNetWorkFailed(status, true);
            }
        });
    }
}
