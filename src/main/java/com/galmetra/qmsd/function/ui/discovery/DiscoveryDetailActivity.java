package com.galmetra.qmsd.function.ui.discovery;

import com.galmetra.qmsd.common.ui.WebViewContentActivity;

/**
 * A discovery entry's page.
 */
public class DiscoveryDetailActivity extends WebViewContentActivity {
}
