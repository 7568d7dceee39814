/*
 * Opens screens through intents, sending the user to SignActivity instead when a screen needs a
 * signed-in user and none is held. Signed in means ClientApplication holds a non-null UserInfo.
 * The two sign helpers start SignActivity for a fragment's result, in sign-in or sign-up mode.
 */
package com.galmetra.qmsd.function.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

/**
 * Starts screens. A screen started with needSignIn opens sign-in instead while no user is signed
 * in.
 */
public class ActivitySwitcher {

    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean needSignIn) {
        Intent intent;
        if (needSignIn && !isSignedIn()) {
            intent = signIntent(context, SignActivity.SIGN_IN);
        } else {
            intent = new Intent(context, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle, boolean needSignIn) {
        if (needSignIn && !isSignedIn()) {
            // On this path sign-in starts without a request code, so the caller gets no result for
            // requestCode, and cls is not opened after sign-in; the caller has to start it again.
            activity.startActivity(signIntent(activity, SignActivity.SIGN_IN));
            return;
        }
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForSignInResult(Fragment fragment, int requestCode) {
        // SignActivity returns RESULT_OK for this request code once the user signs in.
        fragment.startActivityForResult(signIntent(fragment.getContext(), SignActivity.SIGN_IN), requestCode);
    }

    public static void startActivityForSignUpResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(signIntent(fragment.getContext(), SignActivity.SIGN_UP), requestCode);
    }

    private static boolean isSignedIn() {
        return ClientApplication.getInstance().getUserInfo() != null;
    }

    private static Intent signIntent(Context context, int signType) {
        return new Intent(context, SignActivity.class).putExtra(SignActivity.EXTRA_SIGN_TYPE, signType);
    }
}
