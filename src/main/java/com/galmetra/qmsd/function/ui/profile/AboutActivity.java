/*
 * An empty screen class; all its behaviour comes from TitleActivity.
 */
package com.galmetra.qmsd.function.ui.profile;

import com.galmetra.qmsd.common.ui.base.TitleActivity;

public class AboutActivity extends TitleActivity {
}
