package com.galmetra.qmsd.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts signed in on this device, kept as JSON: the last one (pre account), all of them by
 * login name, and whether the last one signs in again at start.
 */
public class AccountsPreference {

    private static final String NAME = "accounts";

    private static final String KEY_AUTO_LOGIN = "autoLogin";

    private static final String KEY_PRE_ACCOUNT = "preAccount";

    private static final String KEY_ACCOUNTS = "accounts";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        preferences(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public static boolean isAutoLogin(Context context) {
        return preferences(context).getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void setPreAccountInfo(Context context, UserInfo user) {
        preferences(context).edit().putString(KEY_PRE_ACCOUNT, SystemUtil.newGsonInstance().toJson(user)).apply();
    }

    public static UserInfo getPreAccountInfo(Context context) {
        return SystemUtil.newGsonInstance().fromJson(preferences(context).getString(KEY_PRE_ACCOUNT, null), UserInfo.class);
    }

    /**
     * Adds the account, replacing a saved one with the same login name.
     */
    public static void addAccountInfo(Context context, UserInfo user) {
        Gson gson = SystemUtil.newGsonInstance();
        List<UserInfo> accounts = gson.fromJson(preferences(context).getString(KEY_ACCOUNTS, "[]"),
                new TypeToken<ArrayList<UserInfo>>() { }.getType());
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getLoginName() != null && accounts.get(i).getLoginName().equals(user.getLoginName())) {
                accounts.remove(i);
            }
        }
        accounts.add(user);
        preferences(context).edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply();
    }
}
