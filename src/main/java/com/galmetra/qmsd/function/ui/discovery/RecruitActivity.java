package com.galmetra.qmsd.function.ui.discovery;

import com.galmetra.qmsd.common.ui.WebViewContentActivity;

/**
 * The city-manager recruitment page.
 */
public class RecruitActivity extends WebViewContentActivity {
}
