/*
 * An empty screen class that inherits every behaviour from TitleActivity.
 */
package com.galmetra.qmsd.function.ui.auth;

import com.galmetra.qmsd.common.ui.base.TitleActivity;

public class CertificateAuthActivity extends TitleActivity {
}
