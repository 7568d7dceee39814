package com.galmetra.qmsd.function.ui.sign;

/**
 * What the sign fragments ask of their host activity.
 */
public interface SignFragmentsInteractionListener {

    /** Back from sign-up to sign-in. */
    int SHOW_SIGN_IN = 1;

    /** From sign-in to sign-up. */
    int SHOW_SIGN_UP = 2;

    /** Signed in. */
    int SIGNED_IN = 3;

    /** The sign-up success prompt was tapped. */
    int SIGNED_UP = 4;

    void onFragmentInteraction(int action);
}
