package com.galmetra.qmsd.function.ui.loan;

import com.galmetra.qmsd.common.ui.WebViewContentActivity;

/**
 * A loan product's detail page.
 */
public class LoanProductDetailActivity extends WebViewContentActivity {
}
