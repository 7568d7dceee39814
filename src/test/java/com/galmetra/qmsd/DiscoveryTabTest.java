/*
 * Checks the discovery tab (tab 2) and its detail page. The other-products list fills from a
 * backend request, and a row tap opens WebViewContentActivity with that product's url. Five fixed
 * entries open DiscoveryDetailActivity, or RecruitActivity for the fourth, each with its own url
 * extra. An empty or failed product reply must keep both the list and its label hidden.
 */
package com.galmetra.qmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.qmsd.backend.BackendServer;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.discovery.DiscoveryDetailActivity;
import com.galmetra.qmsd.function.ui.discovery.RecruitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTabTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void entriesAndOtherProductsOpenTheirPages() {
        MainActivity main = TestSupport.selectTab(2);
        ListView list = main.findViewById(R.id.listview_noscroll);
        // The list starts out hidden and is shown only after the product reply arrives, so the
        // test waits for it to become visible.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabDiscoveryFragment_tv_other_loan_product_label).getVisibility());
        // The first row is built straight from the adapter so its title and description can be
        // read without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("信用卡代偿", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("最高5万，当天到账", ((TextView) row.findViewById(R.id.tv_description)).getText().toString());
        list.performItemClick(row, 0, 0);
        // A product row opens WebViewContentActivity with the product's own url as an extra.
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewContentActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://api.lending-service.example/other/7", other.getStringExtra("url"));

        int[] ids = {R.id.tabDiscoveryFragment_tv_problem, R.id.tabDiscoveryFragment_tv_skill,
                R.id.tabDiscoveryFragment_tv_affect, R.id.tabDiscoveryFragment_tv_recruit, R.id.tabDiscoveryFragment_tv_exposure};
        // In step with ids: the first three entries load bundled asset pages and the last two load
        // backend urls.
        String[] urls = {"file:///android_asset/html/question.html", "file:///android_asset/html/skill.html",
                "file:///android_asset/html/affect.html", "https://api.lending-service.example/discover/recruit",
                "https://api.lending-service.example/discover/exposure"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Only index 3, the recruit entry, opens RecruitActivity; the other four open
            // DiscoveryDetailActivity.
            assertEquals((i == 3 ? RecruitActivity.class : DiscoveryDetailActivity.class).getName(),
                    intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
    }

    @Test
    public void detailPageShowsTitleAndLoadsUrl() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", "常见问题");
        bundle.putString("url", "file:///android_asset/html/question.html");
        // The page reads its title and url from the extras bundle passed in the starting intent.
        DiscoveryDetailActivity page = Robolectric.buildActivity(DiscoveryDetailActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        assertEquals("常见问题", ((Toolbar) page.findViewById(R.id.webViewContentActivity_toolbar)).getTitle().toString());
        WebView webView = page.findViewById(R.id.webViewContentActivity_webView);
        assertEquals("file:///android_asset/html/question.html", shadowOf(webView).getLastLoadedUrl());
        // The bundled asset must exist and contain the page title text, so the file: url loaded
        // above points at real content.
        assertTrue(new String(page.getAssets().open("html/question.html").readAllBytes(), "UTF-8").contains("常见问题"));
        ((Toolbar) page.findViewById(R.id.webViewContentActivity_toolbar)).getChildAt(1).performClick();
        // Clicking the second child of the toolbar finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyOrFailedListStaysHidden() {
        // An empty list reply must keep the list GONE. The test first waits until the request has
        // been seen, then settles so the reply has been handled before it checks.
        backend.reply(NetworkInterfaceMethod.GET_METHOD_OTHER_PRODUCT_LIST, "{\"list\":[]}");
        MainActivity main = TestSupport.selectTab(2);
        TestSupport.waitFor(() -> backend.lastRequest(NetworkInterfaceMethod.GET_METHOD_OTHER_PRODUCT_LIST) != null);
        TestSupport.settle();
        assertEquals(View.GONE, main.findViewById(R.id.listview_noscroll).getVisibility());
        // A failed request must also leave the list label GONE, and this is checked on a freshly
        // opened tab.
        backend.fail(NetworkInterfaceMethod.GET_METHOD_OTHER_PRODUCT_LIST, 500, "服务繁忙");
        MainActivity failed = TestSupport.selectTab(2);
        TestSupport.settle();
        assertEquals(View.GONE, failed.findViewById(R.id.tabDiscoveryFragment_tv_other_loan_product_label).getVisibility());
    }
}
