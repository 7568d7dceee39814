package com.galmetra.qmsd.function.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.entity.UserInfo;

/**
 * Holds the signed-in user (null when signed out). At start, while auto login is on, the last
 * account signed in becomes the user again.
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

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
