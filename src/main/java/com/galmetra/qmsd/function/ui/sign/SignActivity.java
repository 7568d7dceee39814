/*
 * Shows sign-in or sign-up in one fragment container and answers the fragments' actions. The first
 * fragment comes from the signType extra. Moving from sign-in to sign-up goes on the back stack,
 * so SHOW_SIGN_IN pops back to sign-in. Signing in or up sets RESULT_OK and closes the screen;
 * otherwise the caller gets the default cancelled result.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.ui.base.BaseActivity;

/**
 * Hosts sign-in and sign-up; finishes with RESULT_OK once a user is signed in or up.
 */
public class SignActivity extends BaseActivity implements SignFragmentsInteractionListener {

    public static final String EXTRA_SIGN_TYPE = "signType";

    public static final int SIGN_IN = 0;

    public static final int SIGN_UP = 1;

    private int signType;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        // After recreation the fragment manager restores the current fragment, so a new one is
        // added only when the container is empty. The first fragment stays off the back stack, so
        // Back closes the screen.
        if (getSupportFragmentManager().findFragmentById(R.id.signActivity_container) == null) {
            show(signType == SIGN_UP ? new SignUpFragment() : new SignInFragment(), false);
        }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Any value other than SIGN_UP shows sign-in, including a missing extra. If initData ran
        // before this, the field's default 0 also means SIGN_IN.
        signType = getIntent().getIntExtra(EXTRA_SIGN_TYPE, SIGN_IN);
    }

    @Override
    public void onFragmentInteraction(int action) {
        switch (action) {
            case SHOW_SIGN_IN:
                getSupportFragmentManager().popBackStack();
                break;
            case SHOW_SIGN_UP:
                SignUpFragment signUp = new SignUpFragment();
                signUp.setFromSignIn(true);
                show(signUp, true);
                break;
            case SIGNED_IN:
            case SIGNED_UP:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void show(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.signActivity_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
