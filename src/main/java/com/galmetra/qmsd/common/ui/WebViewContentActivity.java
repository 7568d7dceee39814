/*
 * initGlobalAttributes reads title and url before BaseActivity calls initUI and initData, which
 * use them for the toolbar and the page. They come from the saved state after recreation and
 * otherwise from the launching intent's extras. saveInstanceState writes both back, so a recreated
 * screen reloads the same page.
 */
package com.galmetra.qmsd.common.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmetra.qmsd.R;
import com.galmetra.qmsd.common.ui.base.BaseActivity;

/**
 * Shows the page at the extras' "url" under the toolbar title "title".
 */
public class WebViewContentActivity extends BaseActivity {

    private String title;

    private String url;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web_view_content);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.webViewContentActivity_toolbar, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        WebView webView = findViewById(R.id.webViewContentActivity_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of opening another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("url", url);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Launchers must supply extras, since args is used without a null check.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // A missing title gives "", which still replaces the activity's label, because only a null
        // title keeps it.
        title = args.getString("title", "");
        url = args.getString("url");
    }
}
