package com.galmetra.qmsd.function.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the signed-in user (null when signed out). At start, while auto login is on, the last
 * account signed in becomes the user again and signs in again, as a new process has no session
 * with the backend.
 */
public class ClientApplication extends Application {

    private static ClientApplication instance;

    private UserInfo userInfo;

    public static ClientApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (AccountsPreference.isAutoLogin(this)) {
            userInfo = AccountsPreference.getPreAccountInfo(this);
            if (userInfo != null) {
                signInAgain(userInfo);
            }
        }
        PermissionHolder.refresh(this);
        // The user may grant permissions in the settings page and come back to any screen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                PermissionHolder.refresh(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Signs in with the saved phone and password and takes the user it answers, unless the user
     * has changed in the meantime.
     */
    private void signInAgain(final UserInfo account) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", account.getLoginName());
        map.put("password", account.getPassword());
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_SIGN_IN, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                UserInfo user = SystemUtil.newGsonInstance().fromJson(result, UserInfo.class);
                user.setLoginName(account.getLoginName());
                user.setPassword(account.getPassword());
                if (userInfo == account) {
                    userInfo = user;
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
            }
        });
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
